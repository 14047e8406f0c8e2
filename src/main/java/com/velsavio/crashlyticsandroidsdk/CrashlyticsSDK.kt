package com.velsavio.crashlyticsandroidsdk

import android.content.Context
import com.velsavio.crashlyticsandroidsdk.internal.FirebaseReporter
import com.velsavio.crashlyticsandroidsdk.model.ConsentType
import com.velsavio.crashlyticsandroidsdk.model.ConsentValue
import com.velsavio.crashlyticsandroidsdk.model.StateTransition

/**
 * Thin public facade; every call delegates to FirebaseReporter, so any rules about order, consent
 * or threading are kept there rather than here.
 */
object CrashlyticsSDK {

    /**
     * Initialise any underlying Firebase SDKs for later access.
     *
     * @param context The Android context needed for initialising Firebase.
     */
    fun configureFirebase(context: Context) {
        // Call this before the other methods, since they rely on the Firebase SDKs that this step
        // initialises.
        FirebaseReporter.configureFirebase(context)
    }

    /**
     * Enables analytics reporting.
     *
     * @param context The Android context.
     */
    fun enableAnalyticsReporting(context: Context) {
        // Only switches analytics on; consent flags applied through updateAnalyticsConsent are a
        // separate step.
        FirebaseReporter.enableAnalytics(context)
    }

    /**
     * Enables reporting crashes.
     *
     * @param context The Android context.
     */
    fun enableCrashReporting(context: Context) {
        // Enabling crash reporting leaves analytics untouched; each of the two must be enabled on
        // its own.
        FirebaseReporter.enableCrashlytics(context)
    }

    /**
     * Retrieve the unique identifier for this app instance from Firebase.
     *
     * @param context The Android context.
     * @param onSuccess The callback for getting the instance ID.
     * @param onFailure The callback for any failure in getting the instance ID.
     */
    fun getFirebaseAppInstanceId(
        context: Context,
        onSuccess: (appInstanceId: String?) -> Unit,
        onFailure: (error: Exception) -> Unit,
    ) {
        // The result is delivered through the callbacks rather than returned, and onSuccess may
        // receive null, so callers must handle a missing ID.
        FirebaseReporter.getInstanceId(context, onSuccess, onFailure)
    }

    /**
     * Log a user message inside of a crash report.
     *
     * @param message The message to log.
     * @param termsAndConditions Whether the user has agreed to terms and conditions.
     */
    fun log(message: String, termsAndConditions: Boolean) {
        // The consent flag is passed on to the reporter so it can decide whether the breadcrumb is
        // recorded.
        FirebaseReporter.logBreadcrumb(message, termsAndConditions)
    }

    /**
     * Log a custom Analytics event when a new impression is registered on an ad.
     *
     * @param adPlatform the advertising network if known
     * @param adSource the ad network mediation source
     * @param adFormat the ad format
     * @param adUnitName the code for the specific ad placement
     * @param currency the currency into which the value is being converted
     * @param value the value converted
     * @param customAdImpressionEventName the custom name for the ad impression event
     */
    fun logAdImpressionEvent(
        adPlatform: String?,
        adSource: String?,
        adFormat: String?,
        adUnitName: String?,
        currency: String?,
        value: Double?,
        customAdImpressionEventName: String?,
    ) {
        // Every argument is nullable and is forwarded as received, so any defaulting of missing
        // fields happens in the reporter.
        FirebaseReporter.logAdImpression(
            adPlatform,
            adSource,
            adFormat,
            adUnitName,
            currency,
            value,
            customAdImpressionEventName,
        )
    }

    /**
     * Log a custom event.
     *
     * @param eventName the name of the custom event
     * @param parameters additional custom data
     */
    fun logEvent(eventName: String, parameters: Map<String, Any?>) {
        FirebaseReporter.logEvent(eventName, parameters)
    }

    /**
     * Log a non-fatal exception.
     *
     * @param throwable The exception that occurred.
     * @param termsAndConditions Whether the user has agreed to terms and conditions.
     */
    fun logException(throwable: Throwable, termsAndConditions: Boolean) {
        // This overload takes a Throwable; the one further down with the same name logs a coded
        // error event instead.
        FirebaseReporter.recordException(throwable, termsAndConditions)
    }

    /**
     * Set a custom String property on future crash and non-fatal exception reports.
     *
     * @param key The name of the custom property.
     * @param value The new value of the custom property.
     * @param termsAndConditions Whether the user has agreed to terms and conditions.
     */
    fun setString(key: String, value: String, termsAndConditions: Boolean) {
        FirebaseReporter.setCustomString(key, value, termsAndConditions)
    }

    /**
     * Set the current state that the user is in.
     *
     * @param stateName The name of the current state.
     */
    fun reportCurrentState(stateName: String) {
        // Records only the state name; use reportStateTransitions to record how the user arrived
        // there.
        FirebaseReporter.reportCurrentState(stateName)
    }

    /**
     * Set the notification name for the crashlytics report.
     *
     * @param notificationName The name of the notification.
     */
    fun reportNotificationName(notificationName: String) {
        FirebaseReporter.reportNotificationName(notificationName)
    }

    /**
     * Set the state transition between the previous state and the current one.
     *
     * @param stateName The name of the current state.
     * @param stateTransition The state transition between the previous state and the current one.
     */
    fun reportStateTransitions(stateName: String, stateTransition: StateTransition) {
        FirebaseReporter.reportStateTransition(stateName, stateTransition)
    }

    /**
     * Set a user ID that is associated with all future crash and non-fatal exception reports.
     *
     * @param userId Id of the user.
     */
    fun setUserId(userId: String) {
        FirebaseReporter.setUserId(userId)
    }

    /**
     * Apply consent settings to the FirebaseReporter.
     *
     * @param context The Android context.
     * @param consentType The type of consent upon which to apply the policy.
     * @param consentValue The consent value given by the user.
     */
    fun updateAnalyticsConsent(
        context: Context,
        consentType: ConsentType,
        consentValue: ConsentValue
    ) {
        // The mapping of type and value onto Firebase consent flags is done by
        // ConsentModeMapper.resolveConsent.
        FirebaseReporter.setConsent(context, consentType, consentValue)
    }

    /**
     * Log an error event.
     *
     * @param eventName The name of the event.
     * @param code Error code.
     * @param description Description of the error.
     * @param termsAndConditions Whether the user has agreed to terms and conditions.
     */
    fun logException(eventName: String, code: Int, description: String, termsAndConditions: Boolean) {
        // Same name as the Throwable overload, but this one sends an event with a name, code and
        // description.
        FirebaseReporter.recordError(eventName, code, description, termsAndConditions)
    }
}
