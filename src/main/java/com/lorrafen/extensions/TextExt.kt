package com.lorrafen.extensions

/**
 *  Check if this text is not null or empty.
 *
 *  @return [Boolean] text is not null or empty.
 */
fun CharSequence?.isNotNullOrEmpty(): Boolean = !(this.isNullOrEmpty())
