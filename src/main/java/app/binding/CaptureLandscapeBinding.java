/*
 * Holds typed references to the landscape capture controls: a cancel image, a take-photo image, a
 * torch button, a hint frame with its text, and a ConstraintLayout menu.
 * CaptureLandscapeBindingImpl looks up the views in the inflated layout and passes them to the
 * protected constructor, which keeps each one in a final field.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CaptureLandscapeBinding extends ViewDataBinding {
    public final ImageView cancelImage;
    public final FrameLayout captureHint;
    public final ConstraintLayout captureMenu;
    public final ImageView takePhotoImage;
    public final ImageButton torchButton;
    public final TextView captureHintText;

    /**
     * The arguments are stored in the order given and are never replaced afterwards.
     */
    protected CaptureLandscapeBinding(Object localDataBinder,
                                      View view,
                                      int bindingId,
                                      ImageView cancelImage,
                                      FrameLayout captureHint,
                                      ConstraintLayout captureMenu,
                                      ImageView takePhotoImage,
                                      ImageButton torchButton,
                                      TextView captureHintText) {
        super(localDataBinder, view, bindingId);
        this.cancelImage = cancelImage;
        this.captureHint = captureHint;
        this.captureMenu = captureMenu;
        this.takePhotoImage = takePhotoImage;
        this.torchButton = torchButton;
        this.captureHintText = captureHintText;
    }
}
