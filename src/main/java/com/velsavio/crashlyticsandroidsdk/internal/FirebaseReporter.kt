/*
 * Routes app telemetry to Firebase: the Firebase app is initialized once with both Crashlytics and
 * Analytics collection switched off, and only the enable methods switch collection back on.
 * Crash-side calls (custom keys, breadcrumbs, exceptions) pass through a termsAndConditions gate
 * that logs an error and drops the data when false, while the state, notification and error
 * helpers build on setCustomString and recordException. Analytics-side calls send events, the user
 * id and consent. State transitions accumulate in one in-memory string shared across calls, and
 * most steps are echoed to the local logger.
 */
package com.velsavio.crashlyticsandroidsdk.internal

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.velsavio.crashlyticsandroidsdk.model.ConsentType
import com.velsavio.crashlyticsandroidsdk.model.ConsentValue
import com.velsavio.crashlyticsandroidsdk.model.StateTransition

internal object FirebaseReporter {
    /**
     * Guards configureFirebase so initialization and the collection reset happen on the first call
     * only; it is never set back to false, so later configuration calls cannot undo an enable.
     */
    private var firebaseConfigured = false

    /**
     * Replaceable mapper built from ConsentMode::fromContext; setConsent hands it the context,
     * type and value and forwards the resulting map to Analytics unchanged.
     */
    var consentMode = ConsentModeMapper(ConsentMode::fromContext)
    /**
     * Transition history, newest first, kept in memory for the life of this object and capped at
     * 1000 characters by reportStateTransition.
     */
    private var previousStates: String = ""

    /**
     * Calls configureFirebase before enabling because the first configuration turns collection
     * off; enabling first and configuring later would leave collection disabled.
     */
    fun enableAnalytics(context: Context){
        configureFirebase(context)

        CrashlyticsLogger.logger.info(
            message = " Enabling Analytics reporting...",
            tag = FirebaseReporter::class.simpleName!!
        )

        Firebase.analytics.apply {
            setAnalyticsCollectionEnabled(true)
        }

        CrashlyticsLogger.logger.info(
            message = " Enabling Analytics reporting finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Same order as enableAnalytics: configuration runs first so its collection-off default cannot
     * override the enable.
     */
    fun enableCrashlytics(context: Context){
        configureFirebase(context)

        CrashlyticsLogger.logger.info(
            message = " Enabling Crash reporting...",
            tag = FirebaseReporter::class.simpleName!!
        )

        Firebase.crashlytics.apply {
            isCrashlyticsCollectionEnabled = true
        }

        CrashlyticsLogger.logger.info(
            message = " Enabling Crash reporting finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * The first call initializes FirebaseApp with the given context and disables both Crashlytics
     * and Analytics collection, so nothing is collected until an enable method runs; every later
     * call returns immediately.
     */
    fun configureFirebase(context: Context){
        if(firebaseConfigured){
            return
        }

        CrashlyticsLogger.logger.info(
            message = " Configuring Firebase...",
            tag = FirebaseReporter::class.simpleName!!
        )

        FirebaseApp.initializeApp(context)

        Firebase.crashlytics.apply {
            isCrashlyticsCollectionEnabled = false
        }

        Firebase.analytics.apply {
            setAnalyticsCollectionEnabled(false)
        }

        firebaseConfigured = true

        CrashlyticsLogger.logger.info(
            message = " Configuring Firebase finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Prepends the formatted transition to previousStates, trims the result to its first 1000
     * characters and stores it under the Crashlytics key "Previous States", passing
     * termsAndConditions = true so the consent gate always lets it through.
     */
    fun reportStateTransition(stateName: String, stateTransition: StateTransition) {
        CrashlyticsLogger.logger.info(
            message = " Reporting state \"${stateName}\" transition to $stateTransition...",
            tag = FirebaseReporter::class.simpleName!!
        )

        // Because new entries are prepended, truncation drops the oldest ones: with 995 characters
        // stored, adding "-[ENTER]Menu" (12 characters) gives 1007, and the last 7 characters of
        // the oldest entry are cut.
        previousStates = (formatStateTransition(stateName, stateTransition) + previousStates).let{
            //We make sure the String is not over 1000 chars long
            if(it.length > 1000){
                it.substring(0, 1000)
            }else{
                it
            }
        }

        setCustomString(key = "Previous States", value = previousStates, termsAndConditions = true)

        CrashlyticsLogger.logger.info(
            message = " Reporting state \"${stateName}\" transition to $stateTransition finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Does not call configureFirebase; it writes the same id both as the Analytics user id and as
     * the user property "user_ingame_id".
     */
    fun setUserId(userId: String){
        CrashlyticsLogger.logger.info(
            message = " Setting user id \"${userId}\"...",
            tag = FirebaseReporter::class.simpleName!!
        )

        Firebase.analytics.apply {
            setUserId(userId)
            setUserProperty("user_ingame_id", userId)
        }

        CrashlyticsLogger.logger.info(
            message = " Setting user id \"${userId}\" finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Configures Firebase first so the consent reaches Analytics even if no enable method has run;
     * consent is applied without switching collection on.
     */
    fun setConsent(context: Context, consentType: ConsentType, consentValue: ConsentValue){
        configureFirebase(context)

        val consentMap = consentMode.resolveConsent(context, consentType, consentValue)
        Firebase.analytics.setConsent(consentMap)
    }

    /**
     * Writes a Crashlytics custom key only when termsAndConditions is true; otherwise it logs an
     * error and returns. The key and value are echoed to the local log before the check, so they
     * appear there either way.
     */
    fun setCustomString(key: String, value: String, termsAndConditions: Boolean){
        CrashlyticsLogger.logger.info(
            message = " Setting string \"${key}\": ${value}",
            tag = FirebaseReporter::class.simpleName!!
        )

        if(termsAndConditions.not()){
            val errMsg = "Before using this method you must speak with your Line Manager and/or DPO to check the type of information you are trying to send conforms to Brightleaf Games' Data Privacy Policy!"
            CrashlyticsLogger.logError(errMsg)

            return
        }

        Firebase.crashlytics.apply {
            setCustomKey(key, value)
        }
    }

    /**
     * Overwrites the Crashlytics key "Last Notification" on each call, so only the most recent
     * name is kept.
     */
    fun reportNotificationName(notificationName: String){
        CrashlyticsLogger.logger.info(
            message = " Reporting notification name \"${notificationName}\"...",
            tag = FirebaseReporter::class.simpleName!!
        )

        setCustomString(key = "Last Notification", value = notificationName, termsAndConditions = true)

        CrashlyticsLogger.logger.info(
            message = " Reporting notification name \"${notificationName}\" finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Adds a line to the Crashlytics log only when termsAndConditions is true; the message is
     * written to the local log before the check.
     */
    fun logBreadcrumb(message: String, termsAndConditions: Boolean){
        CrashlyticsLogger.logger.info(
            message = " Logging Crashlytics breadcrumb: \"${message}\"",
            tag = FirebaseReporter::class.simpleName!!
        )

        if(termsAndConditions.not()){
            val errMsg = "Before using this method you must speak with your Line Manager and/or DPO to check the type of information you are trying to send conforms to Brightleaf Games' Data Privacy Policy!"
            CrashlyticsLogger.logError(errMsg)

            return
        }

        Firebase.crashlytics.apply {
            log(message)
        }
    }

    /**
     * Builds one history entry, such as "-[ENTER]Menu" for Enter and state "Menu"; the when is
     * used as an expression, so it must cover every StateTransition value and a new value needs a
     * branch here.
     */
    private fun formatStateTransition(stateName: String, stateTransition: StateTransition): String {
        val transitionPrefix = when (stateTransition) {
            StateTransition.Enter -> "[ENTER]"
            StateTransition.Leave -> "[LEAVE]"
            StateTransition.EnterFromStack -> "[ENTER_STACK]"
            StateTransition.LeaveToStack -> "[LEAVE_STACK]"
        }

        return "-${transitionPrefix}${stateName}"
    }

    /**
     * Overwrites "Current State" with the bare name, unlike reportStateTransition, which keeps a
     * history.
     */
    fun reportCurrentState(stateName: String){
        CrashlyticsLogger.logger.info(
            message = " Reporting current state \"${stateName}\"...",
            tag = FirebaseReporter::class.simpleName!!
        )

        setCustomString(key = "Current State", value = stateName, termsAndConditions = true)

        CrashlyticsLogger.logger.info(
            message = " Reporting current state \"${stateName}\" finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Copies each parameter into a Bundle by its runtime type; only Int, String, Float, Boolean,
     * Long and Double are kept, so Short, Char, nested collections and null all count as
     * unsupported.
     */
    fun logEvent(eventName: String, parameters: Map<String, Any?>){
        CrashlyticsLogger.logger.info(
            message = " Logging event \"${eventName}\": [\n${parameters.entries.joinToString(",\n"){"\t${it.key}=${it.value}"}}\n]...",
            tag = FirebaseReporter::class.simpleName!!
        )

        // A single unsupported value, including null, clears every parameter, including any that
        // follow it, so the event is sent with an empty bundle.
        var bundle = Bundle()
        var invalidParameter = false

        parameters.entries.forEach{
            when(it.value){
                is Int -> bundle.putInt(it.key, it.value as Int)
                is String -> bundle.putString(it.key, it.value as String)
                is Float -> bundle.putFloat(it.key, it.value as Float)
                is Boolean -> bundle.putBoolean(it.key, it.value as Boolean)
                is Long -> bundle.putLong(it.key, it.value as Long)
                is Double -> bundle.putDouble(it.key, it.value as Double)
                else -> {
                    val logMessage = "Trying to insert an invalid parameter in a firebase analytics event! Event is going to be sent with empty parameters!"
                    CrashlyticsLogger.logError(logMessage)
                    invalidParameter = true
                    bundle.clear()
                }
            }
        }

        // The clear inside the loop removes only the entries put so far; this second clear removes
        // those added after the invalid value.
        if(invalidParameter){
            bundle.clear()
        }

        Firebase.analytics.logEvent(eventName, bundle)
        CrashlyticsLogger.logger.info(
            message = " Logged event \"${eventName}\": ${bundle}",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Sends an Analytics event with the ad fields as string parameters, with null strings put as
     * null and value defaulting to 0.0 when null.
     */
    fun logAdImpression(
        adPlatform: String?,
        adSource: String?,
        adFormat: String?,
        adUnitName: String?,
        currency: String?,
        value: Double?,
        customAdImpressionEventName: String?
    ){
        val valuesString = "[" +
                "\tadSource=$adSource," +
                "\tadFormat=$adFormat," +
                "\tadUnitName=$adUnitName," +
                "\tcurrency=$currency," +
                "\tvalue=$value," +
                "\tcustomAdImpressionEventName=$customAdImpressionEventName" +
                "]"

        CrashlyticsLogger.logger.info(
            message = " Logging ad impression event: $valuesString",
            tag = FirebaseReporter::class.simpleName!!
        )

        var bundle = Bundle()
        bundle.putString("ad_platform", adPlatform)
        bundle.putString("ad_source", adSource)
        bundle.putString("ad_format", adFormat)
        bundle.putString("ad_unit_name", adUnitName)
        bundle.putString("currency", currency)
        bundle.putDouble("value", value ?: 0.0)

        // An explicit "ad_impression" (an exact, case-sensitive match) aborts with an error and
        // sends nothing, while null or empty falls back to that same name below; for example,
        // "my_ad" is sent as "my_ad" and null as "ad_impression".
        if(customAdImpressionEventName?.compareTo("ad_impression") == 0){
            val errMsg = "Crashlytics :: customAdImpression event name is the same as the default from Google! This will cause the event to be reported normally and handled by their standard algorithm!"
            CrashlyticsLogger.logError(errMsg)

            return
        }

        val eventName = if(customAdImpressionEventName.isNullOrEmpty()) "ad_impression" else customAdImpressionEventName

        Firebase.analytics.logEvent(eventName, bundle)
        CrashlyticsLogger.logger.info(
            message = " Logging ad impression event: $valuesString finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Records a non-fatal exception in Crashlytics only when termsAndConditions is true; the
     * exception message is written to the local log before the check.
     */
    fun recordException(throwable: Throwable, termsAndConditions: Boolean){
        CrashlyticsLogger.logger.info(
            message = " Logging exception with message: \"${throwable.message}\"",
            tag = FirebaseReporter::class.simpleName!!
        )

        if(termsAndConditions.not()){
            val errMsg = "Before using this method you must speak with your Line Manager and/or DPO to check the type of information you are trying to send conforms to Brightleaf Games' Data Privacy Policy!"
            CrashlyticsLogger.logError(errMsg)

            return
        }

        Firebase.crashlytics.apply {
            recordException(throwable)
        }

        CrashlyticsLogger.logger.info(
            message = " Logging exception with message: \"${throwable.message}\" finished.",
            tag = FirebaseReporter::class.simpleName!!
        )
    }

    /**
     * Wraps the values in a new Throwable whose message is, for example, "login:42 - timeout" for
     * eventName "login", code 42 and description "timeout", so it passes through the same consent
     * gate; the stack trace points at this method.
     */
    fun recordError(eventName: String, code: Int, description: String, termsAndConditions: Boolean) {
        val fullMessage = "$eventName:$code - $description"
        recordException(Throwable(fullMessage), termsAndConditions)
    }

    /**
     * Configures Firebase, then asks Firebase Installations for its id asynchronously; the method
     * returns at once, and one of the callbacks runs later from the completion listener.
     */
    fun getInstanceId(context: Context, onSuccess: (id: String) -> Unit, onFailure: (e:Exception) -> Unit){

        configureFirebase(context)

        CrashlyticsLogger.logger.info(
            message = " Getting Firebase App Instance ID...",
            tag = FirebaseReporter::class.simpleName!!
        )

        FirebaseInstallations.getInstance().getId()
            .addOnCompleteListener { task ->
                onInstanceIdComplete(onSuccess, onFailure, task)
            }
    }

    /**
     * On success the id is logged and passed to onSuccess; on failure the task's exception is
     * used, or a generic Exception when the task carries none, so onFailure always receives a
     * non-null value.
     */
    private fun onInstanceIdComplete(onSuccess: (id: String) -> Unit, onFailure: (e:Exception) -> Unit, task: Task<String>){
        if (task.isSuccessful) {
            val id = task.result

            CrashlyticsLogger.logger.info(
                message = " Getting Firebase App Instance ID finished. ID: $id",
                tag = FirebaseReporter::class.simpleName ?: ""
            )

            onSuccess(id!!)
        } else {
            val exception: Exception = task.exception ?: Exception("Unknown error retrieving Firebase Installation ID")

            CrashlyticsLogger.logger.error(
                message = " Getting Firebase App Instance ID failed: ${exception.message}",
                tag = FirebaseReporter::class.simpleName!!
            )

            onFailure(exception)
        }
    }
}
