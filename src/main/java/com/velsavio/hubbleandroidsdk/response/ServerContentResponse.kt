package com.velsavio.hubbleandroidsdk.response

/**
 * Interface for response from the server.
 */
public sealed interface ServerContentResponse
