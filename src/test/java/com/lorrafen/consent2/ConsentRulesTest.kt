/*
 * Checks consent rules with no server: bit sets, migration of stored choices onto new lists, and
 * personalisation by region. Migration covers GDPR vendors and purposes, ads partners, AGAP
 * strings and analytics partners. Personalisation is decided by ConsentAdsImpl and
 * ConsentAnalyticsImpl. vendorList reads a vendor-list JSON from disk and maps it for "en", so the
 * embedded asset can be compared with the server's data file.
 */
package com.lorrafen.consent2

import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.consent2.agreement.agap.string.AgapConsentStringGeneratorV1
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsBoolPartnerData
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfoHelperImpl
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfoHelperImpl
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfoHelperImpl
import com.lorrafen.consent2.agreement.gdpr.vendorlist.dto.VendorListDto
import com.lorrafen.consent2.agreement.gdpr.vendorlist.dto.VendorListMapper
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.settings.ConsentSettingsRouterImpl
import com.lorrafen.consent2.utils.EasyBitSetImpl
import com.lorrafen.consent2.utils.EasyBitSetPreferenceConverter
import com.lorrafen.consent2.utils.EasyBitSetSelectionSerializer
import com.lorrafen.consent2.utils.toTcfString
import com.google.gson.Gson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest {

    /**
     * The path is relative to the working directory, so the test expects to run from the module
     * root.
     */
    private fun vendorList(path: String) =
        VendorListMapper().map("en", Gson().fromJson(File(path).readText(), VendorListDto::class.java))

    @Test
    fun bitSetsKeepOneBitPerIdFromOne() {
        // Ids count from 1 in a set of size 10: 1, 3 and 10 fit and give ones at positions 1, 3
        // and 10 of "1010000001". 11 lies past the end, which is why get(11) is false below.
        val bits = EasyBitSetImpl(10).apply { set(1); set(3); set(10); set(11) }
        assertEquals("1010000001", bits.toTcfString())
        // A round trip through the preference converter must give back an equal set.
        assertEquals(bits, EasyBitSetPreferenceConverter().run { deserialize(serialize(bits)) })
        assertEquals("BQI=", EasyBitSetSelectionSerializer().serialize(bits))
        assertFalse(bits.get(11))
        // Clearing the copy empties it but leaves the original, as the repeated TCF string check
        // on the next line shows.
        assertTrue(bits.deepCopy().apply { clear(1); clear(3); clear(10) }.isEmpty())
        assertEquals("1010000001", bits.toTcfString())
    }

    @Test
    fun storedChoicesMigrateToNewLists() {
        val helper = VendorListStateInfoHelperImpl
        // The stored state is accept-all on the embedded list (version 47); the new list from the
        // server data is version 48.
        val old = helper.createAcceptAllInfo(vendorList("src/main/assets/embedded_vendor_list.json"))
        val newList = vendorList("stubs/server/data/vendor_list.json")
        // A new list version keeps the purposes; vendors stay accepted only if they were, and none if rejected.
        val partial = helper.createUpdatedInfo(GdprConsentState.PARTIAL, old, newList)
        // PARTIAL takes the new version 48 and keeps the stored purposes as they were.
        assertEquals(48 to old.purposes, partial.version to partial.purposes)
        // 755 was in the embedded list and accepted, so it stays true. 60 exists only in the new
        // list, so it is false.
        assertEquals(listOf(true, false), listOf(755, 60).map { partial.vendors.get(it) })
        assertFalse(helper.createUpdatedInfo(GdprConsentState.REJECTED, old, newList).vendors.get(755))
        // A list of an older specification rebuilds the purposes: all on only for ACCEPTED.
        val legacy = old.copy(specificationVersion = 2, purposes = EasyBitSetImpl(11))
        // ACCEPTED switches on all 11 purposes.
        assertEquals("11111111111", helper.createUpdatedInfo(GdprConsentState.ACCEPTED, legacy, newList).purposes.toTcfString())
        val legacyPartial = helper.createUpdatedInfo(GdprConsentState.PARTIAL, legacy, newList)
        // Under PARTIAL the rebuilt choice drops 755 yet keeps 40; the test pins that pair.
        assertEquals(listOf(false, true), listOf(755, 40).map { legacyPartial.vendors.get(it) })

        // Ads partners keep their choice across a rename, else take their AGAP partner's.
        val renamed = AdsBoolPartnerData("new", setOf("old"), 0, 0, "", null)
        val agap = AdsBoolPartnerData("agap", emptySet(), 0, 0, "", 2878)
        val partners = AdsPartnerListStateInfoHelperImpl.createUpdatedInfo(
            AdsPartnerListStateInfo(mapOf("old" to true, "gone" to true)), mapOf(2878 to true), listOf(renamed, agap)
        )
        assertEquals(mapOf("new" to true, "agap" to true), partners.boolPartnersConsent)
        // A version-1 AGAP string with no partner accepted, as its generator writes it, reads as no consent.
        val agapV1 = AgapConsentStringGeneratorV1()
        // A map whose only partner, 89, is false reads back as an empty map, not as {89: false}.
        assertEquals(emptyMap<Int, Boolean>(), agapV1.stringToConsentMap(agapV1.generateAgapConsentString(mapOf(89 to false))))

        // Partial analytics consent needs every purpose of a partner.
        val purposes = EasyBitSetImpl(11).apply { listOf(2, 7, 8, 9, 10).forEach { set(it) } }
        // Purposes 2 and 7 to 10 are on. The result shows every purpose ETS needs lies in that
        // set, while Adjust needs one outside it.
        val analytics = AnalyticsListStateInfoHelperImpl.createUpdatedInfo(
            EPrivacyConsentState.PARTIAL, purposes, AnalyticsListStateInfo.rejectAllState.copy(purposesConsent = emptyMap()), AnalyticsData.analyticsList
        )
        assertEquals(listOf(false, true), listOf(AnalyticsData.ADJUST, AnalyticsData.ETS).map { analytics.analyticsConsent[it] })
    }

    @Test
    fun personalisedAdsAndAnalyticsFollowTheRegionsRegulation() {
        // A non-null ccpa or gdpr argument marks that regulation as applying. The first map is the
        // bool-partner map with applovin true. The second is the IAB map with admob and applovin
        // false.
        fun ads(region: Region, lat: Boolean = false, ccpa: CcpaConsentState? = null, gdpr: GdprConsentState? = null, ePrivacy: Boolean = false) =
            ConsentAdsImpl(
                lat, region, ccpa != null, ccpa ?: CcpaConsentState.UNKNOWN, "", gdpr != null, gdpr ?: GdprConsentState.UNKNOWN,
                "", "", "", mapOf("applovin" to true), mapOf("admob" to false, "applovin" to false), ePrivacy
            )
        // CCPA decides before LAT; LAT blocks where ePrivacy does not apply.
        assertTrue(ads(Region.US_CA, lat = true, ccpa = CcpaConsentState.ACCEPTED).isPersonalized("admob"))
        // A CCPA rejection blocks personalisation even without LAT.
        assertFalse(ads(Region.US_CA, ccpa = CcpaConsentState.REJECTED).isPersonalized("admob"))
        // Outside any regulation, LAT alone gives false.
        assertFalse(ads(Region.OTHER, lat = true).isPersonalized("admob"))
        // Until the ad id is read, a fresh install limits ad tracking.
        assertTrue(ConsentSettingsRouterImpl(RuntimeEnvironment.getApplication(), Gson()).latSettings.isLatEnabled.get())
        // GDPR: the bool partner map first, then the IAB one; unknown networks and a rejection give false.
        val gdpr = ads(Region.EU, lat = true, gdpr = GdprConsentState.PARTIAL, ePrivacy = true)
        assertEquals(listOf(true, false, false), listOf("applovin", "admob", "other").map { gdpr.isPersonalized(it) })
        // A GDPR rejection gives false even for applovin, which the bool map accepts.
        assertFalse(ads(Region.EU, gdpr = GdprConsentState.REJECTED).isPersonalized("applovin"))
        // With no regulation and no LAT, personalisation is allowed.
        assertTrue(ads(Region.OTHER).isPersonalized("admob"))
        // UNKNOWN region counts as applying, yet still gives no personalisation.
        assertEquals(true to false, ads(Region.UNKNOWN).run { applies to isPersonalized("admob") })

        // ADJUST has no entry in the consent map, so it reads false next to ETS's true.
        val analytics = ConsentAnalyticsImpl(true, Region.EU, false, CcpaConsentState.UNKNOWN, mapOf(AnalyticsService.ETS to true))
        assertEquals(listOf(true, false), listOf(AnalyticsService.ETS, AnalyticsService.ADJUST).map { analytics.isPersonalized(it) })
        // Moving to California with a CCPA rejection turns ETS off, despite its true entry in the
        // map.
        val ccpa = analytics.copy(region = Region.US_CA, ccpaApplies = true, ccpaConsentState = CcpaConsentState.REJECTED)
        assertFalse(ccpa.isPersonalized(AnalyticsService.ETS))
    }
}
