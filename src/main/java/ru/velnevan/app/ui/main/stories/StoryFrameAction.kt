/*
 * Carries an optional call to action for a story frame (text, link and two color strings) through
 * a Parcel, and any of the four may be null.
 */
package ru.velnevan.app.ui.main.stories

import android.os.Parcel
import android.os.Parcelable

data class StoryFrameAction(
    val text: String?,
    val url: String?,
    val textColor: String?,
    val backgroundColor: String?
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes: text, url, textColor, backgroundColor.
     * Changing the order on only one side swaps field values without raising any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * writeString accepts null, so missing fields round-trip as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(url)
        parcel.writeString(textColor)
        parcel.writeString(backgroundColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoryFrameAction> {
        override fun createFromParcel(parcel: Parcel): StoryFrameAction {
            return StoryFrameAction(parcel)
        }

        override fun newArray(size: Int): Array<StoryFrameAction?> {
            return arrayOfNulls(size)
        }
    }
}
