/*
 * Marks the classes and members that exist for the sample app.
 */
package com.lorrafen

@Target(
    AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY,
    AnnotationTarget.CONSTRUCTOR, AnnotationTarget.TYPEALIAS
)
@Retention(AnnotationRetention.BINARY)
annotation class SampleApi
