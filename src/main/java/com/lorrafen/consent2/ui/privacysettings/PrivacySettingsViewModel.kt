/*
 * Backs a WebView privacy settings screen: on creation it builds request headers off the main
 * thread and publishes the page URL with them through browserRequest, then watches each load with
 * a timeout that becomes an error state. Links the page emits with the action scheme are
 * intercepted and turned into title changes, navigation, CCPA state updates, analytics events or a
 * user data deletion flow. A back press is first offered to the browser through browserGoBack, and
 * the screen closes only if onGoBackCompleted reports failure. blockBackAction, set during
 * deletion, silences both back paths, and every navigation clears isNavigatorReady so repeated
 * clicks open only one screen.
 */
package com.lorrafen.consent2.ui.privacysettings

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.base.BaseConsentViewModel
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.privacysettings.analytics.PrivacySettingsLogger
import com.lorrafen.consent2.ui.privacysettings.deleteuserdata.ApplicationCleanupManager
import com.lorrafen.consent2.ui.privacysettings.navigation.PrivacySettingsNavigator
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import com.lorrafen.extensions.isNotNullOrEmpty
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.web.utils.DeviceInfo
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Completable
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.toNonNegativeInt
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import java.util.logging.Level

/**
 * View model for [PrivacySettingsFragment]
 */
internal class PrivacySettingsViewModel(
    private val url: String,
    private val identification: IdentificationApi,
    private val consentManager: ConsentManager,
    private val appliesProvider: AppliesProvider,
    private val openSupportAction: () -> Unit,
    private val logger: PrivacySettingsLogger,
    private val resourceProvider: ResourceProvider,
    private val applicationCleanupManager: ApplicationCleanupManager,
    private val deviceInfo: DeviceInfo,
    navigator: PrivacySettingsNavigator
) : BaseConsentViewModel<PrivacySettingsNavigator>(navigator) {

    /**
     * Pending page-load timeout, cancelled by onPageFinished and onError so that a finished or
     * failed load is not later turned into a timeout error.
     */
    private var requestTimeout: Job? = null

    private val _title = MutableLiveData<String>(getDefaultTitle())
    val title: LiveData<String> = _title

    /**
     * Starts as PageLoading and moves to PageLoaded or Error as the browser reports progress.
     */
    private val _browserState =
        MutableLiveData<PrivacySettingsViewState>(PrivacySettingsViewState.PageLoading)
    val browserState: LiveData<PrivacySettingsViewState> = _browserState

    /**
     * URL paired with the headers to load it with; assigned once, when init finishes building the
     * headers.
     */
    private val _browserRequest = MutableLiveData<Pair<String, Map<String, String>>>()
    val browserRequest: LiveData<Pair<String, Map<String, String>>> = _browserRequest

    /**
     * Fired on back presses so the browser can try its own history first.
     */
    private val _browserGoBack = MutableLiveData<Unit>()
    val browserGoBack: LiveData<Unit> = _browserGoBack

    /**
     * Read from the provider on every access, so the headers and the CCPA check use the region
     * current at that moment.
     */
    private val region: Region
        get() = appliesProvider.region

    /**
     * While true, onBackPressed and onNavigationClick do nothing; set by the deletion flow and by
     * the delete-yes event, cleared only by the oops event.
     */
    private var blockBackAction = false

    init {
        viewModelScope.launch {
            // prepareRequestParams blocks until both identifiers arrive, so it runs on
            // Dispatchers.Default, while the assignment resumes on the view model's main
            // dispatcher, which is why value is set directly.
            runCatching {
                withContext(Dispatchers.Default) { url to prepareRequestParams() }
            }.onSuccess { request ->
                _browserRequest.value = request
            }.onFailure {
                _browserState.value = PrivacySettingsViewState.Error(
                    errorTitle = resourceProvider.getString(R.string.eb_consent_site_connection_error_title),
                    errorMessage = resourceProvider.getString(R.string.eb_consent_site_connection_error_message)
                )
            }
        }
    }

    private fun isDoNotSellMyDataEnabled(): Boolean {
        return consentManager.ccpaManager.state.doNotSellMyData
    }

    /**
     * A single space instead of an empty string; also restored when a title action carries no
     * usable title.
     */
    private fun getDefaultTitle(): String {
        return " "
    }

    private fun prepareRequestParams(): Map<String, String> {
        // Zips the first Firebase instance ID with the current ad info and blocks the calling
        // thread until both emit; if either source fails, or the ID stream completes without a
        // value, blockingGet throws.
        return Single.zip(
            identification.firebaseInstanceId.firstOrError(),
            identification.adInfoActual
        ) { instanceId: String, adInfo: AdvertisingIdClient.Info ->
            mutableMapOf(
                "Accept-Language" to resourceProvider.getSupportedLanguages(),
                "X-Easy-Installation-Id" to instanceId,
                "X-Easy-Advertising-Id" to adInfo.id,
                "X-Easy-EAID" to identification.easyAppId,
                "X-Easy-EUID" to identification.euid,
                "X-Easy-Applies" to "${region.value}",
                "X-Easy-LAT" to if (adInfo.isLimitAdTrackingEnabled) "1" else "0",
                "X-Easy-Restart-Deeplink" to "lorrafen://launch_${resourceProvider.getPackageName()}",
                "X-Easy-Module-Ver" to "5.5.0",
                "X-Easy-Module-Type" to "streamA",
                "X-Easy-OS-Ver" to deviceInfo.osVersion
            ).apply {
                // The do-not-sell header is sent only for the US_CA region: "1" when
                // doNotSellMyData is set, "0" otherwise.
                if (region == Region.US_CA) {
                    this["X-Easy-CCPA-DNSO"] = if (isDoNotSellMyDataEnabled()) "1" else "0"
                }
            }
        }.blockingGet()
    }

    fun onLoadStarted() {
        // If neither onPageFinished nor onError arrives within PAGE_LOAD_TIMEOUT, the load is
        // reported through onError as HTTP 408.
        requestTimeout?.cancel()
        requestTimeout = viewModelScope.launch {
            withContext(Dispatchers.Default) {
                delay(PAGE_LOAD_TIMEOUT)
            }
            onError(HttpURLConnection.HTTP_CLIENT_TIMEOUT)
        }
    }

    fun onPageFinished() {
        requestTimeout?.cancel()

        // An earlier error wins: a page that finishes after onError keeps the error state rather
        // than switching to PageLoaded.
        if (_browserState.value is PrivacySettingsViewState.Error) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(
                    Level.CONFIG,
                    "PrivacySettingsViewModel can't change state: browser finished load url with error"
                )
            }
        } else {
            _browserState.value = PrivacySettingsViewState.PageLoaded
        }
    }

    fun onError(errorCode: Int) {
        requestTimeout?.cancel()
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.INFO, "onError received: $errorCode")
        }
        // The error code is only logged; every failure shows the same title and message.
        _browserState.value = PrivacySettingsViewState.Error(
            errorTitle = resourceProvider.getString(R.string.eb_consent_site_connection_error_title),
            errorMessage = resourceProvider.getString(R.string.eb_consent_site_connection_error_message)
        )
    }

    /**
     * Handle internal WebView clicks
     * Custom scheme is used: [SCHEME_ACTION]://HOST
     * @param url
     * @return true if navigation was overridden
     */
    fun shouldOverrideUrlLoading(url: String): Boolean {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.INFO, "Override url: $url")
        }
        // Any exception, such as requireNotNull on a missing url or name parameter, is logged and
        // reported as false, so the WebView then loads the URL itself.
        return runCatching {
            shouldOverrideUrlLoadingInternal(url)
        }.onFailure { exception ->
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.SEVERE, "Unable to override url: $url", exception)
            }
        }.getOrDefault(false)
    }

    private fun shouldOverrideUrlLoadingInternal(url: String): Boolean {
        val uri = Uri.parse(url)

        // Only links whose scheme is action and that have a host are intercepted; any other URL
        // returns false.
        if (SCHEME_ACTION == uri.scheme && !uri.host.isNullOrEmpty()) {
            when (uri.host) {
                //Set title
                PARAMETER_TITLE -> {
                    val title = uri.getQueryParameter(QUERY_PARAMETER_TITLE)
                    _title.value = if (title.isNotNullOrEmpty()) title else getDefaultTitle()
                }

                //Open support
                PARAMETER_SUPPORT -> {
                    // This screen closes before the support action runs.
                    close()
                    openSupportAction()
                }

                //go to browser
                PARAMETER_GOTO -> {
                    val url = requireNotNull(uri.getQueryParameter(PARAMETER_URL))
                    // Clearing the flag before navigating means a second goto before the flag is
                    // set true again does nothing.
                    if (isNavigatorReady) {
                        isNavigatorReady = false
                        // A recognised link gets its localized title and its own url; any other
                        // url opens with an empty title.
                        val action = LinkAction.fromUrl(url)
                        if (action != null) {
                            navigator.openBrowserFragment(
                                resourceProvider.getString(action.titleResId),
                                action.url
                            )
                        } else {
                            navigator.openBrowserFragment("", url)
                        }
                    }
                }

                //Update ccpa settings
                PARAMETER_UPDATE_CCPA_SETTINGS -> {
                    val ccpaStatus = uri.getQueryParameter(PARAMETER_STATUS)
                    consentManager.ccpaManager.state =
                        if (ccpaStatus == STATUS_ON)
                            CcpaConsentState.REJECTED
                        else
                            CcpaConsentState.ACCEPTED
                }

                //GDPR Settings
                PARAMETER_OPEN_GDPR_SETTINGS -> {
                    if (isNavigatorReady) {
                        isNavigatorReady = false
                        navigator.openAdvertisingPreferencesFragment()
                    }
                }

                //Delete user data
                PARAMETER_DELETE_USER_DATA -> {
                    val url = requireNotNull(uri.getQueryParameter(PARAMETER_URL))
                    deleteUserData(url)
                }

                //Log analytics event
                PARAMETER_EVENT -> {
                    val eventName = requireNotNull(uri.getQueryParameter(PARAMETER_NAME))
                    blockBackActionIfNeeded(eventName, uri)

                    val params = mutableMapOf<String, String>()
                    uri.queryParameterNames.forEach { paramName ->
                        val paramValue = uri.getQueryParameter(paramName)
                        params[paramName] = requireNotNull(paramValue)
                    }
                    logger.logEvent(eventName, params)
                }

                else -> {

                }
            }
            // Unknown hosts are still consumed and do nothing.
            return true
        }
        return false
    }

    private fun blockBackActionIfNeeded(eventName: String, uri: Uri) {
        when (eventName) {
            "gdpr_settings_delete_yes" -> {
                val screenNum = uri.getQueryParameter(QUERY_PARAMETER_SCREEN).toNonNegativeInt(0)
                if (screenNum == 2)
                    blockBackAction = true
            }
            "gdpr_settings_oops" -> blockBackAction = false
        }
    }

    private fun deleteUserData(deeplinkUrl: String) {
        // Back is blocked before the asynchronous work starts and is not released anywhere in this
        // flow.
        blockBackAction = true
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Analytics data is deleted before user data, with one 30-second cap on the whole
                // chain; errors and timeouts complete normally, so the flow always continues.
                // A handler the app has not set deletes nothing.
                (consentManager.deleteAnalyticsDataHandler?.deleteUserData() ?: Completable.complete())
                    .andThen(consentManager.deleteUserDataHandler?.deleteUserData() ?: Completable.complete())
                    .timeout(30, TimeUnit.SECONDS)
                    .onErrorComplete()
                    .blockingAwait()
            }

            // A failure to open the deeplink is ignored so that the cleanup below still runs.
            runCatching {
                if (isNavigatorReady) {
                    isNavigatorReady = false
                    navigator.openBrowser(deeplinkUrl)
                }
            }

            // Runs last, after both deletions and the deeplink attempt.
            applicationCleanupManager.clearApplicationUserData()
        }
    }

    /**
     * Close [PrivacySettingsFragment]
     */
    fun close() {
        // Calls the base back behaviour directly, skipping browser history and blockBackAction.
        super.onBackPressed()
    }

    /**
     * Get the result of [goBack] action
     * @param successful was this action successful
     */
    fun onGoBackCompleted(successful: Boolean) {
        // The browser had nothing to go back to, so the screen itself closes.
        if (!successful) {
            super.onBackPressed()
        }
    }

    /**
     * Closes without trying browser history, unless back is blocked.
     */
    override fun onNavigationClick() {
        if (!blockBackAction) {
            super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        //let the browser try to go back first, see onGoBackCompleted
        if (!blockBackAction) {
            // postValue allows the event to be raised from any thread; the browser answers through
            // onGoBackCompleted.
            _browserGoBack.postValue(Unit)
        }
    }

    companion object {
        /**
         * Milliseconds, as passed to delay in onLoadStarted.
         */
        private const val PAGE_LOAD_TIMEOUT = 10_000L

        /**
         * Only URLs with this scheme reach the host dispatch in shouldOverrideUrlLoadingInternal.
         */
        private const val SCHEME_ACTION = "action"

        /**
         * Hosts supported by the WebView action scheme
         */
        private const val PARAMETER_TITLE = "open"
        private const val PARAMETER_SUPPORT = "support"
        private const val PARAMETER_GOTO = "goto"
        private const val PARAMETER_UPDATE_CCPA_SETTINGS = "update-ccpa-settings"
        private const val PARAMETER_OPEN_GDPR_SETTINGS = "open-gdpr-settings"
        private const val PARAMETER_DELETE_USER_DATA = "delete-user-data"

        //with arguments
        private const val PARAMETER_URL = "url"
        private const val PARAMETER_STATUS = "status"
        /**
         * Compared with the status parameter; any other value means ACCEPTED.
         */
        private const val STATUS_ON = "on"

        //Log analytics event
        private const val PARAMETER_EVENT = "event"
        private const val PARAMETER_NAME = "name"

        private const val QUERY_PARAMETER_TITLE = "title"
        /**
         * Read by blockBackActionIfNeeded to decide whether a delete-yes event blocks back.
         */
        private const val QUERY_PARAMETER_SCREEN = "screen"
    }
}
