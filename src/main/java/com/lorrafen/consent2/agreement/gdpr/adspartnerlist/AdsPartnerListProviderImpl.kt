/*
 * Builds the ads consent partner lists once, at construction, from the consentable AdNetwork
 * values, and reports whether the built-in list version is newer than the stored one. The init
 * block sorts each network into the IAB list or the boolean list. It then compares the version
 * with the persisted setting and ends the MaybeSubject with a success or with an empty completion.
 * A MaybeSubject replays its terminal event, so subscribers that attach later still get the
 * result. The getters return the lists filled in init.
 */
package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

import com.lorrafen.ads.AdNetwork
import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.log.BaseLog
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import java.util.logging.Level

internal class AdsPartnerListProviderImpl(
    private val settings: AdsPartnerListSettings
) : AdsPartnerListProvider {

    private val partnerListChangedSubject: MaybeSubject<Unit> = MaybeSubject.create()

    private val boolPartnerList = mutableListOf<AdsBoolPartnerData>()
    private val iabPartnerList = mutableListOf<AdsIabPartnerData>()

    init {
        kotlin.runCatching {
            val version = 1

            // IAB partners need an IAB vendor id, and the other partners need title and
            // description res ids. The !! assertions throw when one is null, and that exception
            // lands in getOrElse.
            AdNetwork.values()
                .filter { it.isConsentable() }
                .forEach { network ->
                    if (network.isIabPartner()) {
                        iabPartnerList.add(
                            AdsIabPartnerData(
                                name = network.networkName,
                                vendorId = network.iabVendorId!!,
                                agapId = network.agapId
                            )
                        )
                    } else {
                        boolPartnerList.add(
                            AdsBoolPartnerData(
                                name = network.networkName,
                                oldNames = network.oldValues,
                                titleResId = network.titleResId!!,
                                descriptionResId = network.descriptionResId!!,
                                privacyPolicyUrl = network.privacyPolicyUrl,
                                agapId = network.agapId
                            )
                        )
                    }
                }

            // Example: if the stored version is 0, then 1 > 0, so 1 is saved and the subject
            // succeeds. On a later launch the stored value is 1, so the subject completes empty.
            if (version > settings.adsPartnerListVersion.get()!!) {
                settings.adsPartnerListVersion.set(version)
                partnerListChangedSubject.onSuccess(Unit)
            } else {
                partnerListChangedSubject.onComplete()
            }

            val log: BaseLog = ConsentLog
            val level = Level.CONFIG
            if (log.isEnabled) {
                log.logger.log(level, "Ads partner list info extracted, version=$version, " +
                        "bool partners count=${boolPartnerList.size}, iab partners count=${iabPartnerList.size}, ")
            }
        }.getOrElse { exception ->
            val log: BaseLog = ConsentLog
            // Any exception raised while building the lists or reading the setting ends here,
            // where it is logged and not rethrown.
            val level = Level.SEVERE
            if (log.isEnabled) {
                log.logger.log(level, "Can't extract ads partner list info: ${exception.message}")
            }
            partnerListChangedSubject.onComplete()
        }
    }

    override fun getBoolPartnerList(): List<AdsBoolPartnerData> {
        return boolPartnerList
    }

    override fun getIabPartnerList(): List<AdsIabPartnerData> {
        return iabPartnerList
    }

    override fun getPartnerListChangedMaybe(): Maybe<Unit> = partnerListChangedSubject
}
