/*
 * Marks the builder blocks of the event DSL, so that a nested block cannot reach an outer builder.
 */
package com.lorrafen.analytics.event

@DslMarker
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CLASS, AnnotationTarget.TYPE)
annotation class BuilderRule
