/*
 * Parcelable holder for a data category's id and name, with hand-written parcel code.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Data Categories information.
 */
@Keep
data class DataCategoryData(
    val id: Int,
    val name: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataCategoryData> = Creator()
    }

    override fun describeContents(): Int = 0

    /**
     * The write order, id then name, must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    class Creator : Parcelable.Creator<DataCategoryData> {
        override fun createFromParcel(parcel: Parcel): DataCategoryData {
            val id = parcel.readInt()
            // A null string in this position throws NullPointerException.
            val name = parcel.readString()!!
            return DataCategoryData(id, name)
        }

        override fun newArray(size: Int): Array<DataCategoryData?> {
            return arrayOfNulls(size)
        }
    }
}
