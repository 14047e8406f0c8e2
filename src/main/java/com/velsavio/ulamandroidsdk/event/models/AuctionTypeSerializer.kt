/*
 * Converts StandardAdAuctionType to and from a single JSON string, declared with a primitive
 * STRING descriptor. serialize writes the constant's wireName lowercased with Locale.ROOT, so the
 * output does not depend on the device locale.
 */
package com.velsavio.ulamandroidsdk.event.models

import java.util.Locale

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class AuctionTypeSerializer : KSerializer<StandardAdAuctionType> {
    override val descriptor =
        PrimitiveSerialDescriptor("InterstitialBannerFunnelModel.StandardAdAuctionType", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: StandardAdAuctionType) =
        encoder.encodeString(value.wireName.lowercase(Locale.ROOT))

    /**
     * Matching is exact and case-sensitive, so "Waterfall" or "BIDDING" throws
     * IllegalArgumentException naming the rejected text. serialize only emits the lowercase wire
     * names, so its own output reads back.
     */
    override fun deserialize(decoder: Decoder): StandardAdAuctionType =
        when (val name = decoder.decodeString()) {
            "waterfall" -> StandardAdAuctionType.Waterfall
            "bidding" -> StandardAdAuctionType.Bidding
            else -> throw IllegalArgumentException(
                "InterstitialBannerFunnelModel.StandardAdAuctionType could not parse: $name"
            )
        }
}
