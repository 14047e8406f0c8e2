/*
 * Collects device and app attributes for the SDK: package name and version, screen size, CPU
 * count, RAM, locale, timezone and the advertising ID. Most getters read a Context held through a
 * weak reference and fall back to an empty string or zero when it is unset or has been collected.
 * The two async methods query AdvertisingIdClient on the IO dispatcher and then post the result to
 * the callback on the Main dispatcher. When a query fails, they log the error and still answer
 * with a fallback value. deviceIdAsync also records Datadog counters for the outcome and for each
 * exception it catches.
 */
package com.velsavio.hubbleandroidsdk.autofill

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.datadog.DatadogClient
import com.velsavio.hubbleandroidsdk.datadog.DatadogMetrics
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Autofill {
    /**
     * The scope has no dispatcher or parent job of its own, so each launch names its dispatcher
     * explicitly.
     */
    private val scope = CoroutineScope(EmptyCoroutineContext)
    /**
     * Held weakly, so every read has to handle both an unset field and a collected referent; this
     * is why callers chain ?.get()?.
     */
    internal var context: WeakReference<Context>? = null;

    companion object

    /**
     * Maps the info to one result tag. Null gives error. Limited tracking gives limited, and it is
     * checked first, so a limited device with a zeroed ID still reports limited. A blank or
     * all-zero ID gives unknown, and anything else gives success.
     */
    private fun reportDeviceId(deviceInfo: AdvertisingIdClient.Info?) {
        var result: String = "error"

        if (deviceInfo != null) {
            if (deviceInfo.isLimitAdTrackingEnabled) {
                result = "limited"
            } else if (deviceInfo.id.isBlank() || deviceInfo.id == "00000000-0000-0000-0000-000000000000") {
                result = "unknown"
            } else {
                result = "success"
            }
        }

        DatadogMetrics.recordCounter(
            "deviceid",
            listOf(DatadogClient.Tag("result", result)),
            DatadogClient.SampleRate.HundredPercent
        );
    }

    /**
     * The tag key is the calling method and the value is the exception's simple class name, for
     * example deviceIdAsync=IOException.
     */
    private fun reportException(method: String, exceptionName: String) {
        DatadogMetrics.recordCounter(
            "exception",
            listOf(DatadogClient.Tag(method, exceptionName)),
            DatadogClient.SampleRate.HundredPercent
        )
    }

    /**
     * Answers whether ad tracking is allowed. The lookup runs off the main thread and the callback
     * always runs on Main.
     */
    fun advertisingTrackingEnabledAsync(callback: (enabled: Boolean) -> Unit) {
        scope.launch(Dispatchers.IO) {
            context?.get()?.let { ctx ->
                try {
                    val deviceInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
                    val enabled = !deviceInfo.isLimitAdTrackingEnabled
                    launch(Dispatchers.Main) {
                        callback(enabled)
                    }
                    // Leaves the outer IO coroutine so the false fallback below is not also
                    // delivered; without this the callback would fire twice.
                    return@launch
                } catch (e: IOException) {
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve advertisingTrackingEnabledAsync from autofill, IOException exception: ")
                            append(e.message)
                        }
                    )
                } catch (e: IllegalStateException) {
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve advertisingTrackingEnabledAsync from autofill, IllegalStateException exception: ")
                            append(e.message)
                        }
                    )
                } catch (e: GooglePlayServicesNotAvailableException) {
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve advertisingTrackingEnabledAsync from autofill, GooglePlayServicesNotAvailableException exception: ")
                            append(e.message)
                        }
                    )
                } catch (e: GooglePlayServicesRepairableException) {
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve advertisingTrackingEnabledAsync from autofill, GooglePlayServicesRepairableException exception: ")
                            append(e.message)
                        }
                    )
                }
            }

            // Reached when the context is missing or one of the four listed exceptions was caught.
            // Other exception types are not caught here, and no callback runs for them.
            launch(Dispatchers.Main) {
                callback(false)
            }
        }
    }

    fun bundleId(): String {
        // Returns the package name, or an empty string when no context is available.
        return context?.get()?.packageName ?: "";
    }

    fun clientGameVersion(): String {
        var versionName = "";
        try {
            // Flags 0 asks for basic package info only; a null versionName also becomes an empty
            // string.
            versionName = context?.get()?.packageManager?.getPackageInfo(
                bundleId(), 0
            )?.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            Hubble.logger.log(
                LogLevel.ERROR,
                buildString {
                    append("Failed to retrieve clientGameVersion from autofill, exception: ")
                    append(e.message)
                })
        }
        return versionName
    }

    fun clientModuleVersion(): String {
        // Constant value; it is not read from the package or build metadata.
        return "1.1.2"
    }

    fun deviceArchitecture(): String {
        var architecture = "";
        try {
            // Reads the JVM os.arch property; a missing property yields an empty string rather
            // than null.
            architecture = System.getProperty("os.arch") ?: ""
        } catch (e: SecurityException) {
            Hubble.logger.log(
                LogLevel.ERROR,
                buildString {
                    append("Failed to retrieve deviceArchitecture from autofill, exception: ")
                    append(e.message)
                });
        }
        return architecture;
    }

    fun deviceDisplayHeight(): Double {
        // Pixel height from the current display metrics, or 0.0 without a context.
        return context?.get()?.resources?.displayMetrics?.heightPixels?.toDouble() ?: 0.0
    }

    fun deviceDisplayWidth(): Double {
        return context?.get()?.resources?.displayMetrics?.widthPixels?.toDouble() ?: 0.0
    }

    /**
     * Delivers the advertising ID on Main, or the all-zero ID string when the ID cannot be
     * obtained.
     */
    fun deviceIdAsync(callback: (deviceId: String) -> Unit) {
        scope.launch(Dispatchers.IO) {
            context?.get()?.let { ctx ->
                try {
                    val deviceInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
                    // Runs before the callback, so every successful lookup is counted even when
                    // the ID itself is limited or blank.
                    reportDeviceId(deviceInfo)
                    launch(Dispatchers.Main) {
                        callback(deviceInfo.id)
                    }
                    return@launch
                } catch (e: IOException) {
                    reportException("deviceIdAsync", e.javaClass.simpleName)
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve deviceId from autofill, ")
                            append(e.javaClass.name);
                            append(" exception: ");
                            append(e.message)
                        }
                    )
                } catch (e: IllegalStateException) {
                    reportException("deviceIdAsync", e.javaClass.simpleName)
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve deviceId from autofill, ")
                            append(e.javaClass.name);
                            append(" exception: ");
                            append(e.message)
                        }
                    )
                } catch (e: GooglePlayServicesNotAvailableException) {
                    reportException("deviceIdAsync", e.javaClass.simpleName)
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve deviceId from autofill, ")
                            append(e.javaClass.name);
                            append(" exception: ");
                            append(e.message)
                        }
                    )
                } catch (e: GooglePlayServicesRepairableException) {
                    reportException("deviceIdAsync", e.javaClass.simpleName)
                    Hubble.logger.log(
                        LogLevel.ERROR,
                        buildString {
                            append("Failed to retrieve deviceId from autofill, ")
                            append(e.javaClass.name);
                            append(" exception: ");
                            append(e.message)
                        }
                    )
                }
            }
            // Reached on a missing context or a caught exception, so it always records
            // result=error before the fallback ID is sent.
            reportDeviceId(null)
            launch(Dispatchers.Main) {
                callback("00000000-0000-0000-0000-000000000000")
            }
        }
    }

    fun deviceLanguage(): String {
        val locale = Locale.getDefault().toString()

        // Keeps the part before the first underscore; for example, a locale string of en_US gives
        // en.
        return locale.split("_")[0]
    }

    fun deviceName(): String {
        return Build.MODEL
    }

    fun deviceNrCores(): Int {
        var cores = 0
        // Matches names such as cpu0 or cpu12, but not cpufreq or cpuidle.
        val CPU_PATTERN = Pattern.compile("cpu[0-9]+")

        // maxDepth(1) visits the directory and its direct children only. The directory itself is
        // named cpu, which does not match the pattern.
        File("/sys/devices/system/cpu/").walk().maxDepth(1)
            .forEach {
                if (CPU_PATTERN.matcher(it.name).matches()) {
                    cores++
                }
            }
        // Taking the maximum covers an unreadable or partly listed sysfs directory, which still
        // gives at least the runtime's processor count.
        return maxOf(cores, Runtime.getRuntime().availableProcessors())
    }

    fun deviceRam(): Int {

        try {
            // In /proc/meminfo the first line holds MemTotal in kB.
            val lines = File("/proc/meminfo").readLines()

            if (lines.isNotEmpty()) {
                val memInfo = lines[0].trim().split(Regex("\\s+"))

                if (lines.size >= 3) {
                    // A first line of "MemTotal: 3882000 kB" splits into three tokens, and the
                    // result is 3882000 / 1000 = 3882.
                    return memInfo[1].toInt() / 1000
                }
            }
        } catch (e: NumberFormatException) {
            Hubble.logger.log(
                LogLevel.ERROR,
                buildString {
                    append("Failed to retrieve deviceRam from autofill, NumberFormatException exception: ")
                    append(e.message)
                });
            println(e.message)
        } catch (e: FileNotFoundException) {
            Hubble.logger.log(
                LogLevel.ERROR,
                buildString {
                    append("Failed to retrieve deviceRam from autofill, FileNotFoundException exception: ")
                    append(e.message)
                });
        }

        // Returned when the file is empty, too short, or could not be read or parsed.
        return 0;
    }

    fun deviceType(): String {
        // The 1.0f fallback avoids dividing by zero without a context. In that case the width and
        // height are 0.0, so the diagonal is 0 and the result is Phone.
        val xdpi = context?.get()?.resources?.displayMetrics?.xdpi ?: 1.0f;
        val ydpi = context?.get()?.resources?.displayMetrics?.ydpi ?: 1.0f;
        val physicalWidthInches = deviceDisplayWidth() / xdpi;
        val physicalHeightInches = deviceDisplayHeight() / ydpi;
        // screen diagonal in inches
        val screenInches = sqrt(
            physicalWidthInches * physicalWidthInches + physicalHeightInches * physicalHeightInches
        );
        // For example, 1080x1920 at 420 dpi gives 2.57 by 4.57 inches, a diagonal of about 5.25,
        // so the result is Phone.
        return if (screenInches < 7.0) "Phone" else "Tablet";
    }

    fun osVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun platform(): String {
        return "android";
    }

    /**
     * Drops the context, so context-based getters return their defaults until a context is set
     * again.
     */
    internal fun reset() {
        context = null;
    }

    fun timezone(): String {
        // rawOffset ignores daylight saving. An offset of +5:30 gives 330 minutes, which splits
        // into 5 hours and 30 minutes.
        val gmtOffset = TimeZone.getDefault().rawOffset / 1000 / 60
        val minutes = gmtOffset % 60
        val hours = gmtOffset / 60

        // The sign comes from hours and the parts are padded to two digits. An offset of -210
        // minutes gives hours -3 and minutes -30, formatted as GMT-03:30.
        return "GMT${if (hours < 0) "-" else "+"}${
            abs(hours)
                .toString()
                .padStart(2, '0')
        }:${
            abs(minutes)
                .toString()
                .padStart(2, '0')
        }"
    }

    fun vendorId(): String {
        // Returns the same value as bundleId.
        return bundleId()
    }
}
