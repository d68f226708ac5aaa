/*
 * Gathers the per-screen values imported from the ui subpackages into one read-only list,
 * screenModule, so they can be handed over together instead of one by one. Each imported value
 * appears in the list exactly once, in the written order, which is not alphabetical; listOf
 * neither sorts the entries nor removes duplicates. The list does not contain uiModule from
 * UiDI.kt, so that module has to be supplied on its own by whatever code consumes this list.
 */
package ru.velnevan.app.ui

import ru.velnevan.app.ui.about_us.aboutUsScreenModule
import ru.velnevan.app.ui.activate_product.activateProductScreenModule
import ru.velnevan.app.ui.all_specializations.allSpecializationsScreenModule
import ru.velnevan.app.ui.ambulance_call.ambulanceCallPopupScreenModule
import ru.velnevan.app.ui.analyses_details.analysisDetailsScreenModule
import ru.velnevan.app.ui.analyzes.analyzesScreenModule
import ru.velnevan.app.ui.analyzes_basket.analyzesBasketScreenModule
import ru.velnevan.app.ui.analyzes_order.analyzesOrderScreenModule
import ru.velnevan.app.ui.bank_cards.bankCardsScreenModule
import ru.velnevan.app.ui.bind_bank_card.bindBankCardScreenModule
import ru.velnevan.app.ui.call.callScreenModule
import ru.velnevan.app.ui.call_popup.callPopupScreenModule
import ru.velnevan.app.ui.change_email.changeEmailScreenModule
import ru.velnevan.app.ui.change_phone_number.changeNumberScreenModule
import ru.velnevan.app.ui.clinic_info.clinicInfoPopupModule
import ru.velnevan.app.ui.complete_consultation_review.completeConsultationReviewPopupModule
import ru.velnevan.app.ui.confirm_appointment_cancel.confirmAppointmentCancelPopupModule
import ru.velnevan.app.ui.confirm_create_appeal.confirmCreateAppealPopupModule
import ru.velnevan.app.ui.consultation_details.consultationDetailsScreenModule
import ru.velnevan.app.ui.consultation_results.consultationResultsScreenModule
import ru.velnevan.app.ui.consultation_started.consultationStartedPopupModule
import ru.velnevan.app.ui.create_appeal.createAppealScreenModule
import ru.velnevan.app.ui.create_medcard.createMedcardScreenModule
import ru.velnevan.app.ui.debug.select_host.selectHostDebugScreenModule
import ru.velnevan.app.ui.doctor.doctorScreenModule
import ru.velnevan.app.ui.doctor_expert.doctorExpertScreenModule
import ru.velnevan.app.ui.doctor_reviews.doctorReviewsScreenModule
import ru.velnevan.app.ui.doctors.doctorsScreenWidgetsModule
import ru.velnevan.app.ui.documents.documentsScreenModule
import ru.velnevan.app.ui.documents.details.documentDetailsScreenModule
import ru.velnevan.app.ui.events_list.eventsListScreenModule
import ru.velnevan.app.ui.file.file_addition.fileAdditionScreenModule
import ru.velnevan.app.ui.file.file_editor.fileEditorScreenModule
import ru.velnevan.app.ui.file.file_info.fileInfoScreenModule
import ru.velnevan.app.ui.file.image_viewer.fileImageScreenModule
import ru.velnevan.app.ui.groups_analyzes.groupsAnalyzesScreenModule
import ru.velnevan.app.ui.incoming_call.incomingCallScreenModule
import ru.velnevan.app.ui.lab_analyses.laboratories_list.laboratoryListScreenModule
import ru.velnevan.app.ui.lab_analyses.laboratories_map.laboratoryMapScreenModule
import ru.velnevan.app.ui.lock_screen_incoming_call.lockScreenIncomingCallActivityModule
import ru.velnevan.app.ui.login.code.loginCodeScreenModule
import ru.velnevan.app.ui.login.phone.loginPhoneScreenModule
import ru.velnevan.app.ui.main.calendar.calendarScreenModule
import ru.velnevan.app.ui.main.medcard.medcardScreenModule
import ru.velnevan.app.ui.main.medcards.medcardsScreenModule
import ru.velnevan.app.ui.main.mainScreenModule
import ru.velnevan.app.ui.main.my_notes.complete_screen.completeConsultationScreenModule
import ru.velnevan.app.ui.main.my_notes.planned_screen.plannedConsultationScreenModule
import ru.velnevan.app.ui.main.settings.settingsMainFragmentModule
import ru.velnevan.app.ui.main.shop.shopMainFragmentModule
import ru.velnevan.app.ui.main.shop.productcard.productCardScreenModule
import ru.velnevan.app.ui.main.shop.product_specialists.productSpecialistsScreenModule
import ru.velnevan.app.ui.main.sign_up.signUpMainFragmentModule
import ru.velnevan.app.ui.main.stories.storiesActivityModule
import ru.velnevan.app.ui.notifications.notificationsScreenModule
import ru.velnevan.app.ui.on_boarding.onBoardingScreenModule
import ru.velnevan.app.ui.order_document.consultationDocumentScreenModule
import ru.velnevan.app.ui.pin.create.createPinCodeScreenModule
import ru.velnevan.app.ui.pin.enter.enterPinCodeScreenModule
import ru.velnevan.app.ui.product_document.productDocumentsScreenModule
import ru.velnevan.app.ui.specialization.specializationScreenModule
import ru.velnevan.app.ui.specialization_details.specializationDetailsScreenModule
import ru.velnevan.app.ui.splash.splashScreenModule

/**
 * The list is built once, when the file's top-level properties are first accessed, from the values
 * the imported properties hold at that moment. Adding a screen takes both an import above and an
 * entry here, because an import without an entry leaves that screen's definitions out of the list.
 * The trailing comma after the last entry is allowed by Kotlin and lets new entries be appended
 * without touching the previous line.
 */
val screenModule = listOf(
    notificationsScreenModule,
    aboutUsScreenModule,
    onBoardingScreenModule,
    mainScreenModule,
    bankCardsScreenModule,
    bindBankCardScreenModule,
    createMedcardScreenModule,
    ambulanceCallPopupScreenModule,
    allSpecializationsScreenModule,
    analysisDetailsScreenModule,
    analyzesScreenModule,
    analyzesBasketScreenModule,
    analyzesOrderScreenModule,
    callPopupScreenModule,
    changeEmailScreenModule,
    changeNumberScreenModule,
    clinicInfoPopupModule,
    confirmAppointmentCancelPopupModule,
    createAppealScreenModule,
    loginCodeScreenModule,
    incomingCallScreenModule,
    callScreenModule,
    lockScreenIncomingCallActivityModule,
    consultationStartedPopupModule,
    completeConsultationReviewPopupModule,
    confirmCreateAppealPopupModule,
    consultationDetailsScreenModule,
    consultationResultsScreenModule,
    createPinCodeScreenModule,
    specializationScreenModule,
    doctorsScreenWidgetsModule,
    selectHostDebugScreenModule,
    eventsListScreenModule,
    productDocumentsScreenModule,
    consultationDocumentScreenModule,
    doctorScreenModule,
    doctorExpertScreenModule,
    documentDetailsScreenModule,
    documentsScreenModule,
    storiesActivityModule,
    splashScreenModule,
    specializationDetailsScreenModule,
    doctorReviewsScreenModule,
    fileAdditionScreenModule,
    fileEditorScreenModule,
    fileInfoScreenModule,
    groupsAnalyzesScreenModule,
    laboratoryListScreenModule,
    laboratoryMapScreenModule,
    fileImageScreenModule,
    loginPhoneScreenModule,
    calendarScreenModule,
    medcardScreenModule,
    medcardsScreenModule,
    completeConsultationScreenModule,
    plannedConsultationScreenModule,
    settingsMainFragmentModule,
    productSpecialistsScreenModule,
    productCardScreenModule,
    shopMainFragmentModule,
    signUpMainFragmentModule,
    activateProductScreenModule,
    enterPinCodeScreenModule,
)
