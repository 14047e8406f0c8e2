/*
 * A response callback for HttpClient that discards every response it receives.
 */
package com.velsavio.hubbleandroidsdk.http

internal object NoopResponseHandler : (HttpClient.HttpResponse) -> Unit {
    override fun invoke(response: HttpClient.HttpResponse) {
        // noop
    }
}
