/*
 * Holds an editable working copy of GDPR (TCF vendor list), ad-partner, AGAP and analytics consent
 * for the ad-preferences screens, seeded from stored state by init(). init() must run before any
 * getter or setter, since most fields are lateinit; it also takes snapshots that
 * selectionWasChanged() and tcfConsentWasChanged() later compare against. The setters record
 * single user choices and raise lock flags, and recalculateVendorValues() then derives vendor,
 * partner, AGAP and analytics values from the purpose bits, keeping locked user choices. The
 * get*State and get*StateInfo methods fold the working values back into result objects, while the
 * Firebase restart flags live in ColdLaunchInfoHolder and so outlast this instance.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import com.lorrafen.consent2.agreement.agap.AgapConsentState
import com.lorrafen.consent2.agreement.agap.AgapConsentStateInfo
import com.lorrafen.consent2.agreement.agap.list.AgapPartner
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentStateInfo
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsBoolPartnerData
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsIabPartnerData
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData.FIREBASE
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.availableAnalyticsIds
import com.lorrafen.consent2.agreement.gdpr.analyticslist.availableLegIntAnalyticsIds
import com.lorrafen.consent2.agreement.gdpr.vendorlist.AVAILABLE_LEG_INT_PURPOSE_IDS
import com.lorrafen.consent2.agreement.gdpr.vendorlist.AVAILABLE_PURPOSE_IDS
import com.lorrafen.consent2.agreement.gdpr.vendorlist.OTHER_PARTNERS_PURPOSE_IDS
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfo
import com.lorrafen.consent2.agreement.gdpr.vendorlist.availableLegIntVendorIds
import com.lorrafen.consent2.agreement.gdpr.vendorlist.maxPurposeId
import com.lorrafen.consent2.agreement.gdpr.vendorlist.maxVendorId
import com.lorrafen.consent2.agreement.gdpr.vendorlist.requiredVendorIds
import com.lorrafen.consent2.agreement.gdpr.vendorlist.selectableVendorIds
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentStateInfo
import com.lorrafen.consent2.ui.adpreferences.utils.getSelectionState
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import com.lorrafen.consent2.utils.EasyBitSetImpl
import com.lorrafen.consent2.utils.MutableEasyBitSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdPrefsCacheImpl : AdPrefsCache {
    /**
     * Fixed purpose id sets; getGdprConsentState() only inspects these ids, so bits set for other
     * purpose ids never affect the ACCEPTED/REJECTED/PARTIAL outcome.
     */
    override val selectablePurposesIds: Set<Int> = AVAILABLE_PURPOSE_IDS
    override val selectableLegIntPurposesIds: Set<Int> = AVAILABLE_LEG_INT_PURPOSE_IDS

    /**
     * indicates if cache is initialized or not.
     */
    override var isInitialized: Boolean = false

    /**
     * Snapshots taken at the end of init(), after any default values, and used only for change
     * detection; null means init() has not run or clear() reset them.
     */
    private var initialGdprConsentStateInfo: GdprConsentStateInfo? = null
    private var initialAnalyticsConsent: Map<AnalyticsData, Boolean>? = null
    private var initialAgapConsentStateInfo: AgapConsentStateInfo? = null

    override lateinit var purposesConsent: MutableEasyBitSet
    override lateinit var legIntPurposesConsent: MutableEasyBitSet
    override lateinit var iabToAgapPartnerMap: Map<Int, Int>

    /**
     * Raised by the vendor setters; while true, recalculateVendorValues() leaves vendor and
     * leg-int vendor bits as the user set them and only refreshes mapped AGAP partners.
     */
    private var lockVendorsConsent: Boolean = false
    override lateinit var selectableVendorIds: Set<Int>
    private lateinit var requiredVendorIds: Set<Int>
    override lateinit var vendorsConsent: MutableEasyBitSet
    override lateinit var selectableLegIntVendorIds: Set<Int>
    override lateinit var legIntVendorsConsent: MutableEasyBitSet

    override lateinit var adsBoolPartnerList: List<AdsBoolPartnerData>
    override lateinit var adsBoolPartnersConsent: LockableBoolPartnersConsent<String, AdsBoolPartnerData>

    override lateinit var agapPartnerList: List<AgapPartner>
    override lateinit var agapPartnerConsent: LockableBoolPartnersConsent<Int, AgapPartner>

    /**
     * Raised by the analytics setters; selects the locked branch of recalculateVendorValues(),
     * which keeps the user's choice from the locked maps instead of deriving it from purposes
     * alone.
     */
    private var lockAnalyticsConsent: Boolean = false
    override lateinit var analyticsList: List<AnalyticsData>
    override lateinit var selectableAnalytics: Set<AnalyticsData>
    /**
     * The locked maps hold the user's raw analytics choices, while analyticsConsent and
     * analyticsLegIntConsent hold the effective values after purpose gating; the two pairs diverge
     * only in locked mode.
     */
    private lateinit var lockedAnalyticsConsent: MutableMap<AnalyticsData, Boolean>
    override lateinit var analyticsConsent: MutableMap<AnalyticsData, Boolean>
    override lateinit var selectableLegIntAnalytics: Set<AnalyticsData>
    private lateinit var lockedAnalyticsLegIntConsent: MutableMap<AnalyticsData, Boolean>
    override lateinit var analyticsLegIntConsent: MutableMap<AnalyticsData, Boolean>

    /**
     * Stays -1 until init() copies the vendor list version, and clear() restores it.
     */
    private var vendorListVersion: Int = -1
    override var vendorListData: VendorListData? = null
    override lateinit var vendorList: List<VendorData>

    /**
     * flag indicating if app needs to be restarted to apply analytics consent change.
     */
    override var pendingRestart: Boolean
        get() = ColdLaunchInfoHolder.pendingRestart
        set(value) {
            // Stored in ColdLaunchInfoHolder rather than a field, so the flag survives clear() and
            // new cache instances.
            ColdLaunchInfoHolder.pendingRestart = value
        }

    override val gdprConsentStateInfo: GdprConsentStateInfo get() {
        // Uses the vendor list's specification version as specificationVersion, falling back to 3
        // when vendorListData is null, as it is after clear().
        val ids = vendorListData?.specificationVersion ?: 3
        return GdprConsentStateInfo(
            vendorListStateInfo = VendorListStateInfo(
                specificationVersion = ids,
                version = vendorListVersion,
                purposes = purposesConsent,
                legIntPurposes = legIntPurposesConsent,
                vendors = vendorsConsent,
                legIntVendors = legIntVendorsConsent
            ),
            adsPartnerListStateInfo = AdsPartnerListStateInfo(
                boolPartnersConsent = adsBoolPartnersConsent
            )
        )
    }

    override val agapConsentStateInfo: AgapConsentStateInfo get() {
        return AgapConsentStateInfo(agapPartnerConsent, 1)
    }

    /**
     * Each helper call maps to ACCEPTED, REJECTED or PARTIAL through its true, false or null
     * result. Example: all selectable purposes on and all leg-int purposes off gives [true, false]
     * for the final call, and that result decides; a null from either earlier call returns PARTIAL
     * at once.
     */
    override val gdprConsentState: GdprConsentState get() {
        val allPurposesValue = (
            selectablePurposesIds.map { purposesConsent.get(it) }
        ).getSelectionState() ?: return GdprConsentState.PARTIAL
        val allLegIntPurposesValue = (
            selectableLegIntPurposesIds.map { legIntPurposesConsent.get(it) }
        ).getSelectionState() ?: return GdprConsentState.PARTIAL
        val allPurposesEnabled = (
            listOf(allPurposesValue, allLegIntPurposesValue)
        ).getSelectionState()
        return when (allPurposesEnabled) {
            true -> GdprConsentState.ACCEPTED
            false -> GdprConsentState.REJECTED
            null -> GdprConsentState.PARTIAL
        }
    }

    override val agapConsentState: AgapConsentState get() {
        // Partners missing from agapPartnerConsent count as not consented.
        return when (agapPartnerList.map { agapPartnerConsent[it.id] ?: false }.getSelectionState()) {
            true -> AgapConsentState.ACCEPTED
            false -> AgapConsentState.REJECTED
            null -> AgapConsentState.PARTIAL
        }
    }

    /**
     * Unlike the GDPR variant, leg-int is reduced with all(): only selectable leg-int entries
     * present in the map are checked, so an empty filtered map counts as fully enabled.
     */
    override val privacyConsentState: EPrivacyConsentState get() {
        val allPurposesValue = (
            selectableAnalytics.map { analyticsConsent[it] ?: false }
        ).getSelectionState() ?: return EPrivacyConsentState.PARTIAL
        val allLegIntPurposesEnabled = analyticsLegIntConsent
            .filterKeys { selectableLegIntAnalytics.contains(it) }
            .values
            .all { it }
        val allPartnersEnabled = (
            listOf(allPurposesValue, allLegIntPurposesEnabled)
        ).getSelectionState()
        return when (allPartnersEnabled) {
            true -> EPrivacyConsentState.ACCEPTED
            false -> EPrivacyConsentState.REJECTED
            null -> EPrivacyConsentState.PARTIAL
        }
    }

    override val privacyConsentStateInfo: EPrivacyConsentStateInfo get() {
        return EPrivacyConsentStateInfo(
            analyticsListStateInfo = AnalyticsListStateInfo(
                purposesConsent = analyticsConsent,
                legIntConsent = analyticsLegIntConsent
            )
        )
    }

    /**
     *
     * This method is relatively heavy.
     * Runs on the default dispatcher
     */
    override suspend fun init(
        resourceProvider: ResourceProvider,
        vendorListData: VendorListData,
        adsBoolPartnerList: List<AdsBoolPartnerData>,
        adsIabPartnerList: List<AdsIabPartnerData>,
        agapPartnerList: List<AgapPartner>,
        analyticsList: List<AnalyticsData>,
        gdprConsentStateInfo: GdprConsentStateInfo,
        privacyConsentStateInfo: EPrivacyConsentStateInfo,
        agapConsentInfo: AgapConsentStateInfo,
        setDefaultValues: Boolean
    ) {
        // isInitialized is set last inside this block, so it becomes true only after every
        // lateinit field has been assigned.
        withContext(Dispatchers.Default) {
            // Keeps only IAB partners with an AGAP id, so the !! cannot fail. Example: vendorId 5
            // with agapId 12 becomes 5 -> 12; if two entries share a vendorId, associate keeps the
            // last one.
            iabToAgapPartnerMap = adsIabPartnerList
                .filter { it.agapId != null }
                .associate { it.vendorId to it.agapId!! }
            // Each consent bit set is taken through deepCopy() of the stored state when present,
            // otherwise a new EasyBitSetImpl is built from the highest purpose or vendor id.
            val maxPurposeId = vendorListData.purposes.maxPurposeId()
            //purposes
            purposesConsent = gdprConsentStateInfo
                .vendorListStateInfo
                ?.purposes
                ?.deepCopy()
                ?: EasyBitSetImpl(maxPurposeId)

            legIntPurposesConsent = gdprConsentStateInfo
                .vendorListStateInfo
                ?.legIntPurposes
                ?.deepCopy()
                ?: EasyBitSetImpl(maxPurposeId)

            this@AdPrefsCacheImpl.vendorListData = vendorListData
            vendorListVersion = vendorListData.version
            // Vendors are ordered by name ignoring case for display; vendorList is also the
            // iteration order of recalculateVendorValues().
            this@AdPrefsCacheImpl.vendorList = vendorListData.vendors
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }) //sort vendors

            val maxVendorId = vendorListData.vendors.maxVendorId()
            // Selectable and required vendor ids drive the unlocked vendor rule: required vendors
            // end up consented even when no purpose is on.
            selectableVendorIds = vendorListData.vendors.selectableVendorIds() //prepare available vendors
            requiredVendorIds = vendorListData.vendors.requiredVendorIds()

            //vendors
            vendorsConsent = gdprConsentStateInfo
                .vendorListStateInfo
                ?.vendors
                ?.deepCopy()
                ?: EasyBitSetImpl(maxVendorId)

            selectableLegIntVendorIds = vendorListData.vendors.availableLegIntVendorIds()

            //leg int vendors
            legIntVendorsConsent = gdprConsentStateInfo
                .vendorListStateInfo
                ?.legIntVendors
                ?.deepCopy()
                ?: EasyBitSetImpl(maxVendorId)

            //ads_list
            this@AdPrefsCacheImpl.adsBoolPartnerList = adsBoolPartnerList
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) {
                    // Ads partners are ordered by their resolved title string, so the order
                    // depends on the current locale's resources.
                    resourceProvider.getString(it.titleResId) })
            // Stored partner consent is copied with toMutableMap(), so later edits do not write
            // into the caller's map.
            adsBoolPartnersConsent = LockableBoolPartnersConsent(
                gdprConsentStateInfo
                    .adsPartnerListStateInfo
                    ?.boolPartnersConsent
                    ?.toMutableMap()
                    ?: mutableMapOf()
            )

            //agap
            this@AdPrefsCacheImpl.agapPartnerList = agapPartnerList
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
            this@AdPrefsCacheImpl.agapPartnerConsent = LockableBoolPartnersConsent(
                agapConsentInfo
                    .agapPartnersConsent
                    .toMutableMap()
            )

            //analytics
            this@AdPrefsCacheImpl.analyticsList = analyticsList
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
            selectableAnalytics = analyticsList.availableAnalyticsIds()

            //analytics consent
            lockedAnalyticsConsent = privacyConsentStateInfo
                .analyticsListStateInfo
                .purposesConsent
                .toMutableMap()

            // analyticsConsent starts as a separate copy of the locked map, so later gating can
            // change the effective value without losing the user's choice.
            analyticsConsent = HashMap(lockedAnalyticsConsent)

            //analytics leg int consent
            selectableLegIntAnalytics = analyticsList.availableLegIntAnalyticsIds()
            lockedAnalyticsLegIntConsent = privacyConsentStateInfo
                .analyticsListStateInfo
                .legIntConsent
                .toMutableMap()

            analyticsLegIntConsent = HashMap(lockedAnalyticsLegIntConsent)

            // Defaults turn on every selectable leg-int vendor, leg-int purpose and leg-int
            // analytics entry, then derive the rest from purposes; this runs before the snapshots
            // below, so defaults alone never count as a user change.
            if (setDefaultValues) {
                // manually select all leg int
                selectableLegIntVendorIds.forEach { legIntVendorsConsent.set(it, true) }
                AVAILABLE_LEG_INT_PURPOSE_IDS.forEach { legIntPurposesConsent.set(it, true) }
                selectableLegIntAnalytics.forEach { analyticsLegIntConsent[it] = true }

                recalculateVendorValues()
            }

            //save initial tcf state
            initialGdprConsentStateInfo = this@AdPrefsCacheImpl.gdprConsentStateInfo.deepCopy()

            //than save analytics and agap states
            initialAnalyticsConsent = analyticsConsent.toMap()
            initialAgapConsentStateInfo = agapConsentStateInfo.deepCopy()

            //ColdLaunchInfoHolder is a static object, it keeps its state between AdPrefs usages
            recalculateAnalyticsPendingRestart()

            isInitialized = true
        }
    }

    /**
     * Set consent for specific vendor
     * */
    override fun setVendorConsent(vendor: VendorData, value: Boolean) {
        // Setting the lock stops a later recalculateVendorValues() from overwriting this choice,
        // unless it is called with ignoreUserChoice.
        vendorsConsent.set(vendor.id, value)
        lockVendorsConsent = true
    }

    /**
     * Set value to multiple vendors
     * */
    override fun setVendorsConsent(vendorIds: Set<Int>, value: Boolean) {
        vendorIds.forEach { vendorsConsent.set(it, value) }
        lockVendorsConsent = true
    }

    /**
     * Set leg int consent for specific vendor
     * */
    override fun setLegIntVendorConsent(vendor: VendorData, value: Boolean) {
        legIntVendorsConsent.set(vendor.id, value)
        lockVendorsConsent = true
    }

    /**
     * Set consent for specific ads partner
     * */
    override fun setAdsBoolPartnerConsent(adsBoolPartner: AdsBoolPartnerData, value: Boolean) {
        // No cache-level lock flag is touched; the choice goes through
        // LockableBoolPartnersConsent.setUserSelectedConsent, keyed by partner name.
        adsBoolPartnersConsent.setUserSelectedConsent(adsBoolPartner.name, value)
    }

    /**
     * Set consent for specific analytics
     * */
    override fun setAnalyticsConsent(analytics: AnalyticsData, value: Boolean) {
        // Writing both maps keeps the choice after locked recalculation: the effective value is
        // recomputed from lockedAnalyticsConsent, so it comes back when a purpose is turned off
        // and on again.
        lockedAnalyticsConsent[analytics] = value
        analyticsConsent[analytics] = value
        lockAnalyticsConsent = true
    }

    /**
     * Set leg int consent for specific analytics
     * */
    override fun setAnalyticsLegIntConsent(analytics: AnalyticsData, value: Boolean) {
        lockedAnalyticsLegIntConsent[analytics] = value
        analyticsLegIntConsent[analytics] = value
        lockAnalyticsConsent = true
    }

    /**
     * Set consent for specific agap partner
     * */
    override fun setAgapPartnerConsent(partner: AgapPartner, value: Boolean) {
        // Keyed by partner id, matching the id lookup in getAgapConsentState().
        agapPartnerConsent.setUserSelectedConsent(partner.id, value)
    }

    /**
     * Derives dependent consent from the purpose bits; ignoreUserChoice clears both lock flags
     * first, so everything is recomputed, and is also passed to the partner consents.
     */
    override fun recalculateVendorValues(ignoreUserChoice: Boolean) {
        if (ignoreUserChoice) {
            lockVendorsConsent = false
            lockAnalyticsConsent = false
        }
        // True only when every OTHER_PARTNERS_PURPOSE_IDS bit is set (and trivially true if that
        // set were empty); it drives both ads bool and AGAP partners.
        val otherPartnersEnabled = OTHER_PARTNERS_PURPOSE_IDS.all { purposesConsent.get(it) }
        adsBoolPartnersConsent.recalculateConsent(
            boolPartnerList = adsBoolPartnerList,
            getIdFunction = AdsBoolPartnerData::name,
            allPurposesEnabled = otherPartnersEnabled,
            ignoreUserChoice = ignoreUserChoice
        )
        agapPartnerConsent.recalculateConsent(
            boolPartnerList = agapPartnerList,
            getIdFunction = AgapPartner::id,
            allPurposesEnabled = otherPartnersEnabled,
            ignoreUserChoice = ignoreUserChoice
        )


        when (lockAnalyticsConsent) {
            // An entry is allowed only if selectable and every one of its purposes is on (all() is
            // true for an empty purpose list). Example: purposes {1, 7} with bit 7 off gives false
            // in both maps and for its AGAP partner.
            false -> analyticsList.forEach { includedAnalytics ->
                val analyticsAllowed = selectableAnalytics.contains(includedAnalytics) && includedAnalytics.purposes.all {
                    purposesConsent.get(it)
                }
                lockedAnalyticsConsent[includedAnalytics] = analyticsAllowed
                analyticsConsent[includedAnalytics] = analyticsAllowed
                includedAnalytics.agapId?.let {
                    agapPartnerConsent.setConsentNoLock(it, analyticsAllowed)
                }
                // Leg-int is only ever switched on here, never off, so a leg-int entry set earlier
                // stays set in the unlocked path.
                if (selectableLegIntAnalytics.contains(includedAnalytics) &&
                    includedAnalytics.legIntPurposes.all { purposesConsent.get(it) }
                ) {
                    // manually select all leg int
                    lockedAnalyticsLegIntConsent[includedAnalytics] = true
                    analyticsLegIntConsent[includedAnalytics] = true
                }
            }
            //analytics consent is locked: keep the user's choice where purposes allow it
            true -> analyticsList.forEach { includedAnalytics ->
                val analyticsAllowed = selectableAnalytics.contains(includedAnalytics) &&
                        includedAnalytics.purposes.all { purposesConsent.get(it) } &&
                        lockedAnalyticsConsent[includedAnalytics] == true
                // lockedAnalyticsConsent is left untouched, so the stored user choice is still
                // there if the purpose bits allow it again. Example: user chose true, a purpose
                // goes off, effective becomes false; the purpose comes back, effective becomes
                // true.
                analyticsConsent[includedAnalytics] = analyticsAllowed
                includedAnalytics.agapId?.let {
                    agapPartnerConsent.setConsentNoLock(it, analyticsAllowed)
                }
                // Unlike the unlocked branch, leg-int can turn off here: it needs selectability,
                // every leg-int purpose on and a stored true choice.
                val legIntAnalyticsAllowed = selectableLegIntAnalytics.contains(includedAnalytics) &&
                        includedAnalytics.legIntPurposes.all { purposesConsent.get(it) } &&
                        lockedAnalyticsLegIntConsent[includedAnalytics] == true
                analyticsLegIntConsent[includedAnalytics] = legIntAnalyticsAllowed
            }
        }

        when (lockVendorsConsent) {
            false -> {
                vendorList.forEach {
                    // Vendors need any one of their purposes (not all), while required vendors
                    // pass regardless. Example: selectable vendor with purposes {1, 3} and only
                    // bit 3 set is allowed; a non-selectable required vendor is allowed with all
                    // bits off.
                    val vendorAllowed = (selectableVendorIds.contains(it.id)
                            && it.purposes.any { p -> purposesConsent.get(p.id) }
                          ) || requiredVendorIds.contains(it.id)
                    vendorsConsent.set(it.id, vendorAllowed)
                    // Only vendors listed in iabToAgapPartnerMap push their result to an AGAP
                    // partner, written with setConsentNoLock.
                    iabToAgapPartnerMap[it.id]?.let { agapId ->
                        agapPartnerConsent.setConsentNoLock(agapId, vendorAllowed)
                    }

                    // Leg-int for a vendor comes from the leg-int purpose bits of either its
                    // leg-int or its flexible purposes; any single set bit is enough.
                    val legIntAllowed = it.legIntPurposes.any { lpId -> legIntPurposesConsent.get(lpId.id) } ||
                            it.flexiblePurposes.any { fpId -> legIntPurposesConsent.get(fpId.id) }
                    legIntVendorsConsent.set(it.id, legIntAllowed)
                }
            }
            //vendor consent is locked: only agap partners mapped to iab vendors are updated
            true -> {
                vendorList
                    .filter { iabToAgapPartnerMap.contains(it.id) }
                    .forEach {
                        // Vendor bits are not written in this branch; only the AGAP partner
                        // receives the derived value, OR-ed with the required flag.
                        val vendorAllowed = selectableVendorIds.contains(it.id) && it.purposes.any { p ->
                            purposesConsent.get(p.id)
                        }
                        val vendorShouldBeAlwaysEnabled = requiredVendorIds.contains(it.id)
                        iabToAgapPartnerMap[it.id]?.let { agapId ->
                            agapPartnerConsent.setConsentNoLock(agapId, vendorAllowed || vendorShouldBeAlwaysEnabled)
                        }
                    }
            }
        }
    }

    /**
     * Returns false before init(); otherwise the TCF state is compared first, then analytics and
     * AGAP state against the init() snapshots.
     */
    override fun selectionWasChanged(): Boolean {
        if (isInitialized.not()) return false

        val tcfConsentWasChanged = initialGdprConsentStateInfo != gdprConsentStateInfo
        if (tcfConsentWasChanged) return true

        if (initialAnalyticsConsent == null ||
            initialAnalyticsConsent != analyticsConsent ||
            initialAgapConsentStateInfo != agapConsentStateInfo) return true

        return false
    }

    /**
     * Narrower than selectionWasChanged(): only the vendor list and ads partner state inside
     * GdprConsentStateInfo are compared.
     */
    override fun tcfConsentWasChanged(): Boolean {
        return isInitialized && initialGdprConsentStateInfo != gdprConsentStateInfo
    }

    /**
     * flag indicating if app needs to be restarted to apply analytics consent change.
     * Uses user selectedConsent to calculate it
     */
    override fun recalculateAnalyticsPendingRestart(): Boolean {
        // firebaseHadConsent is sticky: it is only ever OR-ed, so once true it stays true for as
        // long as ColdLaunchInfoHolder keeps it. Example: Firebase consented at init, user turns
        // it off, restart is needed; turning it back on clears pendingRestart.
        val firebaseHadConsent = ColdLaunchInfoHolder.firebaseHadConsent
            || initialAnalyticsConsent?.get(FIREBASE) == true
        ColdLaunchInfoHolder.firebaseHadConsent = firebaseHadConsent
        // A missing FIREBASE entry counts as not granted.
        val firebaseUserConsentNotGranted = analyticsConsent[FIREBASE] != true
        val restartNeeded = ColdLaunchInfoHolder.firebaseHadConsent && firebaseUserConsentNotGranted
        pendingRestart = restartNeeded
        return restartNeeded
    }

    /**
     * Also updates the sticky firebaseHadConsent. Example: consent held in an earlier use, initial
     * value false and current entry missing gives false != null, so true is returned; initial
     * false and current false gives false.
     */
    override fun firebaseWasDisabled(): Boolean {
        val initiallyFirebaseAllowed = initialAnalyticsConsent?.get(FIREBASE) ?: false
        val nowAllowed = analyticsConsent[FIREBASE]

        ColdLaunchInfoHolder.firebaseHadConsent = ColdLaunchInfoHolder.firebaseHadConsent || initiallyFirebaseAllowed
        return ColdLaunchInfoHolder.firebaseHadConsent && nowAllowed != true && initiallyFirebaseAllowed != nowAllowed
    }

    /**
     * Replaces lateinit fields with empty values rather than leaving them unset, so getters after
     * clear() do not throw; the two partner consents are cleared in place, which needs init() to
     * have assigned them at least once.
     */
    override fun clear() {
        // Cleared first, so selectionWasChanged() and tcfConsentWasChanged() return false from
        // here on.
        isInitialized = false
        //initial consent state info
        initialGdprConsentStateInfo = null
        initialAnalyticsConsent = null
        //vendor list
        purposesConsent = EasyBitSetImpl()
        legIntPurposesConsent = EasyBitSetImpl()
        lockVendorsConsent = false
        selectableVendorIds = emptySet()
        vendorsConsent = EasyBitSetImpl()
        selectableLegIntVendorIds = emptySet()
        legIntVendorsConsent = EasyBitSetImpl()
        //ads bool partners
        adsBoolPartnerList = emptyList()
        adsBoolPartnersConsent.clear()
        //agap partners
        agapPartnerList = emptyList()
        agapPartnerConsent.clear()
        //analytics
        lockAnalyticsConsent = false
        analyticsList = emptyList()
        selectableAnalytics = emptySet()
        lockedAnalyticsConsent = mutableMapOf()
        analyticsConsent = mutableMapOf()
        selectableLegIntAnalytics = emptySet()
        lockedAnalyticsLegIntConsent = mutableMapOf()
        analyticsLegIntConsent = mutableMapOf()
        //vendor list
        vendorListVersion = -1
        vendorListData = null
        vendorList = emptyList()
    }
}
