/*
 * Typed view holder for the intermediate screen layout, covering a title, content text, a logo and
 * a preview image, a button container with a continue button, and a skip notice. The static
 * inflate methods build the layout through ViewDataBinding.inflateInternal and cast the result.
 * The protected constructor receives the views already looked up by
 * FragmentIntermediateScreenBindingImpl and stores them in public final fields. The binding has no
 * variables, so once inflated it only serves as a way to reach the views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public abstract class FragmentIntermediateScreenBinding extends ViewDataBinding {

    public final Button continueButton;
    public final ImageView logoImage;
    public final RelativeLayout buttonContainer;
    public final ConstraintLayout rootLayout;
    public final TextView contentText;
    public final TextView titleText;
    public final ImageView previewImage;
    public final TextView skipNotificationText;

    protected FragmentIntermediateScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                Button continueButton, ImageView logoImage, RelativeLayout buttonContainer,
                                                ConstraintLayout rootLayout, TextView contentText, TextView titleText, ImageView previewImage,
                                                TextView skipNotificationText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.continueButton = continueButton;
        this.logoImage = logoImage;
        this.buttonContainer = buttonContainer;
        this.rootLayout = rootLayout;
        this.contentText = contentText;
        this.titleText = titleText;
        this.previewImage = previewImage;
        this.skipNotificationText = skipNotificationText;
    }

    public static FragmentIntermediateScreenBinding inflate(LayoutInflater inflater) {
        // Delegates to the two-argument form, using the component from DataBindingUtil.getDefaultComponent().
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentIntermediateScreenBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Passing null as the parent and false for attach returns a root view that is not yet part
        // of any hierarchy, so the caller is the one that places it, for example by returning it
        // from a fragment's view creation.
        return (FragmentIntermediateScreenBinding) inflateInternal(inflater, R.layout.fragment_intermediate_screen, null, false, bindingComponent);
    }
}
