/*
 * Holds the header name under which the interceptor sends the euid.
 */
@file:JvmName("IdentificationRequestInterceptorKt")

package com.lorrafen.web

const val HEADER_EUID: String = "x-easy-euid"
