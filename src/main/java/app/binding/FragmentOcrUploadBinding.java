/*
 * Typed view holder for the OCR upload layout, exposing a description text, an image view and a
 * transition container. The inflate methods create the layout without a parent and cast the result
 * to this type. The protected constructor keeps the views that FragmentOcrUploadBindingImpl finds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public abstract class FragmentOcrUploadBinding extends ViewDataBinding {

    public final TextView descriptionText;
    public final AppCompatImageView gifImage;
    public final ConstraintLayout transitionContainer;

    protected FragmentOcrUploadBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView descriptionText,
                                       AppCompatImageView gifImage, ConstraintLayout transitionContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.descriptionText = descriptionText;
        this.gifImage = gifImage;
        this.transitionContainer = transitionContainer;
    }

    public static FragmentOcrUploadBinding inflate(LayoutInflater inflater) {
        // Delegates to the two-argument form, using DataBindingUtil.getDefaultComponent() as the component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentOcrUploadBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // The parent is null and attachToParent is false, so the returned root is not placed in
        // any hierarchy and the caller attaches it.
        return (FragmentOcrUploadBinding) inflateInternal(inflater, R.layout.fragment_ocr_upload, null, false, bindingComponent);
    }
}
