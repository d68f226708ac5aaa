/*
 * Makes a story and its frames Parcelable so a list of them can travel in an Intent;
 * createFromParcel must read fields in exactly the order writeToParcel writes them.
 */
package ru.velnevan.app.ui.main.stories

import android.os.Parcel
import android.os.Parcelable

data class Story(
    val id: Int,
    val imageUrl: String?,
    val title: String,
    val read: Boolean,
    var frames: List<StoryFrame>
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(imageUrl)
        dest.writeString(title)
        // The boolean is stored as 1 or 0, and reading treats any non-zero value as true.
        dest.writeInt(if (read) 1 else 0)
        // The frame count goes first so reading knows how many frames to rebuild; each frame is
        // then written inline by its own writeToParcel.
        dest.writeInt(frames.size)
        frames.forEach { frame -> frame.writeToParcel(dest, flags) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Story> {
        override fun createFromParcel(source: Parcel): Story {
            return Story(
                source.readInt(),
                source.readString(),
                source.readString()!!,
                source.readInt() != 0,

                source.readInt().let { size ->
                    ArrayList<StoryFrame>(size)
                        .apply { repeat(size) { add(StoryFrame.CREATOR.createFromParcel(source)) } }
                }
            )
        }

        override fun newArray(size: Int): Array<Story?> {
            return arrayOfNulls(size)
        }
    }
}
