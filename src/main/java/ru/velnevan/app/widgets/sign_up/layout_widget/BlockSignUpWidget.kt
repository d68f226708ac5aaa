/*
 * Renders a block of sign-up cards: an optional title and subtitle header, plus a GridLayout
 * rebuilt from the model's card list on every setData. Each card's type string selects a short,
 * tall or long card widget and a matching cell. Short uses one column and one row, tall uses one
 * column and two rows, and long uses two columns and one row. Cards are added in list order with
 * undefined positions, so GridLayout places them itself. A type matching none of the three adds
 * nothing.
 */
package ru.velnevan.app.widgets.sign_up.layout_widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.models.data.blocks_sign_up.BlockType
import ru.velnevan.app.ui.main.sign_up.BlockPresModel
import ru.velnevan.app.utils.goneIf
import ru.velnevan.app.widgets.sign_up.item_widget.CardSignUpLongWidget
import ru.velnevan.app.widgets.sign_up.item_widget.CardSignUpShortWidget
import ru.velnevan.app.widgets.sign_up.item_widget.CardSignUpTallWidget

class BlockSignUpWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Widget {
    init {
        inflate(context, R.layout.w_block_sign_up, this)
    }

    private var tvTitle: TextView = findViewById(R.id.tvTitle)
    private var tvSubTitle: TextView = findViewById(R.id.tvSubTitle)
    private var rvCards: GridLayout = findViewById(R.id.rvCards)
    private var vTextBlock: LinearLayout = findViewById(R.id.vTextBlock)

    override fun setData(item: ItemData) {
        item as BlockPresModel
        tvTitle.text = item.title
        tvSubTitle.text = item.subtitle

        // Each header line is handled separately. For example, title "A" with a null subtitle
        // leads to goneIf being called for the subtitle only, while the text block stays, because
        // the block check below needs both to be empty.
        tvTitle.goneIf(item.title.isNullOrEmpty())
        tvSubTitle.goneIf(item.subtitle.isNullOrEmpty())
        vTextBlock.goneIf(item.title.isNullOrEmpty() && item.subtitle.isNullOrEmpty())

        rvCards.apply {
            // The old cards are removed first, so binding again does not add the new cards after
            // the previous ones.
            removeAllViews()
            // The row count is twice the card count, because no card spans more than two rows. For
            // example, three cards give 6 rows. A null card list gives 0.
            rowCount = item.cards?.size?.times(2) ?: 0
            // truncates to 0, so the cell width is taken from the column weight
            val weight = -1 * 0.5
            item.cards?.forEach { card ->
                var params: GridLayout.LayoutParams
                // type is compared with each BlockType value string; a card matching no branch is
                // skipped.
                when (card.type) {
                    BlockType.SHORT.value -> {
                        params = GridLayout.LayoutParams().apply {
                            // A column weight of 1f, combined with the zero width from weight,
                            // lets short and tall cells share spare width equally.
                            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
                            rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
                            width = weight.toInt()
                        }
                        addView(
                            CardSignUpShortWidget(context).apply {
                                setData(card)
                            },
                            params,
                        )
                    }
                    BlockType.TALL.value -> {
                        params = GridLayout.LayoutParams().apply {
                            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
                            // A row span of 2 makes the tall card take the height of two short
                            // cards placed beside it.
                            rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 2, 1f)
                            width = weight.toInt()
                        }
                        addView(
                            CardSignUpTallWidget(context).apply {
                                setData(card)
                            },
                            params,
                        )
                    }
                    BlockType.LONG.value -> {
                        params = GridLayout.LayoutParams().apply {
                            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2)
                            rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f)
                            // Width -1 is MATCH_PARENT. With a two-column span and no column
                            // weight, a long card stretches across the whole row.
                            width = -1
                        }
                        addView(
                            CardSignUpLongWidget(context).apply {
                                setData(card)
                            },
                            params,
                        )
                    }
                }
            }
        }
    }
}
