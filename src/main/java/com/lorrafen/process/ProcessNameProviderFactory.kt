/*
 * The ways of finding a process name, the most reliable first: Application.getProcessName where
 * the platform has it (API 28), then ActivityThread, the ActivityManager and /proc/<pid>/cmdline.
 */
package com.lorrafen.process

import android.os.Build

object ProcessNameProviderFactory {

    fun getProviders(): List<ProcessNameProvider> {
        val providers = mutableListOf<ProcessNameProvider>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            providers.add(ApplicationProcessNameProvider())
        }
        providers.add(ActivityThreadProcessNameProvider())
        providers.add(ActivityProcessNameProvider())
        providers.add(CmdProcessNameProvider())
        return providers
    }
}
