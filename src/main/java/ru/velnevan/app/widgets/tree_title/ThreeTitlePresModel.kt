/*
 * Carries a header, a title and styled available and used texts for one row.
 */
package ru.velnevan.app.widgets.tree_title

import android.text.SpannableString
import ru.velnevan.app.base.widgets.ItemData

class ThreeTitlePresModel(val header: String, val title: String, val available: SpannableString, val used: SpannableString) : ItemData
