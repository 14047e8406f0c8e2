/*
 * Binds each applies setting to a key in the tagged preferences. Enums are stored as their integer
 * value in text form, with fallbacks for unknown text.
 */
package com.lorrafen.consent2.applies

import com.lorrafen.consent2.settings.TaggedEasyRxSharedPrefs
import com.lorrafen.rx.EasyRxPreference

/**
 * [AppliesSettings] backed by tagged shared preferences
 */
internal class AppliesSettingsImpl(
    private val prefs: TaggedEasyRxSharedPrefs
) : AppliesSettings {

    /**
     * Each access builds a new preference object from prefs rather than caching one.
     */
    override val region: EasyRxPreference<Region>
        get() = prefs.getObject(
            key = KEY_REGION,
            defaultValue = Region.UNKNOWN,
            converter = object : EasyRxPreference.Converter<Region> {
                // Stores the enum's numeric value, for example EU is saved as "1".
                override fun serialize(value: Region): String {
                    return value.value.toString()
                }

                // Text that is not a number gives null, and fromInt maps null or an unmatched
                // number to UNKNOWN.
                override fun deserialize(serialized: String): Region {
                    return serialized.toIntOrNull().let(Region::fromInt)
                }
            })

    override val regionSource: EasyRxPreference<RegionSource>
        get() = prefs.getObject(
            key = KEY_REGION_SOURCE,
            defaultValue = RegionSource.MANUAL,
            converter = object : EasyRxPreference.Converter<RegionSource> {
                override fun serialize(value: RegionSource): String {
                    return value.value.toString()
                }

                // Unparsable or unknown stored text falls back to MANUAL through fromInt.
                override fun deserialize(serialized: String): RegionSource {
                    return serialized.toIntOrNull().let(RegionSource::fromInt)
                }
            })

    override val serverGdprVendorListVersion: EasyRxPreference<Int>
        get() = prefs.getInteger(
            key = KEY_SERVER_GDPR_VENDOR_LIST_VERSION,
            defaultValue = GDPR_VENDOR_LIST_VERSION_UNKNOWN
        )

    /**
     * Without a stored value the specification reads as the legacy value 2, not the current 3.
     */
    override val serverGdprVendorListSpecification: EasyRxPreference<Int>
        get() = prefs.getInteger(
            key = KEY_SERVER_GDPR_VENDOR_LIST_SPECIFICATION,
            defaultValue = GDPR_VENDOR_LIST_SPECIFICATION_LEGACY
        )
}
