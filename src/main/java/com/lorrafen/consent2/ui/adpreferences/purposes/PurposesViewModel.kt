/*
 * Drives the ad-preferences purposes screen. On creation it shows only a description item. It then
 * loads the vendor list and the current GDPR consent state, builds the list items from them and
 * publishes the items through LiveData. Each toggle does three things: it writes the choice into
 * the AdPrefsCache consent maps, mutates the matching item objects in cachedPurposeGroups in
 * place, and republishes the list before asking the cache to recalculate vendor values. Exit paths
 * save the cache into the gdpr, agap and privacy managers, accept everything, or leave without
 * saving; each navigating path checks and clears isNavigatorReady so that only one of them fires.
 * Dialogs are requested by emitting commands on commandsQueue.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.agap.AgapConsentState
import com.lorrafen.consent2.agreement.agap.AgapConsentStateInfo
import com.lorrafen.consent2.agreement.agap.list.AgapPartner
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentStateInfo
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentStateInfo
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.adpreferences.analytics.AdPrefsLogger
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCommand
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.common.Expandable
import com.lorrafen.consent2.ui.adpreferences.navigation.AdPrefsNavigator
import com.lorrafen.consent2.ui.adpreferences.utils.getSelectionState
import com.lorrafen.consent2.ui.base.BaseConsentViewModel
import com.lorrafen.consent2.ui.base.navigation.AdPrefsOpenMode
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import java.util.logging.Level
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

private const val FETCH_VENDOR_LIST_TIMEOUT_MS = 3000L

private const val VENDOR_LIST_TIMEOUT_MS = 10000L
private const val VENDOR_LIST_VERSION = "vendor_list_version"

/**
 * adPrefsCache holds the working consent selections that every toggle and save path reads and
 * writes, while savedStateHandle keeps the vendor list version so the cache can be reused after
 * the view model is recreated.
 */
internal class PurposesViewModel(
    private val consentManager: ConsentManager,
    private val latProvider: LatProvider,
    navigator: AdPrefsNavigator,
    resourceProvider: ResourceProvider,
    private val uiConfig: PurposesUiConfig,
    private val logger: AdPrefsLogger,
    private val savedStateHandle: SavedStateHandle,
    private val adPrefsCache: AdPrefsCache,
    adPrefsOpenMode: AdPrefsOpenMode
) :
    BaseConsentViewModel<AdPrefsNavigator>(navigator) {

    /**
     * Save buttons stay disabled and the progress bar stays visible until fetchVendorList has
     * built the list; both flip together once loading succeeds.
     */
    private val _isSaveButtonsEnabled = MutableLiveData(false)
    val isSaveButtonsEnabled: LiveData<Boolean>
        get() = _isSaveButtonsEnabled

    private val _isProgressBarVisible = MutableLiveData(true)
    val isProgressBarVisible: LiveData<Boolean>
        get() = _isProgressBarVisible

    /**
     * Working set of list items, which are mutable and changed in place; until loading finishes it
     * holds only AdPrefsDescriptionData.
     */
    private var cachedPurposeGroups = listOf<BaseListItem>()
    /**
     * True when latProvider reports isLatEnabled as false.
     */
    val isAdvertisingIdAvailable: Boolean
        get() = !latProvider.isLatEnabled()

    private val _purposeGroups = MutableLiveData<List<BaseListItem>>()
    val purposeGroups: LiveData<List<BaseListItem>>
        get() = _purposeGroups

    private val _commandsQueue = MutableLiveData<AdPrefsCommand>()
    val commandsQueue: LiveData<AdPrefsCommand>
        get() = _commandsQueue

    val resourceProvider = resourceProvider
    private var openMode = adPrefsOpenMode

    /**
     * Uses setValue, so it must run on the main thread; in fetchVendorList it runs after
     * withContext has returned to the viewModelScope dispatcher.
     */
    private fun submitUpdate() {
        _purposeGroups.value = cachedPurposeGroups
    }

    /**
     * The description is published before the vendor list request starts, so the screen has
     * content while the progress bar is shown.
     */
    init {
        cachedPurposeGroups = listOf(AdPrefsDescriptionData)
        submitUpdate()

        fetchVendorList()
    }

    /**
     * Select-all: the new value is true unless the header is exactly true, so null maps to true,
     * false to true and true to false. The value is written for every selectable purpose id in the
     * cache and then mirrored onto group items, their purposes and standalone purpose items.
     */
    fun toggleHeaderSelectionState(headerData: AdPrefsHeaderData) {
        val newValue = headerData.isSelected != true
        logger.logSelectAllPurposes(newValue, headerData.isSelected)

        // update cache
        val cache = adPrefsCache

        cache.selectablePurposesIds.forEach { cache.purposesConsent[it] = newValue }

        // update UI
        headerData.isSelected = newValue

        cachedPurposeGroups
            .filterIsInstance<PurposeGroupItemData>()
            .forEach { groupItem ->
                groupItem.isSelected = newValue
                groupItem.purposes.forEach { purposeItem ->
                    purposeItem.isSelected = newValue
                }
            }

        cachedPurposeGroups
            .filterIsInstance<PurposeItemData>()
            .forEach { purposeItem ->
                purposeItem.isSelected = newValue
            }

        submitUpdate()

        // The bulk change passes true here, as acceptAll does, while the single-item toggles use
        // the default argument.
        cache.recalculateVendorValues(true)
    }

    /**
     * Toggles one purpose. The header's state is recomputed from the cache values of all
     * selectable ids rather than from the items, so it can become partial (as getSelectionState
     * derives it). Any group containing this purpose id gets its own state recomputed from its
     * purposes' cache values.
     */
    fun togglePurposeSelection(item: PurposeItemData) {
        val newValue = !item.isSelected

        // update cache
        val purposeId = item.purposeData.id
        adPrefsCache.purposesConsent[purposeId] = newValue

        // update UI
        val selectedPurposesInAllGroups = cachedPurposeGroups
            .firstOrNull { it is AdPrefsHeaderData } as AdPrefsHeaderData
        selectedPurposesInAllGroups.isSelected =
            adPrefsCache.selectablePurposesIds
                .map { adPrefsCache.purposesConsent[it] }
                .getSelectionState()

        item.isSelected = newValue

        cachedPurposeGroups
            .filterIsInstance<PurposeGroupItemData>()
            .forEach { group ->
                val selectedPurposesInGroup = group.purposes.firstOrNull {
                    // Groups are matched by purpose id, not by object identity.
                    it.purposeData.id == purposeId
                }

                selectedPurposesInGroup?.let {
                    it.isSelected = newValue
                    group.isSelected = group.purposes
                        .map { purpose -> adPrefsCache.purposesConsent[purpose.purposeData.id] }
                        .getSelectionState()
                }
            }

        submitUpdate()

        adPrefsCache.recalculateVendorValues()
    }

    /**
     * Legitimate-interest toggle: it writes only to legIntPurposesConsent, so the header and group
     * selection states, which are derived from purposesConsent, are left unchanged.
     */
    fun toggleLegIntPurposeSelection(item: PurposeItemData) {
        val newValue = !item.legIntSelected

        // update cache
        val purposeId = item.purposeData.id
        adPrefsCache.legIntPurposesConsent[purposeId] = newValue
        item.legIntSelected = newValue

        // update UI
        cachedPurposeGroups
            .filterIsInstance<PurposeGroupItemData>()
            .forEach { group ->
                val selectedPurposesInGroup = group.purposes.firstOrNull {
                    it.purposeData.id == purposeId
                }

                selectedPurposesInGroup?.let {
                    it.legIntSelected = newValue
                }
            }

        submitUpdate()

        adPrefsCache.recalculateVendorValues()
    }

    /**
     * Same rule as the header: a null or false group state becomes true. Every purpose in the
     * group is written to the cache before the header is recomputed from the cache.
     */
    fun toggleGroupSelection(item: PurposeGroupItemData) {
        val newValue = item.isSelected != true

        for (purpose in item.purposes) {
            adPrefsCache.purposesConsent[purpose.purposeData.id] = newValue
            purpose.isSelected = newValue
        }

        item.isSelected = newValue

        val selectedPurposesInAllGroups = cachedPurposeGroups
            .firstOrNull { it is AdPrefsHeaderData } as AdPrefsHeaderData
        selectedPurposesInAllGroups.isSelected =
            adPrefsCache.selectablePurposesIds
                .map { adPrefsCache.purposesConsent[it] }
                .getSelectionState()

        submitUpdate()

        adPrefsCache.recalculateVendorValues()
    }

    /**
     * Expansion is UI state only; the cache is not touched.
     */
    fun toggleTopLevelItemExpansion(item: Expandable) {
        item.isExpanded = !item.isExpanded
        submitUpdate()
    }

    fun togglePurposeExpansion(item: PurposeItemData) {
        item.isExpanded = !item.isExpanded
        submitUpdate()
    }

    /**
     * isNavigatorReady is cleared before navigating, so a repeated tap does not open the screen
     * twice.
     */
    fun openPurposeLearnMore(purposeData: PurposeData) {
        if (isNavigatorReady) {
            isNavigatorReady = false
            logger.logLearnMore()
            navigator.openPurposeLearnMore(purposeData)
        }
    }

    /**
     * Only the open_leg_int link action is handled; any other action falls through without effect.
     */
    fun actionClicked(action: String?) {
        when (LinkAction.fromAction(action)) {
            LinkAction.ScreenAction.open_leg_int -> {
                expandLegIntPurposes()
            }
            else -> Unit
        }
    }

    /**
     * Standalone purposes with legIntAvailable are expanded. A group is expanded only when at
     * least one of its purposes was, so a group whose purposes all lack legIntAvailable stays
     * collapsed.
     */
    private fun expandLegIntPurposes() {
        for (item in cachedPurposeGroups) {
            if (item is PurposeItemData) {
                if (item.legIntAvailable) {
                    item.isExpanded = true
                }
            } else if (item is PurposeGroupItemData) {
                var expanded = false
                item.purposes.filter { it.legIntAvailable }.forEach {
                    it.isExpanded = true
                    expanded = true
                }
                if (expanded) {
                    item.isExpanded = true
                }
            }
        }

        submitUpdate()
    }

    /**
     * Order matters: the modify action is notified first, then gdpr, agap and privacy states are
     * written from the cache. The cache is cleared only after all three managers have received
     * their values, and only then is all consent marked provided.
     */
    private fun save() {
        notifyUserConsentModifyAction()

        // pass deep copies of the cached state info
        val copyGdprState = adPrefsCache.gdprConsentStateInfo.deepCopy()
        consentManager.gdprManager.set(
            adPrefsCache.gdprConsentState,
            adPrefsCache.vendorListData,
            copyGdprState.vendorListStateInfo,
            copyGdprState.adsPartnerListStateInfo
        )

        consentManager.agapManager.set(
            adPrefsCache.agapConsentState,
            adPrefsCache.agapConsentStateInfo
        )

        val copyPrivacyState = adPrefsCache.privacyConsentStateInfo.deepCopy()
        consentManager.privacyManager.set(
            adPrefsCache.privacyConsentState,
            copyPrivacyState.analyticsListStateInfo
        )

        adPrefsCache.clear()

        consentManager.setAllConsentProvided()
    }

    /**
     * Every selectable purpose and legitimate-interest id is set in the cache first. This way the
     * vendor recalculation and the GDPR state info passed below reflect full acceptance before
     * ACCEPTED is written.
     */
    private fun acceptAll() {
        val cache = adPrefsCache
        cache.selectablePurposesIds.forEach { cache.purposesConsent.set(it) }
        cache.selectableLegIntPurposesIds.forEach { cache.legIntPurposesConsent.set(it) }
        cache.recalculateVendorValues(true)

        notifyUserConsentModifyAction()

        // pass deep copies of the cached state info
        val copyGdprState = adPrefsCache.gdprConsentStateInfo.deepCopy()
        consentManager.gdprManager.set(
            GdprConsentState.ACCEPTED,
            adPrefsCache.vendorListData,
            copyGdprState.vendorListStateInfo,
            copyGdprState.adsPartnerListStateInfo
        )

        consentManager.agapManager.set(
            AgapConsentState.ACCEPTED,
            adPrefsCache.agapConsentStateInfo.deepCopy()
        )

        // Privacy acceptance is delegated to the privacy manager rather than built from the cache.
        consentManager.privacyManager.acceptAll()

        adPrefsCache.clear()

        consentManager.setAllConsentProvided()
    }

    /**
     * The header's selection state is logged as it was before acceptance.
     */
    fun onAcceptAllAndExitClicked() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            val selectedPurposesInAllGroups = cachedPurposeGroups
                .firstOrNull { it is AdPrefsHeaderData } as AdPrefsHeaderData
            logger.logAcceptAll(selectedPurposesInAllGroups.isSelected)
            acceptAll()
            navigator.close()
        }
    }

    /**
     * No navigator check here; the guard is applied in onConfirmExitSaveClicked or saveAndClose.
     */
    fun onSaveChangesAndExitClicked() {
        val selectedPurposesInAllGroups = cachedPurposeGroups
            .firstOrNull { it is AdPrefsHeaderData } as AdPrefsHeaderData
        logger.logSaveAndExit(selectedPurposesInAllGroups.isSelected)
        onConfirmExitSaveClicked()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * When selections changed, a close-confirmation dialog is requested instead of leaving; if the
     * navigator is busy, nothing happens.
     */
    override fun onBackPressed() {
        if (adPrefsCache.selectionWasChanged()) {
            if (isNavigatorReady) {
                _commandsQueue.value = AdPrefsCommand.ShowCloseDialog
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * If the selection disabled firebase, the analytics dialog is shown first and saving waits for
     * onAnalyticsDialogClosed. postValue delivers the command asynchronously on the main thread.
     */
    fun onConfirmExitSaveClicked() {
        if (adPrefsCache.firebaseWasDisabled()) {
            if (isNavigatorReady) {
                _commandsQueue.postValue(AdPrefsCommand.ShowAnalyticsChangedDialog)
            }
        } else {
            saveAndClose()
        }
    }

    fun onAnalyticsDialogClosed() {
        saveAndClose()
    }

    /**
     * Leaves without writing anything to the consent managers.
     */
    fun onConfirmExitDiscardClicked() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            navigator.back()
        }
    }

    fun onNetworkErrorOkClicked() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            navigator.back()
        }
    }

    fun onPartnersClicked() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            navigator.openPartners()
        }
    }

    private fun notifyUserConsentModifyAction() {
        consentManager.gdprManager.notifyConsentModifyAction()
    }

    /**
     * The vendor list and the consent state info are awaited one after the other under a single
     * 10-second timeout. Any failure, including the timeout, is logged and turned into the
     * no-internet dialog.
     */
    private fun fetchVendorList() {
        viewModelScope.launch {
            try {
                val (vendorListData, cachedGdprConsentState, cachedGdprConsentInfo) =
                    withTimeout(VENDOR_LIST_TIMEOUT_MS) {
                        val vendorListSingle = consentManager.gdprManager.vendorListProvider
                            .getVendorList(true, true, FETCH_VENDOR_LIST_TIMEOUT_MS)
                        val loadedVendorList = vendorListSingle.await()

                        val infoSingle = consentManager.gdprManager.actualConsentStateInfoSingle
                        val (gdprState, gdprInfo) = infoSingle.await()

                        Triple(
                            loadedVendorList,
                            gdprState,
                            gdprInfo
                        )
                    }

                // The AGAP partner list is loaded on the IO dispatcher, outside the timeout.
                val agapPartnerList = withContext(Dispatchers.IO) {
                    consentManager.agapManager.getAgapPartnerList()
                }

                // The list is built on the Default dispatcher. generateListData reads and may
                // reinitialise adPrefsCache and savedStateHandle from that thread.
                cachedPurposeGroups = withContext(Dispatchers.Default) {
                    generateListData(
                        vendorListData!!,
                        cachedGdprConsentInfo,
                        cachedGdprConsentState,
                        agapPartnerList,
                        consentManager.agapManager.consentStateInfo,
                        consentManager.privacyManager.consentStateInfo,
                        openMode
                    )
                }

                // The buttons are enabled and the progress bar hidden only after a 300 ms pause
                // following the build.
                delay(300L)

                _isSaveButtonsEnabled.value = true
                _isProgressBarVisible.value = false

                submitUpdate()
            } catch (th: Throwable) {
                if (ConsentLog.isEnabled) {
                    ConsentLog.logger.log(Level.WARNING, "Error retrieving vendor list: ${th.message}")
                }
                _commandsQueue.value = AdPrefsCommand.ShowNoInternetDialog
            }
        }
    }

    /**
     * Builds the item list and, when needed, reinitialises the cache. The cache is reused only if
     * it is initialised and the saved version equals the loaded one. For example, a saved version
     * of 42 and a loaded version of 43 cause reinit, and the new version is stored. The last init
     * argument is true when the GDPR state is UNKNOWN.
     */
    private suspend fun generateListData(
        vendorListData: VendorListData,
        gdprInfo: GdprConsentStateInfo,
        gdprState: GdprConsentState,
        list: List<AgapPartner>,
        agapInfo: AgapConsentStateInfo,
        privacyInfo: EPrivacyConsentStateInfo,
        openMode: AdPrefsOpenMode
    ): List<BaseListItem> {
        // Recreate cache if it is not initialized or the vendor list version changed
        if (!(adPrefsCache.isInitialized &&
                savedStateHandle.get<Int?>(VENDOR_LIST_VERSION) == vendorListData.version)
        ) {
            savedStateHandle[VENDOR_LIST_VERSION] = vendorListData.version
            adPrefsCache.init(
                resourceProvider,
                vendorListData,
                consentManager.gdprManager.adsPartnerListProvider.getBoolPartnerList(),
                consentManager.gdprManager.adsPartnerListProvider.getIabPartnerList(),
                list,
                consentManager.privacyManager.analyticsListProvider.getAnalyticsList(),
                gdprInfo,
                privacyInfo,
                agapInfo,
                gdprState == GdprConsentState.UNKNOWN
            )
        }

        // The header's initial state comes from the cache, so a reused cache keeps the user's
        // unsaved selections.
        val selectedPurposesInAllGroups = adPrefsCache
            .selectablePurposesIds
            .map { adPrefsCache.purposesConsent[it] }
            .getSelectionState()

        // Order of items: description, header, purposes label, purposes, required-purposes label,
        // special purposes, features label, features, then footer. Legitimate-interest controls
        // are requested only when the screen was opened with SHOW_LEGITIMATE_INTEREST. Features
        // are built without the cache.
        return listOf(
            /**
             * 1) Ads personalization description text
             */
            AdPrefsDescriptionData,
            /**
             * 2) Header with the select-all checkbox
             */
            AdPrefsHeaderData(selectedPurposesInAllGroups),
            /**
             * 3) "Purposes" headline text
             */
            AdPrefsLabelData(R.string.eb_consent_ads_pref_purposes),
        ) + uiConfig.createPurposesData(
            vendorListData,
            adPrefsCache,
            openMode == AdPrefsOpenMode.SHOW_LEGITIMATE_INTEREST
        ) + listOf(
            /**
             * 4) "Required Purposes" headline text
             */
            AdPrefsLabelData(R.string.eb_consent_ads_pref_required_purposes)
        ) + uiConfig.createSpecialPurposesData(
            vendorListData,
            adPrefsCache,
            openMode == AdPrefsOpenMode.SHOW_LEGITIMATE_INTEREST
        ) + listOf(
            /**
             * 5) "Features" headline text
             */
            AdPrefsLabelData(R.string.eb_consent_ads_pref_features)
        ) + uiConfig.createFeaturesData(
            vendorListData
        ) + listOf(
            AdPrefsFooterData
        )
    }

    /**
     * The guard ensures save runs at most once per navigator-ready period, before the screen
     * closes.
     */
    private fun saveAndClose() {
        if (isNavigatorReady) {
            isNavigatorReady = false
            save()
            navigator.close()
        }
    }
}
