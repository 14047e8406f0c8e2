/*
 * Writes and reads the funnel event models as one flat structure of named fields, with a layout
 * shared by the interstitial/banner and video models. A concrete subclass passes the model's
 * KClass, which picks the descriptor's trailing elements and which model deserialize builds.
 * serialize writes the shared fields at indices 0 to 11, then the model-specific ones at 12 and
 * 13. deserialize collects fields by index into locals and builds the model only once the input
 * ends.
 */
package com.velsavio.ulamandroidsdk.event.models

import kotlin.reflect.KClass

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal abstract class BaseFunnelSerializer<T : BaseFunnelModel>(
    private val modelClass: KClass<T>
) : KSerializer<T> {
    /**
     * Holds the descriptor after its first build, so later reads of descriptor reuse it; it starts
     * null for each serializer instance.
     */
    private var cachedDescriptor: SerialDescriptor? = null
    /**
     * Element indices come from the order of the element calls below, and serialize and
     * deserialize hard-code those same numbers, so inserting or reordering an element shifts every
     * later index. The element descriptors supply names; the values are written and read with the
     * serializer passed at each call.
     */
    override val descriptor: SerialDescriptor
        get() = cachedDescriptor ?: buildClassSerialDescriptor("BaseFunnelModel") {
            element("step", serializer<JsonObject>().descriptor)
            element("request_id", serializer<String>().descriptor)
            element("placement_name", serializer<String>().descriptor)
            element<String>("failure_reason")
            element("mediator", serializer<String>().descriptor)
            element("ad_unit_id", serializer<String>().descriptor)
            element("network", serializer<String>().descriptor)
            element("tech_version", serializer<String>().descriptor)
            element("value", serializer<Double>().descriptor)
            element<JsonObject>("auction_type")
            element<Int>("rank")
            element<Int>("total_calls")
            // Indices 12 and 13 differ by model: interstitial/banner gets only type at 12, and
            // video gets reward_product at 12 and reward_amount at 13. Any other model class has
            // just the twelve shared elements.
            if (modelClass == InterstitialBannerFunnelModel::class) {
                element<JsonObject>("type")
            } else if (modelClass == VideoAdFunnelModel::class) {
                element<String>("reward_product")
                element("reward_amount", serializer<Long>().descriptor)
            }
        }.also {
            cachedDescriptor = it
        }

    override fun serialize(encoder: Encoder, value: T) =
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, serializer<StandardAdStep>(), value.step)
            encodeStringElement(descriptor, 1, value.requestId)
            // A null optional field is skipped rather than written as null, so its key is absent;
            // for example, a null placementName produces no placement_name entry.
            value.placementName?.let { encodeStringElement(descriptor, 2, it) }
            value.failureReason?.let { encodeStringElement(descriptor, 3, it) }
            encodeStringElement(descriptor, 4, value.mediator)
            value.adUnitId?.let { encodeStringElement(descriptor, 5, it) }
            value.network?.let { encodeStringElement(descriptor, 6, it) }
            encodeStringElement(descriptor, 7, value.techVersion)
            value.value?.let { encodeDoubleElement(descriptor, 8, it) }
            value.auctionType?.let {
                encodeSerializableElement(descriptor, 9, serializer<StandardAdAuctionType>(), it)
            }
            value.rank?.let { encodeIntElement(descriptor, 10, it) }
            value.totalCalls?.let { encodeIntElement(descriptor, 11, it) }
            // This branch follows the runtime type of value, while the descriptor's extra elements
            // follow modelClass, so index 12 means type or reward_product depending on which model
            // the subclass handles.
            when (value) {
                is InterstitialBannerFunnelModel -> {
                    encodeSerializableElement(descriptor, 12, serializer<StandardAdType>(), value.type)
                }

                is VideoAdFunnelModel -> {
                    value.rewardProduct?.let { encodeStringElement(descriptor, 12, it) }
                    value.rewardAmount?.let { encodeLongElement(descriptor, 13, it) }
                }
            }
        }

    @Suppress("CyclomaticComplexMethod")
    override fun deserialize(decoder: Decoder): T =
        decoder.decodeStructure(descriptor) {
            // Each field starts as null, so a key missing from the input stays null; only the
            // required fields are checked later with !!.
            var step: Any? = null
            var requestId: String? = null
            var placementName: String? = null
            var failureReason: String? = null
            // step and mediator are held as Any? and are cast back to their types when the model
            // is built.
            var mediator: Any? = null
            var adUnitId: String? = null
            var network: String? = null
            var techVersion: String? = null
            var value: Double? = null
            var auctionType: StandardAdAuctionType? = null
            var rank: Int? = null
            var totalCalls: Int? = null
            var type: StandardAdType? = null

            var rewardProduct: String? = null
            var rewardAmount: Long? = null

            // Reads keys in whatever order the input gives them until DECODE_DONE. Any index other
            // than 0 to 13, such as an unknown-name code, also ends the loop, and no further
            // fields are read.
            while (true) {
                when (decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> step = decodeSerializableElement(
                        descriptor,
                        0,
                        StandardAdStep.serializer()
                    )

                    1 -> requestId = decodeStringElement(descriptor, 1)
                    2 -> placementName = decodeStringElement(descriptor, 2)
                    3 -> failureReason = decodeStringElement(descriptor, 3)
                    4 -> mediator = decodeStringElement(descriptor, 4)
                    5 -> adUnitId = decodeStringElement(descriptor, 5)
                    6 -> network = decodeStringElement(descriptor, 6)
                    7 -> techVersion = decodeStringElement(descriptor, 7)
                    8 -> value = decodeDoubleElement(descriptor, 8)
                    9 -> auctionType = decodeSerializableElement(descriptor, 9, StandardAdAuctionType.serializer())
                    10 -> rank = decodeIntElement(descriptor, 10)
                    11 -> totalCalls = decodeIntElement(descriptor, 11)
                    // Index 12 holds the ad type or the reward product, depending on the model
                    12 -> {
                        if (modelClass == InterstitialBannerFunnelModel::class) {
                            type = decodeSerializableElement(descriptor, 12, StandardAdType.serializer())
                        } else if (modelClass == VideoAdFunnelModel::class) {
                            rewardProduct = decodeStringElement(descriptor, 12)
                        }
                    }

                    // Index 13 exists only in the video descriptor, so only a VideoAdFunnelModel
                    // decode reaches it.
                    13 -> rewardAmount = decodeLongElement(descriptor, 13)

                    else -> break
                }
            }

            // Required fields are unwrapped with !!, so input that lacks step, request_id,
            // mediator or tech_version throws NullPointerException. Interstitial/banner also needs
            // type, and video needs ad_unit_id. Any modelClass other than interstitial/banner
            // builds a VideoAdFunnelModel, and the result is cast to T unchecked.
            if (modelClass == InterstitialBannerFunnelModel::class) {
                InterstitialBannerFunnelModel(
                    type = type!!,
                    step = step!! as StandardAdStep,
                    requestId = requestId!!,
                    placementName = placementName,
                    failureReason = failureReason,
                    mediator = mediator!! as String,
                    adUnitId = adUnitId,
                    network = network,
                    techVersion = techVersion!!,
                    value = value,
                    auctionType = auctionType,
                    rank = rank,
                    totalCalls = totalCalls
                ) as T
            } else {
                VideoAdFunnelModel(
                    step = step!! as StandardAdStep,
                    requestId = requestId!!,
                    placementName = placementName,
                    failureReason = failureReason,
                    mediator = mediator!! as String,
                    adUnitId = adUnitId!!,
                    network = network,
                    techVersion = techVersion!!,
                    value = value,
                    auctionType = auctionType,
                    rank = rank,
                    totalCalls = totalCalls,
                    rewardProduct = rewardProduct,
                    rewardAmount = rewardAmount
                ) as T
            }
        }
}
