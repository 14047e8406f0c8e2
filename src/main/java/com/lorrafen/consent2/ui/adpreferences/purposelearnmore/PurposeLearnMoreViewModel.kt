/*
 * Builds, in a fixed order, the rows of the learn-more screen for one purpose and publishes them
 * through LiveData. The list is computed once, when the view model is created, on a background
 * dispatcher. Rows are the purpose name and description, optional illustrations, and then vendor
 * sections chosen by the purpose type. Vendors are drawn from the shared AdPrefsCache, which also
 * supplies each vendor's stored consent.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.PurposeType
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorData
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.navigation.AdPrefsNavigator
import com.lorrafen.consent2.ui.base.BaseConsentViewModel
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PurposeLearnMoreViewModel(
    private val purposeData: PurposeData,
    private val resourceProvider: ResourceProvider,
    private val adPrefsCache: AdPrefsCache,
    navigator: AdPrefsNavigator
) : BaseConsentViewModel<AdPrefsNavigator>(navigator) {

    /**
     * Stays unset until the background build in init finishes, so observers get nothing before
     * then and one full list afterwards.
     */
    private val _learnMoreItemsLiveData = MutableLiveData<List<BaseListItem>>()
    val learnMoreItemsLiveData: LiveData<List<BaseListItem>> = _learnMoreItemsLiveData

    init {
        // The list is built on Dispatchers.Default, and the result is written back in
        // viewModelScope, whose main dispatcher meets the main-thread rule of setting
        // LiveData.value.
        viewModelScope.launch {
            _learnMoreItemsLiveData.value = withContext(Dispatchers.Default) {
                parsePurposeLearnMoreItems(purposeData)
            }
        }
    }

    /**
     * Returns rows in display order: name header, description text, then illustrations if any,
     * then the sections for the purpose type.
     */
    private fun parsePurposeLearnMoreItems(purpose: PurposeData): List<BaseListItem> {
        val items: MutableList<BaseListItem> = mutableListOf()
        items.add(PurposeLearnMoreHeaderData(purpose.name))
        items.add(PurposeLearnMoreTextData(purpose.description))

        // With no illustrations, both the header and its text rows are skipped.
        if (purpose.illustrations.isNotEmpty()) {
            items.add(
                PurposeLearnMoreHeaderData(
                    resourceProvider.getString(R.string.eb_consent_tcf_illustrations)
                )
            )
            items.addAll(
                purpose.illustrations.map { PurposeLearnMoreTextData(it) }
            )
        }

        // Only PURPOSE rows carry a consent value; special-purpose and feature vendors get null,
        // so their on/off label is hidden.
        when (purpose.purposeType) {
            PurposeType.PURPOSE -> {
                val vendorsRequestingConsent = mutableListOf<VendorData>()
                // Keeps vendors in vendorList order, matched by contains on the vendor's consent
                // purposes.
                adPrefsCache.vendorList.forEach {
                    if (it.purposes.contains(purpose)) {
                        vendorsRequestingConsent.add(it)
                    }
                }
                // The count is passed as a string format argument, so three matching vendors put
                // "3" into the header text.
                items.add(
                    PurposeLearnMoreHeaderData(
                        resourceProvider.getString(
                            R.string.eb_consent_ads_tcf_vendors_requesting_consent,
                            vendorsRequestingConsent.size.toString()
                        )
                    )
                )
                // vendorsConsent is looked up by vendor id; a missing id yields null, and that row
                // shows no label.
                items.addAll(
                    vendorsRequestingConsent.map {
                        PurposeLearnMoreVendorItemData(
                            it.id,
                            it.name,
                            adPrefsCache.vendorsConsent[it.id]
                        )
                    }
                )

                // Vendors claiming legitimate interest, including those with flexible purposes
                val vendorsClaimingLegIn = mutableListOf<VendorData>()
                adPrefsCache.vendorList.forEach {
                    // A vendor listing the purpose as both legitimate interest and flexible is
                    // still added once, because the two checks share one condition; a vendor may
                    // also appear in both the consent and the legitimate-interest sections.
                    if (it.legIntPurposes.contains(purpose) || it.flexiblePurposes.contains(purpose)) {
                        vendorsClaimingLegIn.add(it)
                    }
                }
                items.add(
                    PurposeLearnMoreHeaderData(
                        resourceProvider.getString(
                            R.string.eb_consent_ads_tcf_vendors_claim_leg_int,
                            vendorsClaimingLegIn.size.toString()
                        )
                    )
                )
                // Legitimate-interest rows take their state from legIntVendorsConsent rather than
                // vendorsConsent, so the same vendor can show different states in the two
                // sections.
                items.addAll(
                    vendorsClaimingLegIn.map {
                        PurposeLearnMoreVendorItemData(
                            it.id,
                            it.name,
                            adPrefsCache.legIntVendorsConsent[it.id]
                        )
                    }
                )
            }
            // A header is added even when no vendor matches, with a count of "0" and no rows under
            // it.
            PurposeType.SPECIAL_PURPOSE -> {
                val vendorsUsingSpecialPurpose = mutableListOf<VendorData>()
                adPrefsCache.vendorList.forEach {
                    if (it.specialPurposes.contains(purpose)) {
                        vendorsUsingSpecialPurpose.add(it)
                    }
                }
                items.add(
                    PurposeLearnMoreHeaderData(
                        resourceProvider.getString(
                            R.string.eb_consent_ads_tcf_special_purpose_use,
                            vendorsUsingSpecialPurpose.size.toString()
                        )
                    )
                )
                items.addAll(
                    vendorsUsingSpecialPurpose.map {
                        PurposeLearnMoreVendorItemData(
                            it.id,
                            it.name
                        )
                    }
                )
            }
            // Features follow the same pattern as special purposes, matching on each vendor's
            // features list.
            PurposeType.FEATURE -> {
                val vendorsUsingFeature = mutableListOf<VendorData>()
                adPrefsCache.vendorList.forEach {
                    if (it.features.contains(purpose)) {
                        vendorsUsingFeature.add(it)
                    }
                }
                items.add(
                    PurposeLearnMoreHeaderData(
                        resourceProvider.getString(
                            R.string.eb_consent_ads_tcf_feature_use,
                            vendorsUsingFeature.size.toString()
                        )
                    )
                )
                items.addAll(
                    vendorsUsingFeature.map {
                        PurposeLearnMoreVendorItemData(
                            it.id,
                            it.name
                        )
                    }
                )
            }
        }

        return items
    }
}
