/*
 * Inflates each layout listed in LOOKUPS under the app theme and checks, view by view, that the
 * ids listed for it exist with the expected classes. Names become resource ids by reflection on
 * the generated R.layout and R.id classes, and type names become classes through TYPES. The two
 * companion tables must therefore agree: every type a lookup names has to be a key of TYPES. Each
 * layout goes into its own new LinearLayout parent. A lookup either searches the inflated tree by
 * id or, for ".", takes the layout's root. Koin is stopped after the test.
 */
package ru.velnevan.app.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.CalendarView
import com.willy.ratingbar.BaseRatingBar
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.Widget
import ru.velnevan.app.views.DrImageView
import ru.velnevan.app.views.DrView
import ru.velnevan.app.views.LoaderDrView
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.TranslatedEditTextDrView
import ru.velnevan.app.views.dots_indicator.DotsIndicator
import ru.velnevan.app.views.progress_bar.ProgressBarSegment

/**
 * Robolectric supplies the Android framework and the app's merged resources. R fields therefore
 * resolve to real layouts, styles and ids, and inflation builds real view objects instead of
 * throwing on stub methods.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    /**
     * Clears the global Koin context after the test, so a test run later in the same JVM can start
     * Koin again without finding one already started.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Every layout that base/, views/ and widgets/ name inflates under the app's theme, and in each the views that
     * base/, views/ and widgets/ look up are there with the types the code casts them to. An item
     * layout holds the widget that ItemHolder binds (id widget); "." is the layout's root.
     */
    @Test
    fun everyLayoutInflatesWithTheViewsTheCodeLooksUp() {
        // Wraps the application context in AppTheme so that theme attribute references in the
        // layouts (?attr values, styles, colours) resolve as they do in the app. An attribute the
        // active theme does not define makes inflation throw.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // The inflater takes the themed wrapper as its context, so every inflated view is created
        // with AppTheme applied.
        val inflater = LayoutInflater.from(context)
        // mapOf keeps insertion order, so layouts are checked in table order, and the first
        // failure ends the test. A failure can be a name that is not a field of R.layout
        // (NoSuchFieldException), a layout that throws during inflation, or a failed assertTrue;
        // any later layouts stay unchecked in that run. Every layout gets a new parent, so no
        // views from an earlier layout remain.
        LOOKUPS.keys.forEach { name ->
            val parent = LinearLayout(context)
            // getInt(null) reads the static int field named by the layout, so "w_host" yields
            // R.layout.w_host. With attachToRoot true, inflate returns the parent, not the
            // layout's own root, so root here is the LinearLayout holding the inflated tree;
            // findViewById on it still reaches every view of the layout. Attaching also lets
            // layouts whose root is a merge tag inflate, with their children going straight into
            // parent.
            val root = inflater.inflate(R.layout::class.java.getField(name).getInt(null), parent, true)
            // A layout with no lookups is only inflated. For i_enter_promo_code the value ""
            // splits into one empty string, which the filter drops, leaving nothing to check. The
            // filter also drops the empty pieces a doubled space would make.
            LOOKUPS.getValue(name).split(" ").filter { it.isNotEmpty() }.forEach { lookup ->
                val (id, type) = lookup.split(":")
                // "." takes the parent's first child, which is the layout's root because the
                // parent was empty before inflation; for i_base_drum_value that root must be a
                // TextView. If the root is a merge tag, the first child is its first merged view
                // instead. Any other id is read from R.id by reflection, which throws
                // NoSuchFieldException if the app has no such id. findViewById returns null when
                // the id exists but not in this layout. When several views share the id, it
                // returns the first one met depth-first.
                val view: View? = if (id == ".") parent.getChildAt(0) else root.findViewById(R.id::class.java.getField(id).getInt(null))
                // isInstance accepts subclasses and rejects null. A missing view fails with a
                // message such as "w_host: ivChecked is null, not ImageView", and a check like
                // widget:Widget passes for any Widget subclass. TYPES.getValue throws
                // NoSuchElementException for a type name absent from TYPES, which also fails the
                // test.
                assertTrue("$name: $id is ${view?.javaClass?.name}, not $type", TYPES.getValue(type).isInstance(view))
            }
        }
    }

    /**
     * Both tables are built once, on first access to the companion, and are only read afterwards.
     */
    private companion object {
        /**
         * Maps each class's simple name to its Java class, so the type names in LOOKUPS are bare
         * class names such as ListWidget or CardView. Because the key drops the package, two
         * classes with the same simple name would share one key, and associate keeps the last. The
         * list mixes framework widgets, AndroidX and library views, and the app's own views. Broad
         * types such as View or ViewGroup let a lookup check only that the view exists, or only
         * that it is a container.
         */
        val TYPES = listOf(
            View::class, ViewGroup::class, TextView::class, EditText::class, ImageView::class, AppCompatImageView::class,
            FrameLayout::class, LinearLayout::class, RelativeLayout::class, GridLayout::class, CardView::class,
            RecyclerView::class, CalendarView::class, BaseRatingBar::class, ListWidget::class, Widget::class,
            LoaderDrView::class, DrView::class, DrImageView::class, TranslatableTextDrView::class,
            TranslatedEditTextDrView::class, DotsIndicator::class, ProgressBarSegment::class
        ).associate { it.java.simpleName to it.java }

        /** Layout to "id:Type" pairs: the ids base/, views/ and widgets/ look up there and the types they cast to. */
        val LOOKUPS = mapOf(
        "f_base_bottom_sheet" to "vgContentContainer:FrameLayout vShadow:View",
        "i_base_drum_value" to ".:TextView",
        "i_card_long_sign_up_widget" to "tvTitle:TextView vCard:CardView cvCard:CardView ivImage:AppCompatImageView tvPrice:TextView tvTitlePrice:TextView cvPrice:LinearLayout",
        "i_card_short_sign_up_widget" to "tvTitle:TextView vCard:CardView cvCard:CardView ivImage:AppCompatImageView tvPrice:TextView tvTitlePrice:TextView",
        "i_card_tall_sign_up_widget" to "tvTitle:TextView tvDescription:TextView vCard:CardView cvCard:CardView ivImage:AppCompatImageView tvPrice:TextView tvTitlePrice:TextView",
        "i_consultation_date_widget" to "tvDate:TranslatableTextDrView",
        "i_consultation_widget" to "tvTime:TranslatableTextDrView vgIconWrapperService:FrameLayout ivPhotoPlaceholderService:AppCompatImageView ivServicePhoto:AppCompatImageView ivPhotoPlaceholderMedcard:AppCompatImageView vgIconWrapperPatient:FrameLayout ivPhotoMedcard:AppCompatImageView tvStatusConsultation:TranslatableTextDrView tvServiceTitle:TranslatableTextDrView tvServiceContent:TranslatableTextDrView tvNamePatient:TranslatableTextDrView tvAppointmentTypes:TranslatableTextDrView",
        "i_enter_promo_code" to "",
        "i_story_card" to "tvTitle:TextView ivImage:AppCompatImageView storyCard:LinearLayout",
        "i_telechackup_widget" to "tvCategory:TranslatableTextDrView tvNote:TranslatableTextDrView tvDescription:TranslatableTextDrView pbs:ProgressBarSegment tvStatus:TranslatableTextDrView",
        "l_consultation_date_item" to "widget:Widget",
        "l_widget_analyzes" to "widget:Widget",
        "l_widget_block_sign_up" to "widget:Widget",
        "l_widget_consultation_item" to "widget:Widget",
        "l_widget_doctor" to "widget:Widget",
        "l_widget_doctor_item" to "widget:Widget",
        "l_widget_promo_code_item" to "widget:Widget",
        "l_widget_story" to "widget:Widget",
        "l_widget_story_item" to "widget:Widget",
        "l_widget_telechackup" to "widget:Widget",
        "l_widget_telechackup_item" to "widget:Widget",
        "l_widget_telechackup_one_item" to "widget:Widget",
        "p_base_items" to "rvItems:ListWidget",
        "p_base_range_picker_drum" to "tvTitle:TextView bCancel:TextView bSave:TextView bClose:ImageView rvFirstItems:RecyclerView rvSecondItems:RecyclerView",
        "p_base_select_item_dialog" to "tvTitle:TextView bCancel:TextView bConfirm:TextView bClose:ImageView rvFileTypes:ListWidget",
        "p_base_signle_picker_drum" to "tvTitle:TextView bCancel:TextView bSave:TextView bClose:ImageView rvItems:RecyclerView",
        "p_select_photo_source" to "bCamera:TextView bGallery:TextView bCancel:TextView",
        "v_calendar" to "ivPrevMonth:ImageView tvCurrentMonth:TextView ivNextMonth:ImageView calendar:CalendarView",
        "v_calendar_day" to "tvDay:TextView vDayContainer:View vgEventsIndicatorsContainer:ViewGroup",
        "v_call_accept" to "bAcceptCall:View tvTitle:View vArrow1:View vArrow2:View vArrow3:View",
        "v_call_reject" to "bAcceptCall:View tvTitle:View vArrow1:View vArrow2:View vArrow3:View",
        "v_clinic_search_input" to "etSearchInput:TranslatedEditTextDrView bClear:DrImageView",
        "v_document_list_item" to "ivImage:ImageView ivIcon:ImageView tvFileName:TextView tvFileInfo:TextView tvType:TextView",
        "v_dr_chat_text_input" to "etInput:TranslatedEditTextDrView ivAttach:ImageView ivSend:ImageView",
        "v_dr_chat_tsar_question_answer_picker" to "rvQuestions:ListWidget",
        "v_dr_chat_writing" to "vDot1:View vDot2:View vDot3:View",
        "v_dr_edit_text_with_title" to "etText:TranslatedEditTextDrView tvTitle:TranslatableTextDrView vDivider:View",
        "v_dr_tab_bar_item" to "tvText:TranslatableTextDrView ivIcon:ImageView vNotification:View",
        "v_dr_text_view_with_title" to "tvTitle:TranslatableTextDrView tvText:TranslatableTextDrView vDivider:View ivRightIcon:ImageView",
        "v_file_search_input" to "etSearchInput:TranslatedEditTextDrView bClear:DrImageView",
        "v_incoming_call_feature_controls" to "ivIcon:ImageView tvText:TextView",
        "v_telecheckup_form_checkbox" to "tvText:TranslatableTextDrView ivChecker:ImageView vDivider:View",
        "v_telecheckup_form_checkboxes" to "tvTitle:TranslatableTextDrView etText:TranslatedEditTextDrView",
        "v_telecheckup_form_radio_button" to "tvText:TextView ivChecker:ImageView vDivider:View",
        "v_telecheckup_form_radio_buttons" to "tvTitle:TranslatableTextDrView etText:TranslatedEditTextDrView",
        "v_telecheckup_form_text_input" to "tvTitle:TranslatableTextDrView etText:TranslatedEditTextDrView",
        "w_analysis" to "tvTitle:TranslatableTextDrView rvWidget:ListWidget",
        "w_analysis_basket_item" to "tvTitle:TranslatableTextDrView tvTimeToDone:TranslatableTextDrView price:TranslatableTextDrView tvDelete:TranslatableTextDrView",
        "w_analysis_description" to "tvTitle:TranslatableTextDrView tvBioTitle:TranslatableTextDrView tvTerm:TranslatableTextDrView tvDescription:TranslatableTextDrView",
        "w_analysis_item" to "tvTitle:TranslatableTextDrView tvTimeToDone:TranslatableTextDrView price:TranslatableTextDrView tvDeleteBasket:TranslatableTextDrView tvAddBasket:TranslatableTextDrView",
        "w_analysis_title_item" to "tvTitle:TranslatableTextDrView",
        "w_appeal_slot" to "tvSlot:TextView",
        "w_bank_card" to "tvTitle:TextView tvNumber:TextView ivImage:ImageView vDivider:View",
        "w_basket_analyses" to "widget:Widget",
        "w_basket_bio" to "widget:Widget",
        "w_block_sign_up" to "tvTitle:TextView tvSubTitle:TextView rvCards:GridLayout vTextBlock:LinearLayout",
        "w_categories_analyzes_item" to "widget:Widget",
        "w_consultation" to "tvTitle:TextView tvDate:TextView vDivider:View",
        "w_consultation_results_recommendation" to "tvContentTitle:TextView tvComment:TextView rlCommentLayout:RelativeLayout vRightArrow:DrImageView vDivider:View",
        "w_country" to "tvTitle:TextView tvPhoneCode:TextView vDivider:View",
        "w_dialog_button" to "tvText:TextView",
        "w_doctor" to "vgIconWrapper:FrameLayout ivPhotoPlaceholder:AppCompatImageView ivPhoto:AppCompatImageView tvPrice:TextView tvSpecializationName:TextView tvFullName:TextView tvExperience:TextView rbRating:BaseRatingBar bLike:AppCompatImageView tvAppointmentTypes:TextView tvNearestAppointment:TextView bSelectSlot:TextView",
        "w_doctor_certificate" to "ivCertificateImage:ImageView tvCertificateName:TextView",
        "w_doctor_clinic" to "tvRating:TextView rvMetroItems:ListWidget bSelectTime:TextView tvClinicName:TextView tvAddress:TextView ivIcon:ImageView tvPrice:TextView tvTime:TextView",
        "w_doctor_description" to "tvTitle:TextView tvSubTitle:TextView tvText:TextView tvHint:TextView vDivider:View",
        "w_doctor_expert" to "vgIconWrapper:FrameLayout ivPhotoPlaceholder:AppCompatImageView ivPhoto:AppCompatImageView tvPrice:TextView tvSpecializationName:TextView tvExperience:TextView rbRating:BaseRatingBar bMore:TextView tvFullName:TextView",
        "w_doctor_review" to "rbRating:BaseRatingBar vgAvatarWrapper:FrameLayout ivAvatarPlaceholder:AppCompatImageView ivAvatar:AppCompatImageView tvName:TranslatableTextDrView tvDate:TranslatableTextDrView tvText:TranslatableTextDrView",
        "w_document" to "tvTitle:TranslatableTextDrView ivImage:AppCompatImageView vcDocument:LinearLayout vDivider:DrView",
        "w_file" to "ivIcon:AppCompatImageView ivImage:AppCompatImageView tvFileName:TranslatableTextDrView tvFileInfo:TranslatableTextDrView tvType:TranslatableTextDrView vDivider:DrView vRightArrow:DrImageView ivSelected:DrImageView",
        "w_guarantee_item" to "tvTitle:TranslatableTextDrView llCard:LinearLayout tvDescription:TranslatableTextDrView",
        "w_help_finding" to "tvTitle:TextView tvSubTitle:TextView ivImage:AppCompatImageView vHelpFindCard:FrameLayout",
        "w_host" to "tvTitle:TextView ivChecked:ImageView",
        "w_image_item" to "ivImage:AppCompatImageView",
        "w_image_mini_square" to "ivImage:ImageView ivIcon:ImageView",
        "w_item_analysis" to "widget:Widget",
        "w_item_analysis_bio" to "tvTitle:TranslatableTextDrView tvPrice:TranslatableTextDrView",
        "w_item_analysis_title" to "widget:Widget",
        "w_item_appeal_slot" to "widget:Widget",
        "w_item_bank_card" to "widget:Widget",
        "w_item_categories_analizes" to "tvTitle:TextView ivImage:AppCompatImageView",
        "w_item_category" to "widget:Widget",
        "w_item_certificate" to "widget:Widget",
        "w_item_clinic" to "widget:Widget",
        "w_item_consultation" to "widget:Widget",
        "w_item_country" to "widget:Widget",
        "w_item_description" to "widget:Widget",
        "w_item_description_v2" to "widget:Widget",
        "w_item_dialog_button" to "widget:Widget",
        "w_item_doctor_expert" to "widget:Widget",
        "w_item_doctor_expert_one" to "widget:Widget",
        "w_item_document" to "widget:Widget",
        "w_item_file" to "widget:Widget",
        "w_item_guarantee" to "widget:Widget",
        "w_item_help_finding" to "widget:Widget",
        "w_item_host" to "widget:Widget",
        "w_item_image" to "widget:Widget",
        "w_item_image_mini_square" to "widget:Widget",
        "w_item_lab_price" to "widget:Widget",
        "w_item_laboratory" to "widget:Widget",
        "w_item_laboratory_list" to "ivIcon:AppCompatImageView tvLabName:TranslatableTextDrView tvAddress:TranslatableTextDrView rvMetroItems:ListWidget tvWorkTime:TranslatableTextDrView price:TranslatableTextDrView cvMetro:LinearLayout cvWorkTime:LinearLayout",
        "w_item_languages" to "widget:Widget",
        "w_item_medcard" to "widget:Widget",
        "w_item_order_type" to "widget:Widget",
        "w_item_popup" to "ivIcon:AppCompatImageView tvLabName:TranslatableTextDrView bClose:DrImageView tvAddress:TranslatableTextDrView rvMetroItems:ListWidget tvWorkTime:TranslatableTextDrView price:TranslatableTextDrView cvMetro:LinearLayout cvWorkTime:LinearLayout bSelectLaboratory:TranslatableTextDrView",
        "w_item_price" to "widget:Widget",
        "w_item_product" to "widget:Widget",
        "w_item_product_doctor" to "widget:Widget",
        "w_item_recommendation" to "widget:Widget",
        "w_item_review" to "widget:Widget",
        "w_item_select_card" to "widget:Widget",
        "w_item_select_header" to "widget:Widget",
        "w_item_select_title" to "widget:Widget",
        "w_item_slot" to "widget:Widget",
        "w_item_specialist" to "widget:Widget",
        "w_item_specialization" to "widget:Widget",
        "w_item_step" to "widget:Widget",
        "w_item_three_title" to "widget:Widget",
        "w_item_title" to "widget:Widget",
        "w_lab_price" to "tvTitle:TranslatableTextDrView tvPrice:TranslatableTextDrView",
        "w_laboratory_item" to "ivIcon:AppCompatImageView tvTitle:TranslatableTextDrView tvAddress:TranslatableTextDrView tvWorkTime:TranslatableTextDrView",
        "w_laboratory_list_item" to "widget:Widget",
        "w_language" to "tvTitle:TextView ivChecked:ImageView vDivider:View",
        "w_layout_doctor" to "rvWidget:ListWidget lvDoctorsTitle:LinearLayout",
        "w_layout_doctor_expert" to "rvWidget:ListWidget dotsIndicator:DotsIndicator",
        "w_layout_file" to "tvTitle:TranslatableTextDrView rvWidget:ListWidget",
        "w_layout_item_doctor_expert" to "widget:Widget",
        "w_layout_item_file" to "widget:Widget",
        "w_layout_item_select_header" to "widget:Widget",
        "w_layout_select_header" to "rvWidget:ListWidget",
        "w_list" to "items:RecyclerView progress:LoaderDrView empty:TranslatableTextDrView",
        "w_medcard" to "vgIconWrapper:ViewGroup ivPhotoPlaceholder:ImageView ivPhoto:ImageView tvName:TextView tvRelationship:TextView vDivider:View",
        "w_metro" to "ivMetro:AppCompatImageView tvMetro:TranslatableTextDrView ivWalkTime:DrImageView tvWalkTime:TranslatableTextDrView",
        "w_metro_item" to "widget:Widget",
        "w_order_type" to "vgAvatarBackground:ViewGroup ivIcon:ImageView tvTitle:TextView tvSubTitle:TextView vDivider:View",
        "w_popup_item" to "widget:Widget",
        "w_price_item" to "tvPrice:TranslatableTextDrView bAction:TranslatableTextDrView",
        "w_product_doctor" to "vgAvatarWrapper:ViewGroup ivAvatarPlaceholder:ImageView ivAvatar:ImageView tvName:TextView bLike:ImageView tvPrice:TextView tvNearest:TextView rbRating:BaseRatingBar",
        "w_select_card" to "cbSelected:ImageView tvAnswerTitle:TextView tvSelection:TextView tvDescription:TextView vNext:View vDivider:View",
        "w_select_header" to "tvItem:TextView vDivider:View",
        "w_select_title" to "tvTitle:TextView vSelection:View vDivider:View",
        "w_shop_category" to "tvCategory:TranslatableTextDrView",
        "w_shop_product" to "ivImage:ImageView bBuy:TextView tvTitle:TextView tvDescription:TextView tvPrice:TextView tvOldPrice:TextView tvBadge:TextView",
        "w_slot" to "tvText:TranslatableTextDrView",
        "w_specialist" to "ivIcon:DrView tvTitle:TranslatableTextDrView vDivider:DrView",
        "w_specialization" to "ivImage:ImageView tvTitle:TranslatableTextDrView vDivider:View",
        "w_story" to "items:RecyclerView",
        "w_telecheckup" to "rWidget:ListWidget dotsIndicator:DotsIndicator",
        "w_telecheckup_step" to "vLine:View ivCheckIcon:ImageView tvTitle:TextView vUnderline:View",
        "w_three_title" to "tvTitle:TextView tvAvailable:TextView tvUsed:TextView",
        "w_title" to "tvTitle:TextView rightArrow:DrImageView vDivider:View",
        "df_basic_input" to "tvTitle:TextView tvContent:TextView etInput:EditText vgClearInput:ViewGroup vgButtons:ViewGroup"
        )
    }
}
