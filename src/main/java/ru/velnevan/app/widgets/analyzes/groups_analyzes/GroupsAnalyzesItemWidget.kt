/*
 * Shows one analysis group. setData writes the title, has Glide load picUrl cropped to a circle at
 * the size dp returns for 40, and sends clicks on the whole row to the model's onClick.
 */
package ru.velnevan.app.widgets.analyzes.groups_analyzes

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import ru.velnevan.app.R
import ru.velnevan.app.base.glide.GlideApp
import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.utils.dp

class GroupsAnalyzesItemWidget : LinearLayout, Widget {

	private var tvTitle: TextView
	private var ivImage: AppCompatImageView

	constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
		inflate(context, R.layout.w_item_categories_analizes, this)

		tvTitle = findViewById(R.id.tvTitle)
		ivImage = findViewById(R.id.ivImage)
	}

	override fun setData(item: ItemData) {

		(item as AnalysisGroupPresModel).let { model ->
			tvTitle.text = model.title

			GlideApp.with(context)
				.load(model.picUrl)
				.override(dp(40, context))
				.circleCrop()
				.into(ivImage)

			// Each call replaces the previous listener. onClick is read at click time, so a
			// callback set after setData still runs.
			setOnClickListener {
				model.onClick(model)
			}
		}
	}
}
