/*
 * Holds one story frame, a media URL plus its content, and sends it through an Android Parcel.
 * writeToParcel writes the URL and then the content's fields, and the Parcel constructor reads
 * them back in that same order, so the two must stay in step.
 */
package ru.velnevan.app.ui.main.stories

import android.os.Parcel
import android.os.Parcelable

data class StoryFrame(
    val imageUrl: String,
    val content: StoryFrameContent
) : Parcelable {
    /**
     * This matches the substring anywhere, so "clip.mp4?x=1" counts as video.
     */
    val isVideo: Boolean
        get() = imageUrl.contains(".mp4")

    /**
     * readString()!! throws if the URL slot reads back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        StoryFrameContent.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        // Content is written inline, without a class name header
        content.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoryFrame> {
        override fun createFromParcel(parcel: Parcel): StoryFrame {
            return StoryFrame(parcel)
        }

        override fun newArray(size: Int): Array<StoryFrame?> {
            return arrayOfNulls(size)
        }
    }
}
