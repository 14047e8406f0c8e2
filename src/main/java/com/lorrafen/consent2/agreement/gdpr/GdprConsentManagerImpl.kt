/*
 * GDPR consent manager. The state lives in the settings through BaseConsentManagerImpl; the
 * selection is stored as bit sets, from which the IAB partners' consent and the
 * IABTCF_PurposeConsents value are derived on each set. The TCF and GPP strings come from the
 * consent server through processConsentStrings. GDPR applies in the EU, not in California, and
 * elsewhere when limit ad tracking is on.
 */
package com.lorrafen.consent2.agreement.gdpr

import com.lorrafen.consent2.agreement.BaseConsentManagerImpl
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListProvider
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfoHelper
import com.lorrafen.consent2.agreement.gdpr.iab.GdprIabPartnerConsentUtils
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListProvider
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListSettings
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfo
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfoHelper
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.lat.LatProvider
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.consent2.toGdprApplies
import com.lorrafen.consent2.utils.toTcfString
import com.lorrafen.utils.CalendarProvider
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.atomic.AtomicInteger

/**
 * The state and its change signal come from BaseConsentManagerImpl. This class adds the selection
 * storage around them. Selection fields are always written before state is assigned, so anyone
 * reacting to the change reads a selection that matches it.
 */
internal class GdprConsentManagerImpl(
    private val settings: GdprConsentSettings,
    vendorListSettings: VendorListSettings,
    calendarProvider: CalendarProvider,
    private val appliesProvider: AppliesProvider,
    private val latProvider: LatProvider,
    override val vendorListProvider: VendorListProvider,
    override val adsPartnerListProvider: AdsPartnerListProvider,
    private val adsPartnerListStateInfoHelper: AdsPartnerListStateInfoHelper,
    private val vendorListStateInfoHelper: VendorListStateInfoHelper,
) : GdprConsentManager, BaseConsentManagerImpl<GdprConsentState>(settings, calendarProvider) {

    /**
     * Set by notifyConsentModifyAction and used up by the next state change.
     */
    @Volatile
    private var isModifiedByUser = false

    /**
     * Advanced on each set and clear, so a vendor list result for an older selection is not applied.
     */
    private val selectionVersion = AtomicInteger()

    /**
     * When toGdprApplies gives null, the answer falls back to whether limit ad tracking is on.
     */
    override val applies: Boolean
        get() = toGdprApplies(appliesProvider.region) ?: latProvider.isLatEnabled()

    override val tcfString: String
        get() = settings.iabTcfString.get()

    override val gppString: String
        get() = settings.iabGppString.get()

    override val gppSid: String
        get() = settings.iabGppSID

    override val boolPartnersConsent: Map<String, Boolean>
        get() = settings.boolPartnerConsent.get()

    override val iabPartnersConsent: Map<String, Boolean>
        get() = settings.iabPartnerConsent.get()

    /**
     * A stored selection is detected by purposesConsent alone. The other five fields are read
     * without their own check, which relies on set writing all six together.
     */
    override val vendorListStateInfo: VendorListStateInfo?
        get() = if (settings.purposesConsent.isSet()) {
            VendorListStateInfo(
                specificationVersion = settings.selectionSpecificationVersion.get(),
                version = settings.selectionVendorListVersion.get(),
                purposes = settings.purposesConsent.get(),
                legIntPurposes = settings.legIntPurposesConsent.get(),
                vendors = settings.vendorsConsent.get(),
                legIntVendors = settings.legIntVendorsConsent.get()
            )
        } else {
            null
        }

    /**
     * Null means no bool partner consent is stored. This differs from an empty map, which set can
     * store.
     */
    override val adsPartnerListStateInfo: AdsPartnerListStateInfo?
        get() = if (settings.boolPartnerConsent.isSet()) {
            AdsPartnerListStateInfo(settings.boolPartnerConsent.get())
        } else {
            null
        }

    override val consentStateInfo: GdprConsentStateInfo
        get() = GdprConsentStateInfo(vendorListStateInfo, adsPartnerListStateInfo)

    /**
     * fromCallable defers both reads to subscription time, so a subscriber gets the state and info
     * as they are when it subscribes.
     */
    override val actualConsentStateInfoSingle: Single<Pair<GdprConsentState, GdprConsentStateInfo>>
        get() = Single.fromCallable { state to consentStateInfo }

    override fun set(
        state: GdprConsentState,
        vendorListData: VendorListData?,
        vendorListStateInfo: VendorListStateInfo?,
        adsPartnerListStateInfo: AdsPartnerListStateInfo?
    ) {
        // Bumped first, so a pending acceptAll vendor list callback captured before this call sees
        // a different version and drops its result.
        selectionVersion.incrementAndGet()
        if (vendorListStateInfo != null) {
            settings.selectionSpecificationVersion.set(vendorListStateInfo.specificationVersion)
            settings.selectionVendorListVersion.set(vendorListStateInfo.version)
            settings.purposesConsent.set(vendorListStateInfo.purposes)
            settings.legIntPurposesConsent.set(vendorListStateInfo.legIntPurposes)
            settings.vendorsConsent.set(vendorListStateInfo.vendors)
            settings.legIntVendorsConsent.set(vendorListStateInfo.legIntVendors)
            // Derives the IABTCF_PurposeConsents value from the purpose bit set.
            settings.iabPurposeConsents.set(vendorListStateInfo.purposes.toTcfString())
            // The IAB partners' consent can only be worked out against the list the selection was
            // made on. Without it, iabPartnerConsent keeps whatever is stored.
            if (vendorListData != null) {
                settings.iabPartnerConsent.set(
                    GdprIabPartnerConsentUtils.create(
                        adsPartnerListProvider.getIabPartnerList(),
                        vendorListData,
                        vendorListStateInfo
                    )
                )
            }
        } else {
            // A null selection also deletes the two values derived from it, so vendorListStateInfo
            // reads null afterwards.
            deleteVendorListStateInfo()
        }
        if (adsPartnerListStateInfo != null) {
            settings.boolPartnerConsent.set(adsPartnerListStateInfo.boolPartnersConsent)
        } else {
            // A null partner info removes the bool consent, so adsPartnerListStateInfo reads null
            // afterwards.
            settings.boolPartnerConsent.delete()
        }
        // Assigned last, after every selection write above, so the state change is stored after
        // the selection.
        this.state = state
    }

    override fun acceptAll() {
        // ACCEPTED is stored at once, so the end of the flow that follows, and the state info
        // migration it starts, see it. The selection follows with the vendor list; without one,
        // the state info migrator completes it once a vendor list is available.
        val adsPartnerListStateInfo = adsPartnerListStateInfoHelper.createAcceptAllInfo(adsPartnerListProvider.getBoolPartnerList())
        set(GdprConsentState.ACCEPTED, null, null, adsPartnerListStateInfo)
        // Captured after the synchronous set above has bumped the version. Only a later set or
        // clear makes the callback drop its result.
        val selection = selectionVersion.get()
        // If this fails, the ACCEPTED state and bool partner consent from the first set remain,
        // with no vendor selection stored.
        vendorListProvider.getVendorList(ignoreRegion = true, useEmbeddedOnError = true)
            .subscribeBy(
                onSuccess = onSuccess@{ vendorListData ->
                    if (selectionVersion.get() != selection) return@onSuccess
                    set(
                        GdprConsentState.ACCEPTED,
                        vendorListData,
                        vendorListStateInfoHelper.createAcceptAllInfo(vendorListData),
                        adsPartnerListStateInfo
                    )
                },
                onError = { e ->
                    ConsentLog.w { "[GdprConsentManager] accept all without vendor list: ${e.message}" }
                }
            )
    }

    override fun clear() {
        // Bumped so that an acceptAll still waiting for its vendor list does not store an ACCEPTED
        // selection after this clear.
        selectionVersion.incrementAndGet()
        deleteVendorListStateInfo()
        settings.boolPartnerConsent.delete()
        // Also removes the TCF and GPP strings the server sent, so tcfString, gppString and gppSid
        // read as they did before the first server response.
        settings.clearIabValues()
        // UNKNOWN is assigned after all deletions, so the change follows them.
        state = GdprConsentState.UNKNOWN
    }

    override fun notifyConsentModifyAction() {
        isModifiedByUser = true
    }

    override fun shouldTriggerLastModifiedDateUpdate(): Boolean {
        // Read and reset in one step. After one notifyConsentModifyAction only the next call
        // returns true. For example notify, set, set reports true for the first set only.
        return isModifiedByUser.also { isModifiedByUser = false }
    }

    override fun processConsentStrings(consentStrings: Map<String, Any?>, onError: (Throwable) -> Unit) {
        // A failure in putIabValues, such as an unsupported value type, goes to onError instead of
        // throwing. None of the batch is applied, because the editor is never applied.
        runCatching { settings.putIabValues(consentStrings) }
            .onFailure(onError)
        // Called even when storing the strings failed.
        onStateChanged()
    }

    override suspend fun getIabPartnersCount(): Int = vendorListProvider.getVendorsCount()

    /**
     * Counts the bool partners only. IAB partners are counted from the vendor list in
     * getIabPartnersCount.
     */
    override suspend fun getBoolPartnersCount(): Int = adsPartnerListProvider.getBoolPartnerList().size

    /**
     * Deletes the six selection fields together with the two values set derives from them, so no
     * derived value outlives its selection.
     */
    private fun deleteVendorListStateInfo() {
        settings.selectionSpecificationVersion.delete()
        settings.selectionVendorListVersion.delete()
        settings.purposesConsent.delete()
        settings.legIntPurposesConsent.delete()
        settings.vendorsConsent.delete()
        settings.legIntVendorsConsent.delete()
        settings.iabPartnerConsent.delete()
        settings.iabPurposeConsents.delete()
    }
}
