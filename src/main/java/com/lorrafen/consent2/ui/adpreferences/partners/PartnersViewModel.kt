/*
 * Builds the scrollable partner consent list for the ad preferences screen and keeps it in step
 * with the user's choices. The list is a fixed sequence of gaps, headers and IAB, other-ad, AGAP
 * and analytics partner rows, all created once from AdPrefsCache in the constructor. User actions
 * (row toggles, the select-all header, legitimate-interest toggles, expansion and search) change
 * those same row objects, write the matching consent into AdPrefsCache and republish the visible
 * rows through LiveData. Rows that share an id are grouped in a map, so toggling one row flips
 * every row in its group. The select-all header is always recomputed from the cache after the
 * cache has been written.
 */
package com.lorrafen.consent2.ui.adpreferences.partners

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.gdpr.vendorlist.OTHER_PARTNERS_PURPOSE_IDS
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.ui.adpreferences.analytics.AdPrefsLogger
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.common.Expandable
import com.lorrafen.consent2.ui.adpreferences.navigation.AdPrefsNavigator
import com.lorrafen.consent2.ui.adpreferences.utils.getSelectionState
import com.lorrafen.consent2.ui.base.BaseConsentViewModel
import com.lorrafen.consent2.ui.base.navigation.LinkAction
import com.lorrafen.consent2.ui.utils.resources.Placeholder
import com.lorrafen.consent2.ui.utils.resources.PlaceholderStringImpl
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.logging.Level

/**
 * The navigator goes to the base class; the string resources, the analytics logger and the consent
 * cache are used directly by the handlers below.
 */
internal class PartnersViewModel(
    navigator: AdPrefsNavigator,
    val resourceProvider: ResourceProvider,
    private val logger: AdPrefsLogger,
    private val adPrefsCache: AdPrefsCache,
) : BaseConsentViewModel<AdPrefsNavigator>(navigator) {

    /**
     * Holds only the rows whose isVisible is true, and only submitUpdate writes it.
     */
    private val _partnerList = MutableLiveData<List<BaseListItem>>()
    val iabPartnerList: LiveData<List<BaseListItem>> = _partnerList

    /**
     * Maps a shared id to every row that carries it, so a toggle can reach the whole group. Keys
     * are seeded in init with empty sets, taken from the IAB-to-AGAP id map and from the agapId of
     * ads and analytics partners, before any row exists.
     */
    private val sharedIdPartnerMap = hashMapOf<Int, Set<PartnerData>>()
    /**
     * Maps an AGAP partner id to the purpose ids of the IAB vendor mapped onto it. One selected
     * purpose is enough to make that AGAP partner eligible.
     */
    private val agapAnyPurposes = hashMapOf<Int, List<Int>>()
    /**
     * Maps an AGAP partner id to the purposes of the analytics partner that carries that agapId.
     * Here every purpose must be selected.
     */
    private val agapAllPurposes = hashMapOf<Int, List<Int>>()
    /**
     * Built once in init and never replaced. Handlers change the row objects inside it, so its
     * order fixes the on-screen order.
     */
    private val cachedPartnerList: List<BaseListItem>

    /**
     * Pending debounced search, cancelled whenever new input arrives.
     */
    private var searchJob: Job? = null

    init {
        // Init sharedId map:
        sharedIdPartnerMap.putAll(adPrefsCache.iabToAgapPartnerMap.values.associateWith { mutableSetOf() })
        sharedIdPartnerMap.putAll(adPrefsCache.adsBoolPartnerList.mapNotNull { it.agapId }
            .associateWith { mutableSetOf() })
        sharedIdPartnerMap.putAll(adPrefsCache.analyticsList.mapNotNull { it.agapId }
            .associateWith { mutableSetOf() })

        // Init Agap Purposes map:
        agapAnyPurposes.putAll(adPrefsCache.vendorList.mapNotNull { vendorData ->
            adPrefsCache.iabToAgapPartnerMap[vendorData.id]?.let { agapId ->
                agapId to vendorData.purposes.map { it.id }
            }
        })
        // A repeated agapId keeps the purposes of the last analytics entry, because putAll
        // overwrites earlier pairs.
        agapAllPurposes.putAll(adPrefsCache.analyticsList.mapNotNull {
            it.agapId?.to(it.purposes.toList())
        })

        // Evaluated once here; the rows built below keep this value until the header toggle
        // recomputes it.
        val allOtherPartnersPurposesSelected = isAllPurposesSelected(OTHER_PARTNERS_PURPOSE_IDS)

        // Both purpose maps must be filled before this point, because the visibility of AGAP rows
        // reads them while the list is built.
        cachedPartnerList = buildList {
            // Spacer row; the list ends with a matching one.
            add(GapData(R.dimen.eb_consent_dp_24))
            // Ads header:
            add(
                PartnerHeaderData(
                    getHeaderSelectionState(),
                    R.string.eb_consent_ads_pref_enable_all
                )
            )

            // IAB list:
            add(
                IabPartnerHeaderData(
                    R.string.eb_consent_ads_pref_iab_partners,
                    PlaceholderStringImpl(
                        R.string.eb_consent_ads_pref_partners_dsc,
                        Placeholder.Link(
                            R.string.eb_consent_ads_privacy_policy,
                            LinkAction.UrlAction.open_privacy_url.action
                        )
                    )
                )
            )
            // An IAB row counts as selected only when isAnyPurposeSelected holds for its purposes
            // and the cache also holds consent for the vendor id. The vendor's AGAP id from the
            // map is passed in, and it is null when the vendor is unmapped.
            val iabPartners = adPrefsCache.vendorList.map { vendorData ->
                val vendorPurposesSelected = isAnyPurposeSelected(vendorData.purposes.map { it.id })
                IabPartnerData(
                    false,
                    vendorPurposesSelected &&
                            adPrefsCache.vendorsConsent[vendorData.id],
                    adPrefsCache.iabToAgapPartnerMap[vendorData.id],
                    adPrefsCache.selectableVendorIds.contains(vendorData.id),
                    vendorPurposesSelected,
                    adPrefsCache.legIntVendorsConsent[vendorData.id],
                    vendorData,
                    adPrefsCache.purposesConsent
                ).apply {
                    // A row with a shared id joins its group, and the group is created when the
                    // key was not seeded. Rows without a shared id stay ungrouped and toggle
                    // alone.
                    sharedId?.let { sharedId ->
                        sharedIdPartnerMap.compute(sharedId) { _, oldSet ->
                            oldSet?.plus(this) ?: mutableSetOf(this)
                        }
                    }
                }
            }
            addAll(iabPartners)

            // Other partners header:
            add(
                OtherPartnerHeaderData(
                    R.string.eb_consent_ads_pref_other_partners,
                    PlaceholderStringImpl(R.string.eb_consent_ads_pref_other_partners_dsc),
                    "OtherPartnersHeader"
                )
            )

            // Ads other partners list.
            val adsPartners = adPrefsCache.adsBoolPartnerList.map { partnerData ->
                val isSelected = adPrefsCache.adsBoolPartnersConsent[partnerData.name] ?: false
                // A missing consent entry for the partner name reads as unselected. The purpose
                // flag is the shared one from above, so all other-ad rows agree on it.
                OtherPartnerData(
                    false,
                    isSelected,
                    allOtherPartnersPurposesSelected,
                    partnerData
                ).apply {
                    sharedId?.let { sharedId ->
                        sharedIdPartnerMap.compute(sharedId) { _, oldSet ->
                            oldSet?.plus(this) ?: mutableSetOf(this)
                        }
                    }
                }
            }
            addAll(adsPartners)

            // Agap header
            add(
                OtherPartnerHeaderData(
                    R.string.eb_consent_tcf_agap_title,
                    PlaceholderStringImpl(
                        R.string.eb_consent_tcf_agap_description,
                        Placeholder.Link(
                            R.string.eb_consent_tcf_agap_description_1,
                            LinkAction.UrlAction.open_agap_policy.action
                        )
                    ),
                    "AgapPartnersHeader"
                )
            )

            // Agap future partners list
            val agapSortedPartnerList =
                adPrefsCache.agapPartnerList.sortedWith(
                    compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }
                )
            // Partners are sorted case-insensitively by name, so "beta" lands between "Alpha" and
            // "Gamma". Visibility comes from isAgapPurposesSelected and selection from the cache,
            // where an absent entry means false.
            val agapList = agapSortedPartnerList.map { partner ->
                val isVisible =
                    isAgapPurposesSelected(partner.id, allOtherPartnersPurposesSelected)
                val isSelected = adPrefsCache.agapPartnerConsent[partner.id] ?: false
                AgapPartnerData(
                    false,
                    isSelected,
                    isVisible,
                    partner
                ).apply {
                    // Unlike the other row types, an AGAP row is added only to an existing group
                    // through computeIfPresent. With no matching key it stays ungrouped.
                    sharedIdPartnerMap.computeIfPresent(agapPartner.id) { _, oldSet ->
                        oldSet + this
                    }
                }
            }
            addAll(agapList)

            // Analytics partners header:
            add(
                AnalyticsPartnerHeaderData(
                    R.string.eb_consent_privacy_analytics_partners_header,
                    PlaceholderStringImpl(
                        R.string.eb_consent_privacy_analytics_partners_dsc,
                        Placeholder.Link(
                            R.string.eb_consent_privacy_analytics_partners_dsc_1,
                            LinkAction.UrlAction.open_privacy_url.action
                        )
                    ),
                    adPrefsCache.recalculateAnalyticsPendingRestart()
                )
            )

            // Analytics list:
            val analytics = adPrefsCache.analyticsList.map { partnerData ->
                AnalyticsPartnerData(
                    false,
                    adPrefsCache.analyticsConsent[partnerData] ?: false,
                    adPrefsCache.selectableAnalytics.contains(partnerData),
                    isAllPurposesSelected(partnerData.purposes),
                    adPrefsCache.analyticsLegIntConsent[partnerData] ?: false,
                    partnerData
                ).apply {
                    sharedId?.let { sharedId ->
                        sharedIdPartnerMap.compute(sharedId) { _, oldSet ->
                            oldSet?.plus(this) ?: mutableSetOf(this)
                        }
                    }
                }
            }
            addAll(analytics)

            add(GapData(R.dimen.eb_consent_dp_24))
        }

        // Publishes the initial list; cachedPartnerList must be assigned before this call.
        submitUpdate()
    }

    /**
     * Flips one row and every row that shares its id, writes each one to the cache under its own
     * consent type, then recomputes the select-all header.
     */
    fun togglePartnerSelection(toggledItem: PartnerData) {
        // The new value comes from the toggled row alone, so grouped rows that disagreed all end
        // up equal to it. For example, if the toggled row is off and a grouped row is already on,
        // both end up on.
        val state = !toggledItem.isSelected
        // A null sharedId, or one absent from the map, falls back to the toggled row alone.
        val data: Set<PartnerData> = sharedIdPartnerMap[toggledItem.sharedId] ?: setOf(toggledItem)

        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.CONFIG, "set state $state for items: ${data.map { it.name }}")
        }
        data.forEach {
            it.isSelected = state
            // The when has no else branch, so a PartnerData subtype outside these four only
            // changes its row flag.
            when (it) {
                is IabPartnerData -> adPrefsCache.setVendorConsent(it.vendorData, state)
                is OtherPartnerData -> adPrefsCache.setAdsBoolPartnerConsent(
                    it.adsPartnerData,
                    state
                )
                is AnalyticsPartnerData -> adPrefsCache.setAnalyticsConsent(
                    it.analyticsData,
                    state
                )
                is AgapPartnerData -> adPrefsCache.setAgapPartnerConsent(it.agapPartner, state)
            }
        }
        //update ads header
        val partnerHeaderData = cachedPartnerList.find { it is PartnerHeaderData } as PartnerHeaderData
        // Read back from the cache that was just written, so the header reflects the new consent.
        partnerHeaderData.isSelected = getHeaderSelectionState()

        submitUpdate()
    }

    /**
     * Returns null as soon as the ads, vendor or AGAP list gives a null selection state. Otherwise
     * the result depends on whether every other-partner purpose is selected.
     */
    private fun getHeaderSelectionState(): Boolean? {
        val allOtherPartnersPurposesSelected = isAllPurposesSelected(OTHER_PARTNERS_PURPOSE_IDS)

        // Missing consent entries count as false.
        val isAdsPartnersAllow = adPrefsCache.adsBoolPartnerList.map { partnerData ->
            adPrefsCache.adsBoolPartnersConsent[partnerData.name] ?: false
        }.getSelectionState() ?: return null

        // Only vendors the user may select are considered.
        val isVendorsAllow =
            adPrefsCache.selectableVendorIds.map { adPrefsCache.vendorsConsent[it] }
                .getSelectionState() ?: return null

        // Requires every selectable analytics partner to have consent and every leg-int one to
        // have leg-int consent. An empty collection passes, since all() on an empty collection is
        // true.
        val isAnalyticsAllow =
            (adPrefsCache.selectableAnalytics.all { data -> adPrefsCache.analyticsConsent[data] ?: false } &&
                    adPrefsCache.selectableLegIntAnalytics.all { data -> adPrefsCache.analyticsLegIntConsent[data] ?: false })

        val isAgapPartnersAllow = adPrefsCache.agapPartnerList.map { partner ->
            adPrefsCache.agapPartnerConsent[partner.id] ?: false
        }.getSelectionState() ?: return null

        // When those purposes are not all selected, only the vendor state decides. For example,
        // with vendors true and ads false, the result is true if the purposes are not all selected
        // and false if they are.
        return if (allOtherPartnersPurposesSelected) {
            isAdsPartnersAllow && isVendorsAllow && isAnalyticsAllow && isAgapPartnersAllow
        } else isVendorsAllow
    }

    /**
     * Only a true selection state counts; null and false both give false.
     */
    private fun isAllPurposesSelected(purposes: Collection<Int>): Boolean {
        return purposes
            .map { adPrefsCache.purposesConsent[it] }
            .getSelectionState() == true
    }

    /**
     * Anything but false counts, so a null selection state is treated as selected.
     */
    private fun isAnyPurposeSelected(purposes: Collection<Int>): Boolean {
        return purposes
            .map { adPrefsCache.purposesConsent[it] }
            .getSelectionState() != false
    }

    /**
     * Flips the vendor's legitimate-interest consent in the cache and on this row only.
     */
    fun toggleLegIntVendorSelection(item: IabPartnerData) {
        val newState = !item.isLegIntSelected
        adPrefsCache.setLegIntVendorConsent(item.vendorData, newState)
        item.isLegIntSelected = newState
        submitUpdate()
    }

    /**
     * Leg-int analytics consent feeds isAnalyticsAllow, so the header is recomputed after the
     * cache write.
     */
    fun toggleLegIntAnalyticsSelection(item: AnalyticsPartnerData) {
        val newState = !item.isLegIntSelected
        adPrefsCache.setAnalyticsLegIntConsent(item.analyticsData, newState)

        item.isLegIntSelected = newState

        //update global header
        val partnerHeaderData = cachedPartnerList.find { it is PartnerHeaderData } as PartnerHeaderData
        partnerHeaderData.isSelected = getHeaderSelectionState()

        submitUpdate()
    }

    /**
     * Applies select-all or deselect-all to every partner category in the cache, then copies the
     * resulting states onto the cached rows.
     */
    fun toggleHeaderSelection(headerData: PartnerHeaderData) {
        // A null or false header turns everything on; only a true header turns everything off.
        val switchState = headerData.isSelected != true
        logger.logSelectAllPartners(newValue = switchState, oldValue = headerData.isSelected)

        val allOtherPartnersPurposesSelected = isAllPurposesSelected(OTHER_PARTNERS_PURPOSE_IDS)

        //Update vendors...
        if (switchState) {
            // Switching on grants consent only to selectable vendors with a selected purpose and
            // explicitly clears all others. Switching off clears just the selectable ids.
            adPrefsCache.vendorList.forEach { vendorData ->
                val allow = (vendorData.id in adPrefsCache.selectableVendorIds) &&
                        isAnyPurposeSelected(vendorData.purposes.map { it.id })
                adPrefsCache.setVendorConsent(vendorData, allow)
            }
        } else adPrefsCache.setVendorsConsent(adPrefsCache.selectableVendorIds, switchState)

        //...other partners...
        adPrefsCache.adsBoolPartnerList.forEach { partnerData ->
            adPrefsCache.setAdsBoolPartnerConsent(
                partnerData,
                switchState && allOtherPartnersPurposesSelected
            )
        }

        // ...agap future partners...
        adPrefsCache.agapPartnerList.forEach { partner ->
            val consentState =
                switchState && isAgapPurposesSelected(partner.id, allOtherPartnersPurposesSelected)
            // An AGAP partner is granted consent only when its purposes qualify, using the same
            // check as its row visibility.
            adPrefsCache.setAgapPartnerConsent(partner, consentState)
        }

        //...and analytics.
        adPrefsCache.selectableAnalytics.forEach { data ->
            adPrefsCache.setAnalyticsConsent(
                data,
                switchState && isAllPurposesSelected(data.purposes)
            )
        }

        //Update LegInt analytics.
        if (switchState) {
            // Leg-int analytics consent is granted here only when switching on; switching off
            // leaves it unchanged.
            adPrefsCache.selectableLegIntAnalytics.forEach { data ->
                adPrefsCache.setAnalyticsLegIntConsent(data, switchState)
            }
        }

        //Update cached list
        cachedPartnerList.forEach {
            // Partner rows are refreshed from the cache so they match what was just written. The
            // header itself takes switchState directly instead of calling getHeaderSelectionState.
            when (it) {
                is PartnerHeaderData -> it.isSelected = switchState
                is IabPartnerData -> it.isSelected =
                    adPrefsCache.vendorsConsent[it.vendorData.id]
                is OtherPartnerData -> it.isSelected =
                    switchState && allOtherPartnersPurposesSelected
                is AgapPartnerData -> it.isSelected = switchState &&
                        isAgapPurposesSelected(it.agapPartner.id, allOtherPartnersPurposesSelected)
                is AnalyticsPartnerData -> {
                    // Missing analytics consent reads as false, and leg-int reads as true only for
                    // an explicit true.
                    it.isSelected = adPrefsCache.analyticsConsent[it.analyticsData] ?: false
                    it.isLegIntSelected =
                        adPrefsCache.analyticsLegIntConsent[it.analyticsData] == true
                }
            }
        }

        submitUpdate()
    }

    /**
     * Clearing isNavigatorReady before opening means repeated taps open the browser only once,
     * until the flag is set true again.
     */
    fun openPrivacyPolicy(title: String, url: String) {
        if (isNavigatorReady) {
            isNavigatorReady = false

            navigator.openBrowser(title, url)
        }
    }

    /**
     * Resolves the action string. Only URL actions navigate, with the title taken from string
     * resources; any other action is only logged, and only when logging is on.
     */
    fun actionClicked(action: String?) {
        val linkAction = LinkAction.fromAction(action)
        if (linkAction is LinkAction.UrlAction) {
            if (isNavigatorReady) {
                isNavigatorReady = false

                // Logged under "ads_vendors" before navigation, and only when the navigator is
                // ready.
                logger.logUrlClicked(linkAction.url, "ads_vendors")

                val title: String = resourceProvider.getString(linkAction.titleResId)
                navigator.openBrowser(title, linkAction.url)
            }
        } else {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(
                    Level.CONFIG,
                    "PartnersViewModel action=$action and linkAction=$linkAction should be implemented"
                )
            }
        }
    }

    /**
     * Flips the expand flag on the row object itself and republishes, so the list shows the new
     * state.
     */
    fun toggleItemExpansion(item: Expandable) {
        item.isExpanded = !item.isExpanded
        submitUpdate()
    }

    /**
     * Debounces search: each call cancels the pending job, so text typed within 300 ms of the
     * previous key filters only once.
     */
    fun onSearchInput(newText: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(300)
            // Visibility flags are rewritten on a background dispatcher. Only PartnerData rows are
            // filtered, so headers and gaps keep their flag.
            withContext(Dispatchers.Default) {
                val isEmpty = newText.isBlank()
                val allOtherPartnersPurposesSelected =
                    isAllPurposesSelected(OTHER_PARTNERS_PURPOSE_IDS)

                cachedPartnerList.forEach { partnerItem ->
                    if (partnerItem is PartnerData) {
                        // Case-insensitive substring match on the name. Blank input, including
                        // spaces only, matches every partner; AGAP rows also need their purposes.
                        partnerItem.isVisible =
                            (isEmpty || partnerItem.name.contains(newText, true)) &&
                                    (partnerItem !is AgapPartnerData || isAgapPurposesSelected(
                                        partnerItem.agapPartner.id,
                                        allOtherPartnersPurposesSelected
                                    ))
                    }
                }

            }
            // LiveData.value must be set on the main thread, hence the switch before submitUpdate.
            withContext(Dispatchers.Main) {
                submitUpdate()
            }
        }
    }

    /**
     * True when all other-partner purposes are selected, when the partner's mapped vendor passes
     * isAnyPurposeSelected, or when its mapped analytics partner passes isAllPurposesSelected. For
     * example, with the flag false and the id in neither map, the result is false.
     */
    private fun isAgapPurposesSelected(
        agapPartnerId: Int,
        allOtherPartnersPurposesSelected: Boolean
    ): Boolean {
        return allOtherPartnersPurposesSelected ||
                (agapAnyPurposes[agapPartnerId]?.let { isAnyPurposeSelected(it) } ?: false) ||
                (agapAllPurposes[agapPartnerId]?.let { isAllPurposesSelected(it) } ?: false)
    }

    private fun submitUpdate() {
        // Publishes a new filtered list each time. Hidden rows keep their state in
        // cachedPartnerList and reappear once they are visible again.
        _partnerList.value = cachedPartnerList.filter { it.isVisible }
    }
}
