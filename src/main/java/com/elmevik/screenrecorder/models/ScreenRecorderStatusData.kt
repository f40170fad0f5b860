/*
 * Wraps one recorder status so it can be written into and restored from a Parcel, storing only the
 * enum constant's name as a string.
 */
package com.elmevik.screenrecorder.models

import android.os.Parcel
import android.os.Parcelable

data class ScreenRecorderStatusData(
    val status: ScreenRecorderStatus
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<ScreenRecorderStatusData> {
            override fun createFromParcel(parcel: Parcel): ScreenRecorderStatusData {
                // Restores by constant name, so renaming a constant breaks parcels written before
                // the rename; a null string fails the non-null assertion and an unknown name makes
                // valueOf throw.
                val status = ScreenRecorderStatus.valueOf(parcel.readString()!!)
                return ScreenRecorderStatusData(status)
            }
            override fun newArray(size: Int): Array<ScreenRecorderStatusData?> = arrayOfNulls(size)
        }
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the name rather than the ordinal, so reordering constants stays compatible.
        parcel.writeString(status.name)
    }
}
