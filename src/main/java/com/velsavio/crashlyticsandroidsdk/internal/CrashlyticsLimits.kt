package com.velsavio.crashlyticsandroidsdk.internal

// Character limit of 1000 for Crashlytics custom string values.
private const val MAX_LENGTH = 1000
