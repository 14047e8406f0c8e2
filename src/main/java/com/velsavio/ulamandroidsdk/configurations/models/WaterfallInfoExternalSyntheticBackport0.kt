/*
 * Declares an empty internal class with no fields, constructor parameters or methods.
 */
package com.velsavio.ulamandroidsdk.configurations.models

internal class WaterfallInfoExternalSyntheticBackport0
