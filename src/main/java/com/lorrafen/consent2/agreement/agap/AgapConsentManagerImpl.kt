/*
 * Manages additional GAP partner consent on top of BaseConsentManagerImpl. Per-vendor choices are
 * persisted with a version, the generator's specification and a consent string generated from the
 * map. Reading the info yields an empty map with version -1 unless all of these are stored.
 * Construction runs the string migration and then fires onStateChanged on every change to the
 * stored string. reset and clear delete stored fields before falling back to UNKNOWN.
 */
package com.lorrafen.consent2.agreement.agap

import com.lorrafen.consent2.agreement.BaseConsentManagerImpl
import com.lorrafen.consent2.agreement.agap.list.AgapListProvider
import com.lorrafen.consent2.agreement.agap.list.AgapPartner
import com.lorrafen.consent2.agreement.agap.migration.AgapStringMigrator
import com.lorrafen.consent2.agreement.agap.string.AgapConsentStringGenerator
import com.lorrafen.consent2.agreement.agap.string.AgapConsentStringGeneratorV2
import com.lorrafen.consent2.agreement.gdpr.GdprConsentSettings
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListProvider
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentManager
import com.lorrafen.consent2.coroutines.ConsentScope
import com.lorrafen.utils.CalendarProvider
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch

internal class AgapConsentManagerImpl(
    calendar: CalendarProvider,
    private val settings: AgapConsentSettings,
    gdprConsentSettings: GdprConsentSettings,
    private val listProvider: AgapListProvider,
    private val agapStringGenerator: AgapConsentStringGenerator = AgapConsentStringGeneratorV2(),
    ePrivacyConsentManager: EPrivacyConsentManager,
    adsPartnerListProvider: AdsPartnerListProvider,
) : BaseConsentManagerImpl<AgapConsentState>(settings, calendar), AgapConsentManager {

    /**
     * Fixed true; nothing in this class makes Agap consent not apply.
     */
    override val applies: Boolean = true

    /**
     * Advanced on each set and clear, so a partner list result for an older selection is not applied.
     */
    private val selectionVersion = AtomicInteger()

    override val agapConsent: String?
        get() = settings.agapConsentString.get()

    override var consentStateInfo: AgapConsentStateInfo
        get() {
            // Suppose version 1 is stored along with all three fields: this returns the saved map
            // and 1. If only the string was deleted, the result is an empty map with -1, even
            // though the map remains stored.
            val version = settings.version.get()

            // -1 marks an unknown Agap version
            return if (version != -1
                && settings.agapPartnerConsent.isSet()
                && settings.agapConsentString.isSet()
                && settings.agapConsentStringSpecification.isSet()
            ) {
                val agapPartnerConsent = settings.agapPartnerConsent.get()
                AgapConsentStateInfo(agapPartnerConsent, version)
            } else {
                AgapConsentStateInfo(emptyMap(), -1)
            }
        }
        set(value) {
            settings.agapPartnerConsent.set(value.agapPartnersConsent)
            settings.agapConsentStringSpecification.set(agapStringGenerator.specification)
            settings.version.set(value.version)

            // The string is generated from the same map and written last, so anything reacting to
            // the string sees the other fields already saved.
            val agapString = agapStringGenerator.generateAgapConsentString(value.agapPartnersConsent)
            settings.agapConsentString.set(agapString)
        }

    init {
        // Migration runs before the string subscription below is set up.
        AgapStringMigrator(
            settings = settings,
            gdprConsentSettings = gdprConsentSettings,
            agapListProvider = listProvider,
            adsPartnerListProvider = adsPartnerListProvider,
            ePrivacyConsentManager = ePrivacyConsentManager
        ).migrate()

        // Any change to the stored consent string, including writes from the consentStateInfo
        // setter, emits a state change without rewriting stored state or timestamps.
        settings.agapConsentString.asObservable()
            .doOnNext {
                onStateChanged()
            }
            .subscribe()
    }

    /**
     * Return agap partners count
     */
    override suspend fun getPartnersCount(): Int {
        return listProvider.getPartnersCount()
    }

    override fun set(state: AgapConsentState, consentStateInfo: AgapConsentStateInfo) {
        selectionVersion.incrementAndGet()
        // Info is stored before state, so the state setter's change event comes after the new
        // consent string is in place.
        this.consentStateInfo = consentStateInfo
        this.state = state
    }

    override fun acceptAll() {
        // Returns immediately. The partner list is fetched and stored on ConsentScope.default, so
        // state changes later.
        val selection = selectionVersion.get()
        ConsentScope.default.launch {
            // Every listed partner id maps to true, and duplicate ids collapse to one entry. The
            // info is tagged AGAP_LIST_VERSION.
            val map = getAgapPartnerList().associate { it.id to true }
            if (selectionVersion.get() == selection) set(AgapConsentState.ACCEPTED, AgapConsentStateInfo(map, AGAP_LIST_VERSION))
        }
    }

    override suspend fun getAgapPartnerList(): List<AgapPartner> =
        listProvider.getAgapList()

    override fun resetConsentState() {
        settings.run {
            version.delete()
            agapPartnerConsent.delete()
            agapConsentString.delete()
            agapConsentStringSpecification.delete()
        }

        // Assigning through super runs the base setter, so timestamps update and a change is
        // emitted.
        super.state = AgapConsentState.UNKNOWN
    }

    /**
     * Unlike resetConsentState, this also deletes the vendor count, the list version name and the
     * migration flag.
     */
    override fun clear() {
        selectionVersion.incrementAndGet()
        settings.run {
            agapConsentString.delete()
            agapPartnerConsent.delete()
            version.delete()
            agapConsentStringSpecification.delete()
            agapVendorsCount.delete()
            agapListVersionName.delete()
            agapMigrationDone.delete()
        }
        super.state = AgapConsentState.UNKNOWN
    }

}
