/*
 * Bridges native code to the Hubble SDK. Native code calls the static methods here to set up the
 * SDK, run sessions and matches, send events and request server content. Results return through
 * the external functions, which are implemented natively. Each request carries a numeric id from
 * the native side, and each callback for it passes that id back. Content filters are state shared
 * between calls: addContentFilter gathers them, and the next requestServerContent sends and clears
 * them. There are two setup paths: setupStandard routes both session and match callbacks to native
 * code, and setupAdvanced routes only match callbacks.
 */
package com.velsavio.hubblecppwrapper

import android.content.Context
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.businesslayer.MatchDelegate
import com.velsavio.hubbleandroidsdk.businesslayer.SessionDelegate
import com.velsavio.hubbleandroidsdk.event.response.ABTest
import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.event.response.IServerContentListener
import com.velsavio.hubbleandroidsdk.event.response.ServerContent
import com.velsavio.hubbleandroidsdk.event.response.SuccessResponse
import com.velsavio.hubbleandroidsdk.event.response.UnknownContent
import com.velsavio.hubbleandroidsdk.http.SchemaMetadata
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import com.velsavio.hubbleandroidsdk.servercontent.Filter
import com.velsavio.hubbleandroidsdk.statemachine.AdvancedConfiguration
import com.velsavio.hubbleandroidsdk.statemachine.StandardConfiguration

object HubbleWrapper {
    /**
     * Integer codes the native side uses for log levels. setLogLevel and logClientInformation map
     * them to LogLevel, and any other number, LOG_LEVEL_NONE included, maps to LogLevel.NONE.
     */
    private const val LOG_LEVEL_NONE: Int = 10
    private const val LOG_LEVEL_DEBUG: Int = 3
    private const val LOG_LEVEL_INFO: Int = 4
    private const val LOG_LEVEL_WARN: Int = 5
    private const val LOG_LEVEL_ERROR: Int = 6
    private const val LOG_LEVEL_VERBOSE: Int = 2
    /**
     * Passed as processContent's requestType so the native side can tell a sendEvent completion
     * (1) from a subscription update (2).
     */
    private const val REQUEST_TYPE_SEND_EVENT: Int = 1
    private const val REQUEST_TYPE_SERVER_CONTENT_SUBSCRIPTION = 2

    @JvmStatic
    fun generateUniqueIdentifier(): String {
        return Hubble.generateUniqueIdentifier()
    }

    @JvmStatic
    fun startSession(userId: String, sessionId: String) {
        Hubble.startSession(userId, sessionId)
    }

    @JvmStatic
    fun endSession() {
        Hubble.endSession()
    }

    @JvmStatic
    fun onMatchStart() {
        Hubble.onMatchStart()
    }

    @JvmStatic
    fun onMatchEnd() {
        Hubble.onMatchEnd()
    }

    @JvmStatic
    fun replacePendingUserId(newUserId: String) {
        Hubble.replacePendingUserId(newUserId)
    }

    @JvmStatic
    fun sendEventWithRawHandler(
        id: Long,
        name: String,
        payload: String,
        version: String,
        timeoutInMS: Long
    ) {
        val metadata = SchemaMetadata(name, version)
        // Non-positive timeouts become null, so 0 or -1 passes no timeout, while 1500 is passed as
        // 1500.
        val timeout = if (timeoutInMS > 0) timeoutInMS else null
        // The raw body and status code go to native code unparsed, tagged with id. Unlike
        // sendEvent, success and failure share one callback.
        Hubble.sendEvent(
            payload,
            metadata,
            { response: String, statusCode: Int ->
                processRawResponse(id, response, statusCode)
            },
            timeout
        )
    }

    // Filters gathered by addContentFilter; used and cleared by the next requestServerContent.
    private val contentFilter = mutableMapOf<String, MutableList<String>>()
    @JvmStatic
    fun addContentFilter(type: String, name: String) {
        // A type is registered even when name is empty, so addContentFilter(type, "") sends a
        // filter for that type with no names.
        if (!contentFilter.contains(type)) {
            contentFilter[type] = mutableListOf()
        }
        if (name.isNotEmpty()){
            contentFilter[type]?.add(name)
        }
    }

    @JvmStatic
    fun requestServerContent(id: Long, name: String, payload: String, version: String) {
        // The Filter arrays are built from contentFilter before this call runs, so the clear()
        // below does not empty the request. Example: adding ("ab", "x") and then ("ab", "y") sends
        // one Filter("ab", [x, y]).
        Hubble.requestServerContent(
            payload,
            SchemaMetadata(name, version),
            contentFilter.map { (filter, keys) -> Filter(filter, keys.toTypedArray()) }.toTypedArray()
        ) { response ->
            when (response) {
                is SuccessResponse -> processServerContent(id, response.contents)
                is ErrorResponse -> processContentErrorResponse(id, response.reason.statusCode)
            }
            // The native side always gets one closing call for id; on success it comes from the
            // contents overload, otherwise from here.
            if (response !is SuccessResponse) processServerContent(id)
        }
        // Filters apply to a single request only. A later request with no new addContentFilter
        // calls sends an empty filter array.
        contentFilter.clear()
    }

    @JvmStatic
    fun addEventNameToVipList(name: String) {
        Hubble.addEventNameToVipList(name)
    }

    @JvmStatic
    fun setupStandard(
        context: Context,
        apiKey: String,
        hmacKey: String,
        environment: String,
        appName: String,
        bulkSizeLimit: Int,
        businessUnit: String
    ) {
        // The four lambdas follow SessionDelegate's parameter order: play time, init, client init
        // and session change. Each one forwards its values to the matching native callback.
        val sessionDelegate = SessionDelegate(
            {
                    sessionPlayTime ->
                reportSessionEvent(sessionPlayTime)
            },{
                reportInitEvent()
            },{
                reportClientInitEvent()
            },{
                    oldSessionId,
                    newSessionId ->
                onSessionChanged(oldSessionId,newSessionId)
            }
        )

        // Forwards matchId, streamDuration and matchDuration to reportMatchEvent in that order;
        // setupAdvanced builds the same delegate.
        val matchDelegate =
            MatchDelegate {
                    matchId,
                    streamDuration,
                    matchDuration ->
                reportMatchEvent(matchId, streamDuration, matchDuration)
            }
        val environmentProperties = Hubble.EnvironmentProperties(apiKey, hmacKey, environment, appName, businessUnit)

        val standardConfiguration = StandardConfiguration(
            environmentProperties,
            context,
            sessionDelegate,
            matchDelegate,
            bulkSizeLimit
        )

        Hubble.setup(standardConfiguration)
    }

    @JvmStatic
    fun setupAdvanced(
        context: Context,
        apiKey: String,
        hmacKey: String,
        environment: String,
        appName: String,
        bulkSizeLimit: Int,
        businessUnit: String
    ) {
        // Unlike setupStandard, this path builds no SessionDelegate, so the session native
        // callbacks are not wired here.
        val matchDelegate =
            MatchDelegate {
                    matchId,
                    streamDuration,
                    matchDuration ->
                reportMatchEvent(matchId, streamDuration, matchDuration)
            }
        val environmentProperties = Hubble.EnvironmentProperties(apiKey, hmacKey, environment, appName, businessUnit)

        val standardConfiguration = AdvancedConfiguration(
            environmentProperties,
            context,
            matchDelegate,
            bulkSizeLimit
        )

        Hubble.setup(standardConfiguration)
    }

    @JvmStatic
    fun sendEvent(id: Long, name: String, payload: String, version: String, timeoutInMS: Long) {
        val metadata = SchemaMetadata(name, version)
        val timeout = if (timeoutInMS > 0) timeoutInMS else null
        // Only SuccessResponse and ErrorResponse are reported. Any other response type reaches no
        // native callback for this id.
        Hubble.sendEvent(
            payload,
            metadata,
            {
                    response ->
                when (response) {
                    is SuccessResponse -> processContent(REQUEST_TYPE_SEND_EVENT, id)
                    is ErrorResponse -> processErrorResponse(id, response.reason.statusCode)
                }
            },
            timeout
        )
    }

    @JvmStatic
    fun queueEvent(id: Long, name: String, payload: String, version: String, timeoutInMS: Long) {
        val metadata = SchemaMetadata(name, version)
        val timeout = if (timeoutInMS > 0) timeoutInMS else null
        // No handler is given, so no callback for this event ever reaches the native side.
        Hubble.sendEvent(
            payload,
            metadata,
            responseHandler = null,
            timeoutInMS = timeout
        )
    }

    /**
     * Each ABTest and UnknownContent item is reported before the closing processServerContent(id)
     * call, and other content types are skipped. Example: [ABTest, UnknownContent] yields
     * processABTest, then processUnknownContent, then the closing call.
     */
    private fun processServerContent(identifierId: Long, contents: List<ServerContent>) {
        contents.forEach { content ->
            when (content) {
                is ABTest -> processABTest(identifierId, content.name, content.value)
                is UnknownContent -> processUnknownContent(
                    identifierId,
                    content.name,
                    content.value,
                    content.content
                )
            }
        }
        processServerContent(identifierId)
    }

    @JvmStatic
    fun subscribeToServerContent(id: Long, type: String, receiveInfoFromExistingContent: Boolean) {
        // The listener ignores the content list. On each update it only signals processContent
        // with the subscription request type and id.
        Hubble.subscribeToServerContent(type, object : IServerContentListener {
            override fun onContentUpdate(content: List<ServerContent>) {
                processContent(REQUEST_TYPE_SERVER_CONTENT_SUBSCRIPTION, id)
            }
        }, receiveInfoFromExistingContent)
    }

    /**
     * External functions are implemented in native code through JNI. Each one must be registered
     * in the loaded native library before the SDK invokes it.
     */
    private external fun processRawResponse(identifierId: Long, response: String, statusCode: Int)

    fun unsubscribeFromServerContent(identifierId: String) = Hubble.unsubscribeFromServerContent(identifierId)
    private external fun processErrorResponse(identifierId: Long, reason: Int)
    private external fun processContentErrorResponse(identifierId: Long, reason: Int)
    private external fun processContent(requestType: Int, identifierId: Long)
    private external fun processABTest(identifierId: Long, key: String, value: String)
    external fun processUnknownContent(id: Long, name: String, value: String, type: String)
    private external fun processServerContent(identifierId: Long)

    /**
     * Native hooks called from the delegates built in setupStandard and setupAdvanced.
     */
    external fun reportSessionEvent(durationInSeconds: Long)
    external fun reportInitEvent()
    external fun reportClientInitEvent()
    external fun onSessionChanged(oldSessionId:String, newSessionId:String)
    external fun reportMatchEvent(matchId: String, durationInSeconds: Long, durationInSecondsWithDecimals: Double)

    @JvmStatic
    fun enableInternalLogs(isEnabled: Boolean) {
        Hubble.enableInternalLogs(isEnabled)
    }

    private external fun onLog(logLevel: Int, message: String)

    @JvmStatic
    fun setLoggerCallback(){
        // Sends level.level, the numeric value held by LogLevel, together with the message to the
        // native onLog for each log passed to this callback.
        Hubble.setLogCallback {
            level, message -> onLog(level.level, message)
        }
    }

    @JvmStatic
    fun setLogLevel(logLevel: Int) {
        // Example: 5 gives LogLevel.WARN, while 10 or an unlisted number such as 7 leaves
        // LogLevel.NONE.
        var level = LogLevel.NONE
        when (logLevel) {
            LOG_LEVEL_ERROR -> level = LogLevel.ERROR
            LOG_LEVEL_WARN -> level = LogLevel.WARN
            LOG_LEVEL_INFO -> level = LogLevel.INFO
            LOG_LEVEL_DEBUG -> level = LogLevel.DEBUG
            LOG_LEVEL_VERBOSE -> level = LogLevel.VERBOSE
        }
        Hubble.setLogLevel(level)
    }

    @JvmStatic
    fun logClientInformation(message: String, logLevel: Int) {
        // Uses the same code-to-level mapping as setLogLevel, so a message with an unlisted code
        // is logged at LogLevel.NONE.
        var level = LogLevel.NONE
        when (logLevel) {
            LOG_LEVEL_ERROR -> level = LogLevel.ERROR
            LOG_LEVEL_WARN -> level = LogLevel.WARN
            LOG_LEVEL_INFO -> level = LogLevel.INFO
            LOG_LEVEL_DEBUG -> level = LogLevel.DEBUG
            LOG_LEVEL_VERBOSE -> level = LogLevel.VERBOSE
        }
        Hubble.logger.log(level, message)
    }
}
