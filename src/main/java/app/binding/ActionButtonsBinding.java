/*
 * Declares the typed view references for a layout with a title, a description, an icon and two
 * buttons inside a ConstraintLayout, so callers reach those views without looking them up.
 * ActionButtonsBindingImpl finds the views in the inflated tree and passes them to the protected
 * constructor. Each view is stored once in a final field and stays fixed for the life of the
 * binding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ActionButtonsBinding extends ViewDataBinding {
    public final ConstraintLayout container;
    public final TextView title;
    public final ImageView icon;
    public final TextView description;
    public final Button actionButton;
    public final MaterialButton downloadButton;

    /**
     * The view arguments are stored exactly as given; the subclass decides which inflated view
     * fills each parameter.
     */
    protected ActionButtonsBinding(Object localDataBinder,
                                   View view,
                                   int bindingId,
                                   ConstraintLayout container,
                                   TextView title,
                                   ImageView icon,
                                   TextView description,
                                   Button actionButton,
                                   MaterialButton downloadButton) {
        super(localDataBinder, view, bindingId);
        this.container = container;
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.actionButton = actionButton;
        this.downloadButton = downloadButton;
    }
}
