/*
 * Holds the title, description, colors, read flag and optional action for a story frame, and
 * writes them to a Parcel. The Parcel constructor reads exactly what writeToParcel emits: the id,
 * four nullable strings, the read flag as an int, and then a presence marker that is followed by
 * the action's fields only when it is nonzero.
 */
package ru.velnevan.app.ui.main.stories

import android.os.Parcel
import android.os.Parcelable

data class StoryFrameContent(
    val id: Int,
    val title: String?,
    val titleColor: String?,
    val descriptions: String?,
    val descriptionsColor: String?,
    val read: Boolean,
    val action: StoryFrameAction?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        // A zero marker means no action was written
        if (parcel.readInt() == 0) null else StoryFrameAction.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(titleColor)
        parcel.writeString(descriptions)
        parcel.writeString(descriptionsColor)
        // The flag is stored as 1 or 0 and restored with readInt() != 0.
        parcel.writeInt(if (read) 1 else 0)
        // The marker lets a null action round-trip. The reader treats any nonzero marker as
        // meaning an action follows.
        if (action == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            action.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoryFrameContent> {
        override fun createFromParcel(parcel: Parcel): StoryFrameContent {
            return StoryFrameContent(parcel)
        }

        override fun newArray(size: Int): Array<StoryFrameContent?> {
            return arrayOfNulls(size)
        }
    }
}
