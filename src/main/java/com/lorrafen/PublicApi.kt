/*
 * Marks the classes and members that the modules offer the app.
 */
package com.lorrafen

@Target(
    AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY,
    AnnotationTarget.CONSTRUCTOR, AnnotationTarget.TYPEALIAS
)
@Retention(AnnotationRetention.BINARY)
annotation class PublicApi
