/*
 * Provides an Application base class that runs module and app initialization only in the main
 * process. The process check tries each provider from ProcessNameProviderFactory in turn and
 * compares the first non-empty process name with the package name. It caches the result in an
 * AtomicInteger as 0 for unknown, 1 for main and -1 for other. onCreate calls Modules.initialize
 * before the subclass's initApplication, so modules are ready when app setup runs.
 */
package com.lorrafen.modules

import android.content.Context
import android.os.Process
import androidx.multidex.MultiDexApplication
import com.lorrafen.process.ProcessNameProviderFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * All project application classes should inherit it instead of an original android [Application] class
 */
abstract class MultiProcessApplication : MultiDexApplication() {

    companion object {
        private val isMainProcess = AtomicInteger(0)

        /**
         * Check current process
         *
         * @param context Accepts any [Context]
         * @return true if and only if normal application process or false otherwise
         */
        @Synchronized
        fun isMainProcess(context: Context): Boolean {
            // The check runs once per process, and later calls reuse the cached result.
            if (isMainProcess.get() == 0) {
                // Based on internals check current process
                isMainProcess.set(if (isMainProcessInternal(context)) 1 else -1)
            }
            return isMainProcess.get() == 1
        }

        private fun isMainProcessInternal(context: Context): Boolean {
            val packageName = context.applicationInfo.packageName
            val pid: Int = Process.myPid()
            val providers = ProcessNameProviderFactory.getProviders()

            for (provider in providers) {
                try {
                    val processName = provider.getProcessName(context, pid)
                    // An empty name or a thrown exception moves on to the next provider.
                    if (processName.isNotEmpty()) {
                        return processName == packageName
                    }
                } catch (e: Exception) {
                    // Ignore error
                }
            }
            // Unable to retrieve process name, we assume it's main process anyway
            return true
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreate() {
        super.onCreate()
        if (isMainProcess(this)) {
            Modules.initialize(this)
            initApplication()
        }
    }

    /**
     * Init application la la la "DI".
     */
    protected abstract fun initApplication()

}
