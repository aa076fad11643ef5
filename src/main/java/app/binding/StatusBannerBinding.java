/*
 * Holds the icon, title and description views of a status banner. Subclasses such as
 * BiometricSuccessBinding find these views in their layout and pass them to the protected
 * constructor, which stores each one in a final field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class StatusBannerBinding extends ViewDataBinding {
    public final ImageView icon;
    public final TextView title;
    public final TextView description;

    protected StatusBannerBinding(Object localDataBinder,
                                  View view,
                                  int bindingId,
                                  ImageView icon,
                                  TextView title,
                                  TextView description) {
        super(localDataBinder, view, bindingId);
        this.icon = icon;
        this.title = title;
        this.description = description;
    }
}
