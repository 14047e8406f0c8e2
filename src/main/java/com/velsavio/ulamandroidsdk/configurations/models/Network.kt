/*
 * Maps each network to its lowercase server name and back through a custom string serializer. This
 * lets the configuration and bidding models hold a Network field directly.
 */
package com.velsavio.ulamandroidsdk.configurations.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The networks as the server names them ([value]); a name the SDK does not know reads as
 * Unsupported.
 */
@Serializable(with = Network.Serializer::class)
enum class Network(val value: String) {
    AdColony("adcolony"),
    AdMob("admob"),
    AppLovin("applovin"),
    BidMachine("bidmachine"),
    Facebook("facebook"),
    Fyber("fyber"),
    InMobi("inmobi"),
    IronSource("ironsource"),
    Mintegral("mintegral"),
    Tapjoy("tapjoy"),
    UnityAds("unityads"),
    Vungle("vungle"),
    Unsupported("unsupported");

    object Serializer : KSerializer<Network> {
        override val descriptor = PrimitiveSerialDescriptor("Network", PrimitiveKind.STRING)

        /**
         * The serializer writes value and not the enum name. A name that was read as Unsupported
         * is therefore written back as "unsupported".
         */
        override fun serialize(encoder: Encoder, value: Network) = encoder.encodeString(value.value)

        /**
         * Matching is exact and case-sensitive on value. "ironsource" gives IronSource, but
         * "IronSource" or an unknown name gives Unsupported, so one new network does not fail the
         * whole decode.
         */
        override fun deserialize(decoder: Decoder): Network =
            decoder.decodeString().let { name -> Network.entries.firstOrNull { it.value == name } ?: Unsupported }
    }
}
