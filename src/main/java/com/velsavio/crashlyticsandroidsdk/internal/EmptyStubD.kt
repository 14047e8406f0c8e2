/*
 * Declares an empty public class with no members or behavior.
 */
package com.velsavio.crashlyticsandroidsdk.internal

class EmptyStubD
