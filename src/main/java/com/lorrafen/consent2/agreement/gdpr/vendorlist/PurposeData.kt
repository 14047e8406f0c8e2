/*
 * Parcelable description of one purpose: its type, id, name, description and illustration texts.
 * The type is written as its enum constant name and restored with valueOf. The illustrations are
 * written as a string list and read back as an ArrayList. Fields must be read in exactly the order
 * writeToParcel writes them.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Purpose information.
 */
@Keep
data class PurposeData(
    val purposeType: PurposeType,
    val id: Int,
    val name: String,
    val description: String,
    val illustrations: List<String>
) : Parcelable {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PurposeData> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Storing the constant name means renaming a PurposeType constant breaks reading a parcel
        // written under the old name.
        dest.writeString(purposeType.name)
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeStringList(illustrations)
    }

    class Creator : Parcelable.Creator<PurposeData> {

        override fun createFromParcel(parcel: Parcel): PurposeData {
            // valueOf throws IllegalArgumentException when the string names no constant.
            val purposeType = PurposeType.valueOf(parcel.readString()!!)
            val id = parcel.readInt()
            val name = parcel.readString()!!
            val description = parcel.readString()!!
            // createStringArrayList returns null for a list written as null, and requireNotNull
            // turns that into IllegalArgumentException.
            val illustrations = requireNotNull(parcel.createStringArrayList())

            return PurposeData(
                purposeType = purposeType,
                id = id,
                name = name,
                description = description,
                illustrations = illustrations
            )
        }

        override fun newArray(size: Int): Array<PurposeData?> {
            return arrayOfNulls(size)
        }
    }
}
