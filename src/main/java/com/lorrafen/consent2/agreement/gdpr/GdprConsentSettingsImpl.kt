/*
 * GDPR consent settings over the tagged consent preferences, also serving as the vendor list and
 * ads partner list settings. The IAB values live in the default preferences, where other SDKs and
 * the game read them.
 */
package com.lorrafen.consent2.agreement.gdpr

import com.lorrafen.consent2.agreement.BaseConsentSettingsImpl
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListSettings
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListSettings
import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.consent2.utils.EasyBitSet
import com.lorrafen.consent2.utils.EasyBitSetImpl
import com.lorrafen.consent2.utils.EasyBitSetPreferenceConverter
import com.lorrafen.rx.EasyRxPreference
import com.lorrafen.rx.EasyRxSharedPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

private const val KEY_IAB_TCF_STRING = "IABTCF_TCString"
private const val KEY_IAB_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
private const val KEY_IAB_GPP_STRING = "IABGPP_HDR_GppString"
private const val KEY_IAB_GPP_SID = "IABGPP_GppSID"
/**
 * These are the key families clearIabValues removes. putIabValues filters on the broader "IAB"
 * prefix instead.
 */
private val IAB_KEY_PREFIXES = listOf("IABTCF_", "IABGPP_")

/**
 * One object backs three settings interfaces, so the vendor list and ads partner list fields share
 * the tagged prefs with the consent fields. Only the IAB values go to defaultPrefs.
 */
internal class GdprConsentSettingsImpl(
    prefs: TaggedEasyRxSharedPrefs,
    private val defaultPrefs: EasyRxSharedPrefs,
    private val gson: Gson
) : GdprConsentSettings, VendorListSettings, AdsPartnerListSettings,
    BaseConsentSettingsImpl<GdprConsentState>(
        prefs = prefs,
        defaultConsentState = GdprConsentState.UNKNOWN,
        consentStateConverter = object : EasyRxPreference.Converter<GdprConsentState> {
            override fun deserialize(serialized: String): GdprConsentState {
                // A non-numeric or unknown stored value reads as UNKNOWN. For example "9" and
                // "abc" both give UNKNOWN, and "3" gives PARTIAL.
                return GdprConsentState.fromInt(serialized.toIntOrNull())
            }

            override fun serialize(value: GdprConsentState): String {
                // Writes the int value, for example PARTIAL as "3", which deserialize parses back.
                return value.value.toString()
            }
        }
    ) {

    // Shared by the four bit set preferences below.
    private val bitSetConverter = EasyBitSetPreferenceConverter()

    // -1 here means no selection version is stored.
    override val selectionSpecificationVersion: EasyRxPreference<Int>
        get() = prefs.getInteger("selectionSpecificationVersion", -1)
    override val selectionVendorListVersion: EasyRxPreference<Int>
        get() = prefs.getInteger("selectionVendorListVersion", -1)

    // A new empty EasyBitSetImpl is the default on each access, so an unset preference reads as an
    // empty set, not null. isSet is what tells an unset value from a stored empty one.
    override val purposesConsent: EasyRxPreference<EasyBitSet>
        get() = prefs.getObject("purposesConsent", EasyBitSetImpl(), bitSetConverter)
    override val legIntPurposesConsent: EasyRxPreference<EasyBitSet>
        get() = prefs.getObject("legIntPurposesConsent", EasyBitSetImpl(), bitSetConverter)
    override val vendorsConsent: EasyRxPreference<EasyBitSet>
        get() = prefs.getObject("vendorsConsent", EasyBitSetImpl(), bitSetConverter)
    override val legIntVendorsConsent: EasyRxPreference<EasyBitSet>
        get() = prefs.getObject("legIntVendorsConsent", EasyBitSetImpl(), bitSetConverter)

    // The TypeToken lets gson restore the Map of String to Boolean when reading the stored JSON.
    override val iabPartnerConsent: EasyRxPreference<Map<String, Boolean>>
        get() = getMapObject("iabPartnerConsent", gson, object : TypeToken<Map<String, Boolean>>() {})
    override val boolPartnerConsent: EasyRxPreference<Map<String, Boolean>>
        get() = getMapObject("boolPartnerConsent", gson, object : TypeToken<Map<String, Boolean>>() {})

    override val iabTcfString: EasyRxPreference<String>
        get() = defaultPrefs.getString(KEY_IAB_TCF_STRING)
    override val iabPurposeConsents: EasyRxPreference<String>
        get() = defaultPrefs.getString(KEY_IAB_PURPOSE_CONSENTS)
    override val iabGppString: EasyRxPreference<String>
        get() = defaultPrefs.getString(KEY_IAB_GPP_STRING)
    // Unlike its neighbours, this resolves to the current String on each access instead of
    // returning the preference.
    override val iabGppSID: String
        get() = defaultPrefs.getString(KEY_IAB_GPP_SID).get()

    override fun putIabValues(values: Map<String, Any?>) {
        // All changes go into one editor and are applied together at the end.
        val editor = defaultPrefs.prefs.edit()
        // Only keys starting with "IAB" are stored, under the server's own key names. For example
        // a map with IABTCF_TCString and some other key writes just the first.
        values.filterKeys { key -> key.startsWith("IAB") }
            .forEach { (key, value) ->
                when (value) {
                    // JSONObject.NULL is matched because org.json represents JSON null with it.
                    // Either kind of null removes the key.
                    null, JSONObject.NULL -> editor.remove(key)
                    is String -> editor.putString(key, value)
                    is Int -> editor.putInt(key, value)
                    else -> throw IllegalArgumentException("Unsupported value of $key: $value")
                }
            }
        // Reached only if every value had a supported type. A throw above leaves the whole batch
        // unapplied.
        editor.apply()
    }

    override fun clearIabValues() {
        val editor = defaultPrefs.prefs.edit()
        // Keys come from getAll, which returns a copy of the entries, so queuing removals on the
        // editor does not disturb the iteration.
        defaultPrefs.prefs.all.keys
            .filter { key -> IAB_KEY_PREFIXES.any { key.startsWith(it) } }
            .forEach { editor.remove(it) }
        // apply commits all removals together.
        editor.apply()
    }

    //region VendorListSettings

    override val vendorListVersion: EasyRxPreference<Int>
        get() = prefs.getInteger("vendorListVersion", -1)
    // vendorListVersion and vendorListSpecification read -1 when unset, like the selection
    // versions. vendorsCount and adsPartnerListVersion use the prefs' own default.
    override val vendorListSpecification: EasyRxPreference<Int>
        get() = prefs.getInteger("vendorListSpecification", -1)
    override val vendorListLanguage: EasyRxPreference<String>
        get() = prefs.getString("vendorListLanguage")
    override val vendorListRequestedLanguage: EasyRxPreference<String>
        get() = prefs.getString("vendorListRequestedLanguage")
    override val vendorsCount: EasyRxPreference<Int>
        get() = prefs.getInteger("vendorsCount")

    //endregion

    override val adsPartnerListVersion: EasyRxPreference<Int>
        get() = prefs.getInteger("adsPartnerListVersion")
}
