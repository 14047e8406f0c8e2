/*
 * Static entry points for native code, since each method is @JvmStatic on an object and the two
 * callbacks are external, that forward every call to CrashlyticsSDK. Enum arguments arrive as
 * integer ordinals and are turned back into constants by indexing values(). The instance-id lookup
 * returns nothing and reports its outcome only through the two native callbacks.
 */
package com.velsavio.crashlyticscppwrapper

import android.app.Activity

import com.velsavio.crashlyticsandroidsdk.CrashlyticsSDK
import com.velsavio.crashlyticsandroidsdk.model.ConsentType
import com.velsavio.crashlyticsandroidsdk.model.ConsentValue
import com.velsavio.crashlyticsandroidsdk.model.StateTransition

object CrashlyticsWrapper {

    @JvmStatic
    fun updateAnalyticsConsent(
        activity: Activity,
        consentTypeOrdinal: Int,
        consentValueOrdinal: Int
    ) {
        // Ordinals index values() directly, so 0 means the first declared ConsentType; a number
        // outside 0 until the enum's size throws ArrayIndexOutOfBoundsException, and reordering
        // the enum changes what each number means.
        CrashlyticsSDK.updateAnalyticsConsent(
            activity,
            ConsentType.values()[consentTypeOrdinal],
            ConsentValue.values()[consentValueOrdinal]
        )
    }

    @JvmStatic
    fun configureFirebase(activity: Activity) {
        CrashlyticsSDK.configureFirebase(activity)
    }

    @JvmStatic
    fun enableCrashReporting(activity: Activity) {
        CrashlyticsSDK.enableCrashReporting(activity)
    }

    @JvmStatic
    fun enableAnalyticsReporting(activity: Activity) {
        CrashlyticsSDK.enableAnalyticsReporting(activity)
    }

    @JvmStatic
    fun setString(key: String, value: String, termsAndConditions: Boolean)  {
        CrashlyticsSDK.setString(key, value, termsAndConditions)
    }

    @JvmStatic
    fun reportStateTransitions(stateName: String, stateTransitionOrdinal: Int)  {
        // Same ordinal rule as updateAnalyticsConsent, applied to StateTransition.
        CrashlyticsSDK.reportStateTransitions(stateName, StateTransition.values()[stateTransitionOrdinal])
    }

    @JvmStatic
    fun reportCurrentState(stateName: String)  {
        CrashlyticsSDK.reportCurrentState(stateName)
    }

    @JvmStatic
    fun reportNotificationName(notificationName: String)  {
        CrashlyticsSDK.reportNotificationName(notificationName)
    }

    @JvmStatic
    fun setUserId(userId: String) {
        CrashlyticsSDK.setUserId(userId)
    }

    @JvmStatic
    fun logEvent(
        eventName: String,
        parameters: Map<String, Any?>
    ) {
        CrashlyticsSDK.logEvent(eventName, parameters)
    }

    /**
     * Every argument is nullable and passed through unchanged; value is a boxed java.lang.Double
     * in the JVM signature, so native callers pass an object or null, not a primitive double.
     */
    @JvmStatic
    fun logAdImpressionEvent(
        adPlatform: String?,
        adSource: String?,
        adFormat: String?,
        adUnitName: String?,
        currency: String?,
        value: Double?,
        customAdImpressionEventName: String?
    ) {
        CrashlyticsSDK.logAdImpressionEvent(
            adPlatform,
            adSource,
            adFormat,
            adUnitName,
            currency,
            value,
            customAdImpressionEventName
        )
    }

    @JvmStatic
    fun logException(eventName : String, code : Int, description: String, termsAndConditions: Boolean) {
        CrashlyticsSDK.logException(
            eventName,
            code,
            description,
            termsAndConditions
        )
    }

    /**
     * This overload and the one above share a name, so JNI callers pick between them by signature.
     */
    @JvmStatic
    fun logException(
        throwable: Throwable,
        termsAndConditions: Boolean
    ) {
        CrashlyticsSDK.logException(
            throwable,
            termsAndConditions
        )
    }

    @JvmStatic
    fun log(message : String, termsAndConditions: Boolean) {
        CrashlyticsSDK.log(message, termsAndConditions)
    }

    @JvmStatic
    fun getFirebaseAppInstanceId(activity: Activity) {
        // The id reaches native code only through these callbacks; success forwards it even if
        // null, and failure carries no detail.
        CrashlyticsSDK.getFirebaseAppInstanceId(
            activity,
            { instanceId ->
                nativeOnFirebaseAppInstanceIdSuccess(instanceId)
            },
            {
                nativeOnFirebaseAppInstanceIdFailure()
            }
        )
    }

    /**
     * Implemented natively; a callback fired before the native symbol is available throws
     * UnsatisfiedLinkError.
     */
    private external fun nativeOnFirebaseAppInstanceIdSuccess(instanceId: String?)

    private external fun nativeOnFirebaseAppInstanceIdFailure()
}
