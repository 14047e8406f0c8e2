/*
 * Waits for property writes to finish, then loads one type's stored A/B tests, sends them to
 * user_property subscribers and caches them.
 */
package com.velsavio.hubbleandroidsdk.event.response

internal class PropertyLoadTask(private val router: ServerContentRouter, private val type: String) {
    internal suspend fun run() {
        router.syncProperties().join()
        router.abTestStore.loadABTests(type)?.run {
            router.dispatchContent(mapOf("user_property" to this.values.toList()))
            router.propertiesByKey[type] = this.toMutableMap()

        }
    }
}
