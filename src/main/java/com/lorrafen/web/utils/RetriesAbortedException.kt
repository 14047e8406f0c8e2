/*
 * Unchecked exception with a fixed message; it takes no constructor arguments.
 */
package com.lorrafen.web.utils

class RetriesAbortedException : RuntimeException("Retry conditions are not satisfied")
