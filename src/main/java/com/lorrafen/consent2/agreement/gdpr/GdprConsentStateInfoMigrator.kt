/*
 * Keeps the stored GDPR and ePrivacy consent records in step with the vendor, ads partner and
 * analytics lists when those lists change. Everything is wired in the constructor: each source
 * stream is subscribed to once on the given scheduler, and its result goes to one private handler.
 * Each handler reads the managers' current state, builds new state info through the matching
 * helper and writes it back. The class keeps no mutable state of its own, so every decision uses
 * whatever gdprManager, agapManager and privacyManager hold when the event arrives.
 */
package com.lorrafen.consent2.agreement.gdpr

import com.lorrafen.consent2.ConsentManager
import com.lorrafen.consent2.ConsentRequestState
import com.lorrafen.consent2.agreement.agap.AgapConsentManager
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsBoolPartnerData
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfoHelper
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfoHelper
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfoHelper
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManager
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.rx.None
import com.lorrafen.rx.Option
import com.lorrafen.rx.Some
import com.lorrafen.rx.filterIsSome
import com.lorrafen.rx.orNull
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.logging.Level

/**
 * Tracks vendor list, ads partner list and analytics list changes and migrates the stored
 * consent state info of [GdprConsentManager] and [EPrivacyConsentManager]
 */
internal class GdprConsentStateInfoMigrator(
    consentManager: ConsentManager,
    private val gdprManager: GdprConsentManager,
    private val agapManager: AgapConsentManager,
    private val privacyManager: EPrivacyConsentManager,
    private val vendorListStateInfoHelper: VendorListStateInfoHelper,
    private val adsPartnerListStateInfoHelper: AdsPartnerListStateInfoHelper,
    private val analyticsListStateInfoHelper: AnalyticsListStateInfoHelper,
    scheduler: Scheduler = Schedulers.computation(),
) {

    /**
     * Only AGAP partner consents whose keys are in this set reach the ads partner migration. For
     * example, agapPartnersConsent {2878=true, 5=false} is narrowed to {2878=true} before
     * createUpdatedInfo sees it.
     */
    private val agapPartnersForBoolConsent = setOf(2878)

    /**
     * All subscriptions start here, so building the migrator is what turns migration on. Each one
     * runs on the given scheduler through subscribeOn.
     */
    init {

        //check if we should have vendor list cached in history but probably didn't have:
        //we don't have vendor list for accepted gdpr
        if (gdprManager.state == GdprConsentState.ACCEPTED &&
            (gdprManager.vendorListStateInfo == null || gdprManager.adsPartnerListStateInfo == null)
        ) {
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(Level.FINE, "Wrong consent state detected: running a fix")
            }

            // A failed fetch becomes None instead of an error, so the repair still stores
            // ACCEPTED, with null vendor data and null vendor info. The state is checked again on
            // success because it may have changed while the request was pending.
            gdprManager.vendorListProvider.getVendorList(
            )
                .map { vendorList: VendorListData -> Some(vendorList) as Option<VendorListData> }
                .onErrorReturn { None }
                .doOnSuccess { vendorListOption: Option<VendorListData> ->
                    if (gdprManager.state == GdprConsentState.ACCEPTED) {
                        //check if gdpr consent state wasn't changed by user by by gdpr logic
                        onGdprAccepted(vendorListOption)
                    }
                }
                .subscribeOn(scheduler)
                .subscribe()
        }

        // Refresh the vendor list state info on every vendor list change outside of the ads consent screen
        Observable.combineLatest(
            consentManager.consentRequestState,
            gdprManager.vendorListProvider.vendorListChangedObservable,
            BiFunction { consentRequestState: ConsentRequestState, _: Unit -> consentRequestState }
        )
            .filter { consentRequestState: ConsentRequestState -> consentRequestState != ConsentRequestState.SHOW_ADS_CONSENT }
            .flatMapSingle {
                // onErrorReturn sits inside flatMapSingle, so a failed fetch yields None, which
                // filterIsSome drops, and the outer stream keeps running for later changes.
                // Because of combineLatest, leaving SHOW_ADS_CONSENT after a list change also
                // triggers a migration.
                gdprManager.vendorListProvider.getVendorList()
                    .map { vendorList: VendorListData -> Some(vendorList) as Option<VendorListData> }
                    .onErrorReturn { None }
            }
            .filterIsSome()
            .doOnNext { some: Some<VendorListData> -> onVendorListChanged(some.value) }
            .subscribeOn(scheduler)
            .subscribe()

        // The Maybe signals at most once, and carries only Unit. The partner list passed on is
        // read from the provider at that moment.
        gdprManager.adsPartnerListProvider
            .getPartnerListChangedMaybe()
            .map { _: Unit -> gdprManager.adsPartnerListProvider.getBoolPartnerList() }
            .doOnSuccess { adsBoolPartnerList: List<AdsBoolPartnerData> ->
                onAdsPartnerListChanged(adsBoolPartnerList)
            }
            .subscribeOn(scheduler)
            .subscribe()

        // Accept all privacy consents once the unknown privacy state becomes accepted
        if (privacyManager.state == EPrivacyConsentState.UNKNOWN) {

            // tracked only once
            privacyManager.stateChangedObservable
                .filter { privacyManager.state == EPrivacyConsentState.ACCEPTED }
                .firstOrError()
                .doOnSuccess {
                    // The UNKNOWN check runs only at construction, so a migrator created in any
                    // other privacy state never listens here. firstOrError limits this to the
                    // first ACCEPTED transition.
                    onPrivacyAccepted()
                }
                .subscribeOn(scheduler)
                .subscribe()

        }

        // Like the partner list path, this fires at most once and reads the provider's current
        // analytics list, not data from the event.
        privacyManager.analyticsListProvider
            .getAnalyticsListChangedMaybe()
            .map { _: Unit -> privacyManager.analyticsListProvider.getAnalyticsList() }
            .doOnSuccess { analyticsList: List<AnalyticsData> ->
                onAnalyticsListChanged(analyticsList)
            }
            .subscribeOn(scheduler)
            .subscribe()
    }

    /**
     * Writes ACCEPTED together with vendor data and accept-all vendor info when the fetch
     * succeeded, or null for both on None. The ads partner info is always accept-all for the
     * provider's current bool partner list.
     */
    private fun onGdprAccepted(vendorListDataOption: Option<VendorListData>) {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                Level.CONFIG,
                "[ConsentMigrate] gdpr accepted detected with has vendorListData=${vendorListDataOption is Some<*>}"
            )
        }

        // Indexed-set operator: the three bracket arguments are the state, the vendor data and the
        // vendor info, and the assigned value is the ads partner info.
        gdprManager[GdprConsentState.ACCEPTED, vendorListDataOption.orNull(), vendorListDataOption.orNull()
            ?.let { vendorListStateInfoHelper.createAcceptAllInfo(it) }] =
            adsPartnerListStateInfoHelper.createAcceptAllInfo(gdprManager.adsPartnerListProvider.getBoolPartnerList())
    }

    private fun onPrivacyAccepted() {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.CONFIG, "[ConsentMigrate] privacy accepted detected")
        }
        // Marks every privacy consent as accepted through the manager, so this migrator builds no
        // analytics info itself in this case.
        privacyManager.acceptAll()
    }

    /**
     * Migrate stored ads partner list state info to the changed ads partner list
     */
    @Synchronized
    private fun onAdsPartnerListChanged(adsBoolPartnerList: List<AdsBoolPartnerData>) {
        // State, partner info and vendor info are read once, so the whole decision below uses one
        // consistent snapshot.
        val state = gdprManager.state
        val adsPartnerListStateInfo = gdprManager.adsPartnerListStateInfo
        val vendorListStateInfo = gdprManager.vendorListStateInfo
        val agapPartnersDataMap: Map<Int, Boolean> =
            agapManager.consentStateInfo.agapPartnersConsent.filterKeys {
                it in agapPartnersForBoolConsent
            }

        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                Level.CONFIG,
                "[ConsentMigrate] AdsPartnerList change detected, state=$state, has vendorListStateInfo=${vendorListStateInfo != null}, has adsPartnerListStateInfo=${adsPartnerListStateInfo != null}"
            )
        }

        var newAdsPartnerListStateInfo: AdsPartnerListStateInfo? = null
        // With no stored partner info, all-or-nothing info is built only for ACCEPTED or REJECTED.
        // PARTIAL and UNKNOWN give no basis for that, so nothing is written.
        if (adsPartnerListStateInfo == null) {
            newAdsPartnerListStateInfo = when (state) {
                GdprConsentState.ACCEPTED -> adsPartnerListStateInfoHelper.createAcceptAllInfo(
                    boolPartnerList = adsBoolPartnerList
                )

                GdprConsentState.REJECTED -> adsPartnerListStateInfoHelper.createRejectAllInfo(
                    boolPartnerList = adsBoolPartnerList
                )

                GdprConsentState.PARTIAL,
                GdprConsentState.UNKNOWN,
                -> null
            }
        } else if (vendorListStateInfo != null) {
            newAdsPartnerListStateInfo = adsPartnerListStateInfoHelper.createUpdatedInfo(
                oldAdsPartnerListStateInfo = adsPartnerListStateInfo,
                agapPartnersConsent = agapPartnersDataMap,
                newBoolPartnerList = adsBoolPartnerList
            )
        }
        // The GDPR state itself is never changed by a partner list change, because it is written
        // back as read.
        newAdsPartnerListStateInfo?.let { info ->
            gdprManager.set(state, adsPartnerListStateInfo = info)
            if (ConsentLog.isEnabled) {
                ConsentLog.logger.log(
                    Level.CONFIG,
                    "[ConsentMigrate] AdsPartnerList migrated: $adsPartnerListStateInfo -> $info"
                )
            }
        }
    }

    /**
     * Migrate stored vendor list state info to the changed vendor list
     */
    @Synchronized
    private fun onVendorListChanged(vendorListData: VendorListData) {
        val state = gdprManager.state
        val vendorListStateInfo = gdprManager.vendorListStateInfo

        val newState: GdprConsentState
        // With no stored vendor info, the state is kept, and info is built only for ACCEPTED
        // (accept-all) or REJECTED (reject-all). Otherwise nothing is written.
        val newVendorListInfo = if (vendorListStateInfo == null) {
            newState = state
            when (state) {
                GdprConsentState.ACCEPTED -> vendorListStateInfoHelper.createAcceptAllInfo(vendorListData)
                GdprConsentState.REJECTED -> vendorListStateInfoHelper.createRejectAllInfo(vendorListData)
                GdprConsentState.PARTIAL,
                GdprConsentState.UNKNOWN,
                -> null
            }
        } else {
            // Stored info with specificationVersion 3 keeps its state. For any other version,
            // ACCEPTED drops to PARTIAL, and other states become REJECTED only when both purposes
            // and legIntPurposes are empty, else PARTIAL. For example, version 2, REJECTED, no
            // purposes and one legitimate-interest purpose gives PARTIAL.
            newState = if (vendorListStateInfo.specificationVersion == 3) {
                state
            } else if (state == GdprConsentState.ACCEPTED) {
                GdprConsentState.PARTIAL
            } else {
                if (vendorListStateInfo.purposes.isEmpty() &&
                    vendorListStateInfo.legIntPurposes.isEmpty()
                ) {
                    GdprConsentState.REJECTED
                } else {
                    GdprConsentState.PARTIAL
                }
            }
            // The helper receives the recomputed state, so the updated info matches newState, not
            // the state read above.
            vendorListStateInfoHelper.createUpdatedInfo(
                state = newState,
                oldInfo = vendorListStateInfo,
                newVendorListData = vendorListData
            )
        }

        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                Level.CONFIG,
                "[ConsentMigrate] VendorList change detected, state=$state -> newState=${newState}, has vendorListStateInfo=${vendorListStateInfo != null}"
            )
        }

        // State, list data and info are written in one call, and only when info was built. A null
        // result leaves the stored record untouched.
        newVendorListInfo?.let { info ->
            gdprManager.set(newState, vendorListData, info, gdprManager.adsPartnerListStateInfo)
        }
    }

    /**
     * Migrate gdpr consent state to privacy manager
     */
    private fun onAnalyticsListChanged(analyticsList: List<AnalyticsData>) {
        val state = privacyManager.state
        val analyticsListStateInfo = privacyManager.analyticsListStateInfo
        // GDPR purposes drive the analytics migration, and they are null whenever the GDPR manager
        // has no vendor info.
        val purposes = gdprManager.vendorListStateInfo?.purposes

        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(
                Level.CONFIG,
                "[ConsentMigrate] AnalyticsList change detected, state=$state, analyticsListStateInfo=$analyticsListStateInfo, purposes=$purposes, analyticsListStateInfo=$analyticsListStateInfo"
            )
        }

        // Without GDPR purposes, the fallback depends only on the privacy state: ACCEPTED gives
        // accept-all and REJECTED gives reject-all over the new list. PARTIAL and UNKNOWN give
        // nothing. With purposes, the helper merges them with the stored info, which may be null,
        // and the new list.
        val newAnalyticsListStateInfo: AnalyticsListStateInfo? = if (purposes == null) {
            when (state) {
                EPrivacyConsentState.ACCEPTED -> analyticsListStateInfoHelper.createAcceptAllInfo(
                    analyticsList = analyticsList
                )

                EPrivacyConsentState.REJECTED -> analyticsListStateInfoHelper.createRejectAllInfo(
                    analyticsList = analyticsList
                )

                EPrivacyConsentState.PARTIAL,
                EPrivacyConsentState.UNKNOWN,
                -> null
            }
        } else {
            analyticsListStateInfoHelper.createUpdatedInfo(
                state = state,
                oldPurposesInfo = purposes,
                oldAnalyticsListStateInfo = analyticsListStateInfo,
                newAnalyticsList = analyticsList,
            )
        }

        // The privacy state is written back as read, so only its analytics info changes.
        newAnalyticsListStateInfo?.let { info ->
            privacyManager[state] = info
        }
    }
}
