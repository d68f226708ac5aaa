/*
 * Models the questions of a checkup form as a closed set of three kinds: free text, single choice
 * and multiple choice. Each kind shares an id, a title and a required flag. The two choice kinds
 * also carry their options, the current selection and an optional free-answer field, which the
 * builder shows only when it is non-null.
 */
package ru.velnevan.app.models.services.telecheckup_form_builder

sealed class FormItem(
    val id: Long,
    val title: String,
    val required: Boolean
) {

    /**
     * A null text means there is no prefilled answer, and the builder then leaves the view's text
     * untouched.
     */
    class Text(
        id: Long,
        title: String,
        required: Boolean,
        val hint: String = "",
        val text: String? = null
    ) : FormItem(id, title, required)

    class RadioButtons(
        id: Long,
        title: String,
        required: Boolean,
        val selectedItemId: Long? = null,
        val items: List<Item>,
        val freeAnswer: FreeAnswer? = null
    ) : FormItem(id, title, required) {

        class Item(
            val id: Long,
            val text: String
        )

        class FreeAnswer(
            val hint: String = "",
            val text: String? = null
        )
    }

    class Checkboxes(
        id: Long,
        title: String,
        required: Boolean,
        val selectedItemIds: List<Long> = emptyList(),
        val items: List<Item>,
        val freeAnswer: FreeAnswer? = null
    ) : FormItem(id, title, required) {

        class Item(
            val id: Long,
            val text: String
        )

        class FreeAnswer(
            val hint: String = "",
            val text: String? = null
        )
    }
}
