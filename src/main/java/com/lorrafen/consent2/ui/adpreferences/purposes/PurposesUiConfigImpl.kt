/*
 * Turns a vendor list and the cached consent choices into the items of the purposes screen.
 * Purpose 1 comes first on its own, then stack 42 as a group of its selectable purposes, and
 * separate methods build the filtered special purposes and features. Consent flags are read from
 * AdPrefsCache maps, where a missing id counts as not consented. Leg-int expansion applies only to
 * purposes whose ids are in AVAILABLE_LEG_INT_PURPOSE_IDS.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import com.lorrafen.consent2.agreement.gdpr.vendorlist.AVAILABLE_FEATURE_IDS
import com.lorrafen.consent2.agreement.gdpr.vendorlist.AVAILABLE_LEG_INT_PURPOSE_IDS
import com.lorrafen.consent2.agreement.gdpr.vendorlist.AVAILABLE_SPECIAL_PURPOSE_IDS
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.ui.adpreferences.common.AdPrefsCache
import com.lorrafen.consent2.ui.adpreferences.common.BaseListItem
import com.lorrafen.consent2.ui.adpreferences.utils.getSelectionState

internal class PurposesUiConfigImpl : PurposesUiConfig {

    /**
     * Returns at most two items: either one is skipped when the vendor list has no purpose with id
     * 1 or no stack with id 42, so an empty vendor list gives an empty list.
     */
    override fun createPurposesData(
        vendorList: VendorListData,
        adPrefsCache: AdPrefsCache,
        expandLegIntPurposes: Boolean
    ): List<BaseListItem> = buildList {
        // Purpose 1 is listed on its own, ahead of the stack
        vendorList.purposes.firstOrNull { it.id == 1 }
            ?.let { purpose ->
                add(
                    PurposeItemData(
                        isExpanded = expandLegIntPurposes && AVAILABLE_LEG_INT_PURPOSE_IDS.contains(
                            purpose.id
                        ),
                        isSelected = adPrefsCache.purposesConsent[purpose.id] == true,
                        legIntAvailable = AVAILABLE_LEG_INT_PURPOSE_IDS.contains(purpose.id),
                        purposeData = purpose
                    )
                )
            }

        // Stack 42 groups the remaining selectable purposes
        vendorList.stacks.firstOrNull { it.id == 42 }
            ?.let { purposeStack ->
                add(
                    PurposeGroupItemData(
                        isExpanded = expandLegIntPurposes,
                        isSelected = purposeStack.purposes
                            .filter { adPrefsCache.selectablePurposesIds.contains(it.id) }
                            .map { adPrefsCache.purposesConsent[it.id] == true }
                            .getSelectionState(),
                        id = purposeStack.id,
                        title = purposeStack.name,
                        description = purposeStack.description,
                        purposes = purposeStack.purposes
                            .filter { adPrefsCache.selectablePurposesIds.contains(it.id) }
                            .map { purpose ->
                                val canUseLegIntOption =
                                    AVAILABLE_LEG_INT_PURPOSE_IDS.contains(purpose.id)
                                // Each child carries both a consent flag and a legitimate-interest
                                // flag; purposes whose ids are not in selectablePurposesIds were
                                // already dropped by the filter, and the group's isSelected
                                // above counts only the same selectable purposes.
                                PurposeItemData(
                                    isExpanded = expandLegIntPurposes && canUseLegIntOption,
                                    isSelected = adPrefsCache.purposesConsent[purpose.id] == true,
                                    legIntAvailable = canUseLegIntOption,
                                    legIntSelected = adPrefsCache.legIntPurposesConsent[purpose.id] == true,
                                    purposeData = purpose
                                )
                            }
                    )
                )
            }
    }

    /**
     * Keeps only ids listed in AVAILABLE_SPECIAL_PURPOSE_IDS, in vendor list order, and every item
     * starts collapsed because isExpanded keeps its default.
     */
    override fun createSpecialPurposesData(
        vendorList: VendorListData,
        adPrefsCache: AdPrefsCache,
        expandLegIntPurposes: Boolean
    ): List<BaseListItem> = vendorList.specialPurposes
        .filter { AVAILABLE_SPECIAL_PURPOSE_IDS.contains(it.id) }
        .map { purpose ->
            SpecialPurposeItemData(
                id = purpose.id,
                title = purpose.name,
                description = purpose.description,
                specialPurposeData = purpose
            )
        }

    /**
     * Features are filtered by AVAILABLE_FEATURE_IDS and wrapped without any consent state, so no
     * cache is needed.
     */
    override fun createFeaturesData(
        vendorList: VendorListData
    ): List<FeatureItemData> = vendorList
        .features
        .filter {
            AVAILABLE_FEATURE_IDS.contains(it.id)
        }
        .map { feature ->
            FeatureItemData(featureData = feature)
        }

}
