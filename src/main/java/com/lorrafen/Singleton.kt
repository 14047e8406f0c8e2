/*
 * Marks a class or object of which one instance lives per process.
 */
package com.lorrafen

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Singleton
