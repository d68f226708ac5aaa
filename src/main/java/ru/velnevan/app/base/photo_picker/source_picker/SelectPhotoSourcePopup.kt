/*
 * Shows a bottom sheet with camera, gallery and cancel buttons and reports the chosen photo source
 * through onPhotoSourceSelected. initView looks up the three buttons in the inflated layout and
 * wires their clicks. The cancel button reports no source; it asks the presenter to close the
 * screen instead.
 */
package ru.velnevan.app.base.photo_picker.source_picker

import android.os.Bundle
import android.widget.TextView
import ru.velnevan.app.R
import ru.velnevan.app.base.mvp.MvpBottomSheetFragment

class SelectPhotoSourcePopup : MvpBottomSheetFragment<Presenter>(), View {

    override val contentLayoutId: Int = R.layout.p_select_photo_source

    override val presenter: Presenter by lazy { Presenter(this) }

    private var bCamera: TextView? = null
    private var bGallery: TextView? = null
    private var bCancel: TextView? = null

    /**
     * Starts as a no-op, so taps do nothing until a caller assigns it; camera and gallery taps do
     * not close the sheet themselves.
     */
    var onPhotoSourceSelected: (PhotoSource) -> Unit = {}

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        bCamera = view.findViewById(R.id.bCamera)
        bGallery = view.findViewById(R.id.bGallery)
        bCancel = view.findViewById(R.id.bCancel)
        bCamera?.setOnClickListener {
            onPhotoSourceSelected(PhotoSource.CAMERA)
        }
        bGallery?.setOnClickListener {
            onPhotoSourceSelected(PhotoSource.GALLERY)
        }
        bCancel?.setOnClickListener {
            presenter.closeScreen()
        }
    }
}
