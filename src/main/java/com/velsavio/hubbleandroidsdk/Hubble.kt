package com.velsavio.hubbleandroidsdk

import com.velsavio.hubbleandroidsdk.autofill.Autofill
import com.velsavio.hubbleandroidsdk.coroutines.DefaultCoroutineDispatchers
import com.velsavio.hubbleandroidsdk.event.EventQueue
import com.velsavio.hubbleandroidsdk.event.Identifier
import com.velsavio.hubbleandroidsdk.event.response.ABTest
import com.velsavio.hubbleandroidsdk.event.response.ErrorResponse
import com.velsavio.hubbleandroidsdk.event.response.HubbleResponse
import com.velsavio.hubbleandroidsdk.event.response.IServerContentListener
import com.velsavio.hubbleandroidsdk.event.response.PropertyLoadTask
import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks
import com.velsavio.hubbleandroidsdk.event.response.ServerContent
import com.velsavio.hubbleandroidsdk.event.response.ServerContentRouter
import com.velsavio.hubbleandroidsdk.http.SchemaMetadata
import com.velsavio.hubbleandroidsdk.lifecycle.LifecycleHandler
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import com.velsavio.hubbleandroidsdk.logger.Logger
import com.velsavio.hubbleandroidsdk.servercontent.Filter
import com.velsavio.hubbleandroidsdk.statemachine.Configuration
import com.velsavio.hubbleandroidsdk.statemachine.ConfigurationType
import com.velsavio.hubbleandroidsdk.statemachine.HubbleDispatcher
import com.velsavio.hubbleandroidsdk.statemachine.StateMachine
import com.velsavio.hubbleandroidsdk.statemachine.StateMachineAction
import com.velsavio.hubbleandroidsdk.statemachine.StateTransitionValidator
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingSetupPausedState
import com.velsavio.hubbleandroidsdk.statemachine.state.WaitingSetupState

import java.util.UUID

import kotlinx.coroutines.launch

/**
 * Hubble - Main singleton for Hubble analytics SDK.
 *
 * Call [setup] first with a configuration, optionally call [startSession],
 * and use [sendEvent] to send analytics payloads.
 */
object Hubble {

    /**
     * The current logged-in user ID.
     */
    var userId = ""
        /**
         * The load task is launched only when the id actually changes, so setting the same id
         * twice starts no reload. It gets the new value as an argument because the field is
         * assigned only after the launch.
         */
        @Synchronized internal set(value) {
            if (field != value) {
                // The task runs on the router's coroutine scope, so it may finish after the setter
                // returns.
                responseCache.scope.launch { PropertyLoadTask(responseCache, value).run() }
                field = value
            }
        }

    /**
     * The current session ID.
     */
    var sessionId = ""
        @Synchronized internal set

    /**
     * Value used as userId when none is provided.
     */
    const val pendingUserId = "_HUBBLE_LOCAL_PENDING_USERID_"

    /**
     * Keys and app details of the configured environment.
     */
    data class EnvironmentProperties(
        val apiKey: String,
        val secretKey: String,
        val environment: String,
        val appName: String,
        val businessUnit: String = ""
    )

    /**
     * Maximum time in milliseconds the app can be in the background before creating a new session.
     * Defaults to 120000ms (2 minutes).
     */
    @set:Synchronized
    var backgroundSessionTimeLimitMillis: Long = 120000

    /**
     * Controls autofill-related data collection.
     */
    val autofill = Autofill()

    /**
     * Callback invoked on stop.
     */
    var onStopCallback: () -> Unit = {}

    /**
     * Callback invoked on start.
     */
    var onStartCallback: () -> Unit = {}

    /**
     * Called when a server response is received.
     * The string is the raw response from the server.
     */
    var serverResponsesCallback: (String) -> Unit = {}

    /**
     * Called when a payload transmission fails.
     * The Int is the HTTP status code and the String is the request body.
     */
    var onTransmissionFailureCallback: (Int, String) -> Unit = { _: Int, _: String -> }

    /**
     * Called when a payload transmission succeeds.
     * The first String is the server response body, and the second String is the sent request body.
     */
    var onTransmissionSuccessCallback: (String, String) -> Unit = { _: String, _: String -> }

    internal fun onResponseFromServer(response: String) {
        // This is called for every raw server response and simply forwards to the app's callback.
        serverResponsesCallback(response)
    }

    internal fun onTransmissionFailure(statusCode: Int, requestBody: String) {
        onTransmissionFailureCallback(statusCode, requestBody)
    }

    internal fun onTransmissionSuccess(response: String, requestBody: String) {
        onTransmissionSuccessCallback(response, requestBody)
    }

    /**
     * Holds current environment properties.
     * Configured by setup request using a valid [Configuration]
     */
    var environmentProperties = EnvironmentProperties("", "", "", "", "")
        @Synchronized internal set

    /**
     * Logger instance for this Hubble session.
     */
    internal val logger: Logger by lazy {
        Logger()
    }

    /**
     * Event queue, created on first use.
     */
    internal val eventQueue: EventQueue by lazy {
        // Created on first use. reset() reaches it only when a state handler exists.
        EventQueue(DefaultCoroutineDispatchers())
    }

    /**
     * Stores and distributes server-delivered content to subscribers.
     */
    internal val responseCache = ServerContentRouter(DefaultCoroutineDispatchers())

    /**
     * Finite State Machine that controls Hubble's lifecycle.
     */
    internal val stateMachine = StateMachine(StateTransitionValidator())

    /**
     * Event names on the VIP list.
     */
    internal val vipEventNames = mutableSetOf("client_init", "init")

    init {
        // This runs on first access to Hubble, so lifecycle callbacks are registered only once the
        // object is touched.
        LifecycleHandler().registerOnMainThread()
    }

    /**
     * Adds an event name to the VIP list.
     * You can use this to add your custom events to the VIP list.
     */
    fun addEventNameToVipList(name: String) {
        // Names are kept in a set, so adding a name twice has no effect.
        vipEventNames.add(name)
    }

    /**
     * Enables internal Hubble Logs.
     */
    fun enableInternalLogs(isEnabled: Boolean) {
        logger.internalLoggerIsEnabled = isEnabled
    }

    /**
     * Ends the current session.
     */
    fun endSession() {
        // Ending a session does not clear userId here; the state machine handles what follows.
        stateMachine.handleAction(StateMachineAction.EndSessionAction)
    }

    /**
     * Generates a unique identifier using UUID.
     */
    fun generateUniqueIdentifier(): String {
        // Every call returns a new random UUID string; nothing is stored.
        return UUID.randomUUID().toString()
    }

    /**
     * Returns true if [eventName] is in the VIP list.
     */
    internal fun isEventVIP(eventName: String): Boolean {
        return vipEventNames.contains(eventName)
    }

    /**
     * Called by the lifecycle handler when the app comes to the foreground.
     */
    internal fun onAppComingToForeground() {
        stateMachine.handleAction(StateMachineAction.AppComingToForegroundAction)
    }

    /**
     * Called by the lifecycle handler when the app moves to the background.
     */
    internal fun onAppGoingToBackground() {
        // Properties are synced before the background transition is handled.
        responseCache.syncProperties()
        stateMachine.handleAction(StateMachineAction.AppGoingToBackgroundAction)
    }

    /**
     * Signals the end of a match.
     */
    fun onMatchEnd() {
        stateMachine.handleAction(StateMachineAction.EndMatchAction)
    }

    /**
     * Signals the start of a match.
     */
    fun onMatchStart() {
        stateMachine.handleAction(StateMachineAction.StartMatchAction)
    }

    /**
     * Delivers server-fetched [ServerContent] items for the given [eventNames].
     *
     * @param eventNames The event names associated with the content.
     * @param response The list of strongly typed [ServerContent] items to route.
     * @param userId The identifier of the user the content was fetched for.
     */
    internal fun onResponseFromServer(
        eventNames: Collection<String>,
        response: List<ServerContent>,
        userId: String
    ): Unit {

        // 1. Group items by their content type
        val grouped = LinkedHashMap<String, MutableList<ServerContent>>()
        for (content in response) {
            // LinkedHashMap keeps types in the order they first appear in the response, so
            // dispatch follows response order.
            val list = grouped.getOrPut(content.type) { mutableListOf() }
            list.add(content)
        }

        // 2. Global cache for user properties: userId -> (propertyName -> latest ABTest)
        val clientInit = eventNames.contains("client_init")

        // getOrPut creates an empty cache for this userId if none exists, so the map gains an
        // entry even when the response has no tests.
        val userCache = responseCache.propertiesByKey.getOrPut(userId) { mutableMapOf() }

        // 3. Build incoming AB map: name -> ABTest
        val abTestList: List<ABTest>? = grouped["test"]?.filterIsInstance<ABTest>()

        // If two tests in one response share a name, associateByTo keeps the last one.
        val incomingAbByName: MutableMap<String, ABTest>? =
            abTestList?.associateByTo(mutableMapOf()) { it.name }

        val updates = mutableListOf<ABTest>()
        val groupedFiltered: MutableMap<String, MutableList<ServerContent>> =
            grouped.filterKeys { it != "test" }.toMutableMap()
        val emptyGrouped: MutableMap<String, List<ServerContent>> = mutableMapOf()

        // 4. Compute delta updates (only changed ABTests) if new response is different than already cached data from the client.
        incomingAbByName?.forEach { (_, ab) ->
            val old = userCache[ab.name]
            // This compares the incoming test with the cached one by equals. Only new or changed
            // tests for this user end up in updates, so repeated identical responses produce no
            // "user_property" delta.
            if (old != ab) {
                updates.add(ab)
            }
        }

        // 5. "client_init" looks up the cached properties but removes none of them
        if (clientInit) {
            userCache.keys.forEach { key ->
                if (incomingAbByName != null) {
                    if (!incomingAbByName.containsKey(key)) {
                    }
                }
            }
        }

        // 6. Add user_property entry with all updated ABTests (if any)
        if (updates.isNotEmpty()) emptyGrouped["user_property"] = updates

        groupedFiltered.forEach { (type, list) ->
            // Compare with the latest properties for this type
            val latest = responseCache.latestProperties[type]
            // A type is forwarded only when its list differs from the last stored list for that
            // type. A response that repeats the previous content therefore dispatches nothing for
            // that type.
            if (list != latest) {
                emptyGrouped[type] = list
            }
        }

        // Dispatch the delta to the current user
        if (userId == this.userId) {
            // If userId is the main user, we dispatch the updates to them.
            responseCache.dispatchContent(emptyGrouped)
        }

        // Also apply updates to the user cache
        val portionUserCache = responseCache.propertiesByKey.getOrPut(userId) { mutableMapOf() }
        // This is read from the delta, not the full response, so only changed tests touch the user
        // cache.
        val userPropertieUpdates: List<ABTest>? =
            emptyGrouped["user_property"]?.filterIsInstance<ABTest>()
        // Everything in the delta except "test" becomes the latest content for its type. This
        // includes the "user_property" entry, so that key in latestProperties holds only the most
        // recent changed ABTests, not the full set.
        emptyGrouped.filterKeys { it != "test" }.toMutableMap().forEach { (type, list) ->
            // Store the latest content for this type
            responseCache.latestProperties[type] = list.toMutableList()
        }
        // Apply updates to the user cache
        userPropertieUpdates?.forEach {
            // A test with a null value is a deletion: the property is dropped from the user's
            // cache instead of being stored with null.
            if (it.value == null) {
                // If the update is null, we remove the property
                portionUserCache.remove(it.name)
            } else {
                // Otherwise, we add or replace the property with its new value
                portionUserCache[it.name] = it
            }
        }
    }

    /**
     * Sets the pending userId replacing it with [newUserId].
     */
    fun replacePendingUserId(newUserId: String) {
        // This only dispatches an action; userId is not changed directly in this method.
        stateMachine.handleAction(StateMachineAction.ReplacePendingUserIdAction(newUserId))
    }

    /**
     * Requests server-delivered content of a specific type using a strongly-typed [SchemaMetadata].
     * If supported, server-routed content will be delivered asynchronously to subscriptions and/or to the [serverContentHandler]
     *
     * @param payload: JSON string that should comply with the requested [SchemaMetadata].
     * @param schemaMetadata: Metadata containing the SchemaSpec
     * @param filter: Optional filters for the request
     * @param serverContentHandler: optional callback invoked once upon receiving content from the backend.
     */
    fun requestServerContent(
        payload: String = "{}",
        schemaMetadata: SchemaMetadata,
        filter: Array<Filter>? = null,
        serverContentHandler: ((HubbleResponse) -> Unit)? = null
    ) {
        // If UserId is still pending, prevents scheduling a new request
        if (this.userId == pendingUserId) {
            // The handler is called at once on the caller's thread with UserIdPending, and no
            // action reaches the state machine.
            serverContentHandler?.invoke(ErrorResponse(ErrorResponse.Reason.UserIdPending))
            return
        }

        // If a valid UserId is present, send request
        val action = StateMachineAction.RequestServerContentAction(
            payload = payload,
            schemaMetadata = schemaMetadata,
            filters = filter,
            callback = serverContentHandler,
        )
        // Nothing is sent directly from here; whether and when the request goes out depends on the
        // current state.
        stateMachine.handleAction(action)
    }

    /**
     * Resets all internal state.
     */
    internal fun reset() {
        userId = ""
        sessionId = ""
        // businessUnit takes its default of an empty string here.
        environmentProperties = EnvironmentProperties("", "", "", "")
        autofill.reset()
        logger.reset()
        // The queue is reset only when the current state has a context with a state handler. With
        // no context, the lazily created queue is not touched here.
        stateMachine.currentState.context?.stateHandler?.let { eventQueue.reset() }
        // Setting the state after the queue reset means the check above still sees the old
        // context.
        stateMachine.currentState = WaitingSetupState()
        responseCache.propertiesByKey.clear()
        responseCache.latestProperties.clear()
        responseCache.subscribers.clear()
        responseCache.pendingUpdates.clear()
        responseCache.abTestStore.contentHashes.clear()
        // This restores the same 2 minute default as the property initializer.
        backgroundSessionTimeLimitMillis = 120_000
    }

    /**
     * Submits a JSON payload to be sent to the Hubble backend.
     */
    fun sendEvent(payload: String, schemaMetadata: SchemaMetadata) {
        stateMachine.submitPayload(
            payload = payload,
            schemaMetadata = schemaMetadata,
            responseCallbacks = ResponseCallbacks(rawResponseHandler = null, timeoutMillis = null)
        )
    }

    /**
     * Submits a JSON payload to be sent to the Hubble backend. Allows to pass an event timeout in MS and a [HubbleResponse] handler.
     */
    fun sendEvent(
        payload: String,
        schemaMetadata: SchemaMetadata,
        responseHandler: ((HubbleResponse) -> Unit)?,
        timeoutInMS: Long? = null
    ) {
        stateMachine.submitPayload(
            payload = payload,
            schemaMetadata = schemaMetadata,
            responseCallbacks = ResponseCallbacks(responseHandler = responseHandler, timeoutMillis = timeoutInMS)
        )
    }

    /**
     * Submits a JSON payload to be sent to the Hubble backend. Allows to pass an event timeout in MS and a raw response handler which receives the response body and status code.
     */
    fun sendEvent(
        payload: String,
        schemaMetadata: SchemaMetadata,
        rawResponseHandler: ((String, Int) -> Unit)?,
        timeoutInMS: Long? = null
    ) {
        stateMachine.submitPayload(
            payload = payload,
            schemaMetadata = schemaMetadata,
            responseCallbacks = ResponseCallbacks(
                rawResponseHandler = rawResponseHandler,
                timeoutMillis = timeoutInMS
            )
        )
    }

    /**
     * Sets a callback invoked for every log entry.
     */
    fun setLogCallback(callback: ((LogLevel, String) -> Unit)?) {
        // Passing null removes the log callback.
        logger.onLog = callback
    }

    /**
     * Sets the minimum level for log callbacks.
     */
    fun setLogLevel(logLevel: LogLevel) {
        logger.currentLogLevel = logLevel
    }

    /**
     * Sets up the Hubble SDK with the given configuration.
     */
    fun setup(configuration: Configuration) {
        // The secret key is checked before the api key, so when both are empty only the hmacKey
        // warning is logged.
        if (configuration.environmentProperties.secretKey.isEmpty()) {
            logger.log(LogLevel.WARN, "Ignoring setup request: Empty hmacKey.")
        } else if (configuration.environmentProperties.apiKey.isEmpty()) {
            logger.log(LogLevel.WARN, "Ignoring setup request: Empty apiKey.")
        } else {
            val setupAction = StateMachineAction.SetupAction(configuration = configuration)
            val currentState = stateMachine.currentState

            // A new delegate, and so a new dispatcher with this bulk size, is built only while
            // setup is still awaited. In any other state the existing context is kept. The type
            // check below then compares against the configuration type already in place, and a
            // different type is refused.
            stateMachine.currentState = when (currentState) {
                is WaitingSetupState -> {
                    val delegate = StateMachine.Delegate(
                        configurationType = setupAction.configuration.configurationType,
                        stateHandler = HubbleDispatcher(
                            setupAction.configuration.bulkSizeLimit
                        )
                    )
                    WaitingSetupState(
                        context = delegate,
                    )
                }

                is WaitingSetupPausedState -> {
                    val delegate = StateMachine.Delegate(
                        configurationType = setupAction.configuration.configurationType,
                        stateHandler = HubbleDispatcher(
                            setupAction.configuration.bulkSizeLimit
                        )
                    )
                    WaitingSetupPausedState(
                        context = delegate,
                    )
                }

                else -> currentState
            }

            // When the configuration type differs from the current context, the setup action is
            // never handed to the state machine.
            if (stateMachine.currentState.context?.configurationType == configuration.configurationType) {
                stateMachine.handleAction(setupAction)
            } else {
                logger.log(LogLevel.WARN, "Ignoring setup request: ConfigurationType mismatch.")
            }
        }
    }

    /**
     * Starts a new session for [userId].
     * If [sessionId] provided, it will be used.
     *
     * Any outstanding session is ended first.
     */
    @JvmOverloads
    fun startSession(userId: String, sessionId: String = "") {
        val currentState = stateMachine.currentState

        // The checks run in this order and each returns early, so an empty userId is reported
        // before any sessionId mismatch. With no context, neither configuration check applies.
        if (userId.isEmpty()) {
            logger.log(
                LogLevel.WARN,
                "Ignoring startSession: Empty userId. Please use endSession() if you wish to end the current user's session without starting a new one."
            )
            return
        } else if (sessionId.isEmpty() && currentState.context?.configurationType == ConfigurationType.Advanced) {
            logger.log(
                LogLevel.WARN,
                "Ignoring startSession: No sessionId provided while using AdvancedConfiguration. Did you mean to use StandardConfiguration?"
            )
            return
        } else if (sessionId.isNotEmpty() && currentState.context?.configurationType == ConfigurationType.Standard) {
            logger.log(
                LogLevel.WARN,
                "Ignoring startSession: SessionId provided while using StandardConfiguration. Did you mean to use AdvancedConfiguration?"
            )
            return
        }
        val previousUserId = this.userId
        // Any user already set has their session ended before the new one starts, including the
        // pending placeholder user.
        if (previousUserId.isNotEmpty()) {
            stateMachine.handleAction(StateMachineAction.EndSessionAction)
        }
        // The pending id is swapped for the real one after the old session ends and before the new
        // session starts. A start that passes the placeholder itself skips the swap.
        if (previousUserId == pendingUserId && userId != pendingUserId) {
            // Replaces the pending user id
            replacePendingUserId(userId)
        }
        stateMachine.handleAction(StateMachineAction.StartSessionAction(userId, sessionId))
    }

    /**
     * Subscribes [listener] to receive content of [type] over time.
     * If [receiveInfoFromExistingContent] is true, current cache is emitted immediately.
     */
    @JvmOverloads
    fun subscribeToServerContent(
        type: String,
        listener: IServerContentListener,
        receiveInfoFromExistingContent: Boolean = true
    ): String {

        // Get current user ID
        val userId = this.userId

        // Cached content is delivered before the subscriber is registered, so the listener gets
        // the existing content through this call and not through a later dispatch.
        if (receiveInfoFromExistingContent) {
            val cachedProperties =
                responseCache.propertiesByKey.getOrPut(userId) { mutableMapOf() }
            // "user_property" is served from the per-user cache. Every other type comes from the
            // latest content shared across users.
            if (type == "user_property") {
                // If the type is user_property, deliver all cached user properties
                if (cachedProperties.isNotEmpty()) {
                    responseCache.deliver(listener, cachedProperties.values)
                }
            } else {
                // Deliver cached content of the specified type
                val cached = responseCache.latestProperties[type]
                if (cached != null) {
                    responseCache.deliver(listener, cached)
                }
            }
        }

        // Register subscriber
        val subscriber = ServerContentRouter.Subscriber(
            listener = listener,
            type = type,
            identifier = Identifier()
        )

        // The subscriber is stored twice: under its type for dispatch, and under its identifier so
        // it can be unsubscribed by id.
        responseCache.subscribers.getOrPut(type) { mutableSetOf() }.add(subscriber)
        responseCache.pendingUpdates[subscriber.identifier] = subscriber
        // The returned string is what unsubscribeFromServerContent expects.
        return subscriber.identifier.identifier
    }

    /**
     * Unsubscribes by [identifier] (returned by [subscribeToServerContent]).
     * Returns true if removed, or null if no subscription has [identifier].
     */
    fun unsubscribeFromServerContent(identifier: String): Boolean? {
        // A new Identifier is built from the string, so lookup depends on Identifier equality by
        // its string value.
        val key = Identifier(identifier)
        // Removal from pendingUpdates happens first, so a second unsubscribe with the same id
        // returns null.
        val subscriber = responseCache.pendingUpdates.remove(key)
        if (subscriber != null) {
            // This returns null when no set exists for the type, and false when the set no longer
            // holds the subscriber.
            return responseCache.subscribers[subscriber.type]?.remove(subscriber)
        } else {
            return null
        }
    }
}
