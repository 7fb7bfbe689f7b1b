/*
 * Carries a VAST time offset, an optional unit and a float amount, through an Android Parcel.
 * writeToParcel writes the unit ordinal, or -1 when absent, then the amount, and CREATOR reads
 * both back in that same order.
 */
package com.quarilin.ads.video.parser.offset

import android.os.Parcel
import android.os.Parcelable

@Suppress("MagicNumber")
class VastTimeOffset(
    private val unit: OffsetUnit?,
    private val amount: Float
) : Parcelable {
    fun getUnit() = unit

    fun getAmount() = amount

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // -1 marks a missing unit
        dest.writeInt(unit?.ordinal ?: -1)
        dest.writeFloat(amount)
    }

    override fun describeContents() = 0

    enum class OffsetUnit {
        MILLISECONDS,
        PERCENTS,
        POSITION
    }

    companion object CREATOR : Parcelable.Creator<VastTimeOffset?> {
        override fun createFromParcel(parcel: Parcel): VastTimeOffset {
            val unitOrdinal = parcel.readInt()
            // The ordinal indexes values(), so reordering OffsetUnit entries changes how parcelled
            // offsets decode.
            val unit = if (-1 == unitOrdinal) null else OffsetUnit.values()[unitOrdinal]
            val amount = parcel.readFloat()
            return VastTimeOffset(unit, amount)
        }

        override fun newArray(size: Int): Array<VastTimeOffset?> {
            return arrayOfNulls(size)
        }
    }
}
