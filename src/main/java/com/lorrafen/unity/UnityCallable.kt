/*
 * Marks the objects and functions that Unity calls by reflection, so that they keep their names.
 */
package com.lorrafen.unity

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class UnityCallable
