/*
 * Converts a configuration record to and from serialized form with a hand-written serializer whose
 * descriptor names three elements: app_key, network and ext. Deserializing reads the elements in
 * whatever order the decoder reports them and leaves absent strings empty and ext null. The ext
 * element is read as a JsonArray and turned into a list of maps through JsonConverter. Serializing
 * always writes both strings and writes ext only when it is non-null.
 */
package com.velsavio.ulamandroidsdk.configurations.models.v2

import com.velsavio.ulamandroidsdk.configurations.utils.JsonConverter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.serializer

@Serializable(with = ConfigurationModel.Serializer::class)
data class ConfigurationModel(
    val appKey: String,
    val network: String,
    val ext: List<Map<String, Any>>?,
) {
    object Serializer : KSerializer<ConfigurationModel> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("ConfigurationModel") {
                // The element positions here are the indexes 0, 1 and 2 used in deserialize and
                // serialize, so reordering them would swap fields.
                element<String>("app_key")
                element<String>("network")
                // Declared as a JsonArray because Map<String, Any> has no built-in serializer, so
                // the arbitrary JSON goes through JsonConverter instead.
                element<JsonArray>("ext")
            }
        override fun deserialize(decoder: Decoder): ConfigurationModel {
            return decoder.decodeStructure(descriptor) {
                var appKey = ""
                var network = ""
                var ext: List<Map<String, Any>>? = null
                loop@ while (true) {
                    // Any index other than 0, 1 or 2, including the end-of-structure signal, ends
                    // the loop.
                    when (val index = decodeElementIndex(descriptor)) {
                        0 -> appKey = decodeStringElement(descriptor, index)
                        1 -> network = decodeStringElement(descriptor, index)
                        // Only the object entries of the array are kept.
                        2 -> ext = JsonConverter.fromJson(
                            decodeSerializableElement(
                                descriptor,
                                index,
                                serializer<JsonArray>(),
                            ),
                        ).toTypedArray().filterIsInstance<Map<String, Any>>()
                        else -> break@loop
                    }
                }
                // Keys never seen keep their defaults, so input with only network yields an empty
                // appKey and a null ext.
                ConfigurationModel(appKey, network, ext)
            }
        }
        override fun serialize(encoder: Encoder, value: ConfigurationModel) {
            encoder.encodeStructure(descriptor) {
                encodeStringElement(descriptor, 0, value.appKey)
                encodeStringElement(descriptor, 1, value.network)
                value.ext?.let { encodeSerializableElement(descriptor, 2, serializer<JsonArray>(), JsonConverter.toJson(it)) }
            }
        }
    }
}
