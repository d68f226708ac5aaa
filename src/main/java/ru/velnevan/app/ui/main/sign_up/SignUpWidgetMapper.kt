/*
 * Converts repository data for the sign-up screen into presentation models. A story record becomes
 * either a light preview or a full Story with one frame per content entry. Sign-up blocks become
 * BlockPresModel lists. Their cards get a picture picked by layout type, colours parsed with white
 * as the default, and price text with a currency or format label.
 */
package ru.velnevan.app.ui.main.sign_up

import ru.velnevan.app.models.data.blocks_sign_up.BlockSignUpScreen
import ru.velnevan.app.models.data.blocks_sign_up.BlockType
import ru.velnevan.app.models.data.shop.Stories
import ru.velnevan.app.ui.main.stories.Story
import ru.velnevan.app.ui.main.stories.StoryFrame
import ru.velnevan.app.ui.main.stories.StoryFrameAction
import ru.velnevan.app.ui.main.stories.StoryFrameContent
import ru.velnevan.app.utils.parseColor

class SignUpWidgetMapper {
    fun mapStories(from: Stories): StoryPresModel {
        return StoryPresModel(from.id, from.imageUrl, from.title, from.read)
    }

    /**
     * Frames keep the order of the content entries. A missing action still yields a
     * StoryFrameAction, with all four of its fields null.
     */
    fun mapStory(from: Stories): Story {
        return Story(
            from.id,
            from.imageUrl,
            from.title,
            from.read,
            from.content.map {
                StoryFrame(
                    it.imageUrl,
                    StoryFrameContent(
                        it.id,
                        it.title,
                        it.titleColor,
                        it.description,
                        it.descriptionColor,
                        it.read,
                        StoryFrameAction(it.action?.text, it.action?.url, it.action?.textColor, it.action?.backgroundColor)
                    )
                )
            }
        )
    }

    /**
     * The output keeps the input's order and length. A block with null cards keeps null, not an
     * empty list.
     */
    fun mapBlocks(from: List<BlockSignUpScreen>): List<BlockPresModel> {
        val map = ArrayList<BlockPresModel>()
        from.forEach {
            map.add(
                BlockPresModel(
                    it.title,
                    it.subtitle,
                    it.cards?.map { card ->
                        // Picture variant is chosen by the card layout type
                        val picture = when(card.type) {
                            BlockType.LONG.value -> card.pictures.long
                            BlockType.SHORT.value -> card.pictures.short
                            BlockType.TALL.value -> card.pictures.tall
                            else -> null
                        }
                        // A missing colour falls back to "#ffffff" before parsing, and a missing
                        // link becomes an empty string. Price text is filled only for a positive
                        // price, and only then does the currency slot hold currency; in every
                        // other case it holds priceFormat. For example, price 250 gives "250" with
                        // the currency, while a price of 0, a negative price or null gives "" with
                        // priceFormat.
                        CardPresModel(
                            card.title,
                            card.subtitle,
                            picture,
                            parseColor(card.color ?: "#ffffff"),
                            parseColor(card.titleColor ?: "#ffffff"),
                            parseColor(card.subtitleColor ?: "#ffffff"),
                            card.link ?: "",
                            card.type,
                            if (card.price != null && card.price != 0 && card.price!! > 0) card.price.toString() else "",
                            if (card.price != null && card.price != 0) {
                                if (card.price!! > 0) card.currency else card.priceFormat
                            } else card.priceFormat
                        )
                    }?.toMutableList()
                )
            )
        }
        return map
    }
}
