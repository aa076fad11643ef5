/*
 * Shows a cancelable list dialog of image sources, with rows from the given adapter, and maps the
 * tapped row to one of three replaceable actions. Each action starts as a shared no-op, so a
 * choice does nothing until the caller assigns the matching property.
 */
package app.chat.ui

import android.app.AlertDialog
import android.content.Context
import servicechat.R

open class AttachmentSourceDialog(
    context: Context,
    open val adapter: ImageSourceAdapter
) {

    /**
     * Single shared no-op that takePhotoAction starts as; the other two classes play the same role
     * for their actions.
     */
    private class DefaultTakePhotoAction : () -> Unit {
        override fun invoke() {
            // no-op
        }

        companion object {
            val instance = DefaultTakePhotoAction()
        }
    }

    private class DefaultUseLastPhotoAction : () -> Unit {
        override fun invoke() {
            // no-op
        }

        companion object {
            val instance = DefaultUseLastPhotoAction()
        }
    }

    private class DefaultGalleryAction : () -> Unit {
        override fun invoke() {
            // no-op
        }

        companion object {
            val instance = DefaultGalleryAction()
        }
    }
    /**
     * The tapped position is compared with enum ordinals, so the adapter's rows must follow the
     * declaration order of ImageSourceAdapter.ImageSource; a position that matches none runs
     * nothing. Actions are read at tap time, so assignments made after show still apply.
     */
    open fun show(context: Context) {
        AlertDialog.Builder(context, R.style.Widget_ServiceChat_Dialog)
            .setAdapter(adapter) { _, which ->
                when {
                    which == ImageSourceAdapter.ImageSource.TakePhoto.ordinal -> {
                        takePhotoAction.invoke()
                    }
                    which == ImageSourceAdapter.ImageSource.UseLastPhoto.ordinal -> {
                        useLastPhotoAction.invoke()
                    }
                    which == ImageSourceAdapter.ImageSource.Gallery.ordinal -> {
                        galleryAction.invoke()
                    }
                }
            }
            .setCancelable(true)
            .show()
    }
    open var takePhotoAction: () -> Unit =
        DefaultTakePhotoAction.instance
    open var useLastPhotoAction: () -> Unit =
        DefaultUseLastPhotoAction.instance
    open var galleryAction: () -> Unit =
        DefaultGalleryAction.instance
}
