/*
 * Declares the views of the e-file status section together with two bindable variables, a
 * ClickHandler and an EfileStatusViewModel. EfileBindingImpl fills the final view fields through
 * the protected constructor and implements the two setters. Setting the ClickHandler marks the
 * binding dirty, so the next rebind wires it as the click listener of the icon and the toggle. The
 * status model is only kept in its field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import efile.ClickHandler;
import efile.EfileStatusViewModel;

public abstract class EfileBinding extends ViewDataBinding {
    /**
     * The last value given to setPresenter, or null before any call.
     */
    protected EfileStatusViewModel presenter;
    /**
     * The last value given to setViewModel. executeBindings reads it to build the click listener
     * for the icon and the toggle.
     */
    protected ClickHandler viewModel;
    public final ImageView icon;
    public final ConstraintLayout root;
    public final LinearLayout container;
    public final SwitchCompat toggle;
    public final TextView efileTitle;
    public final TextView activateText;
    public final TextView detailedOneText;
    public final TextView detailedThreeText;
    public final TextView detailedTwoText;
    public final TextView quickLookHeader;
    public final View activateView;
    public final View quickLookView;

    protected EfileBinding(Object localDataBinder,
                          View view,
                          int bindingId,
                          ImageView icon,
                          ConstraintLayout root,
                          LinearLayout container,
                          SwitchCompat toggle,
                          TextView efileTitle,
                          TextView activateText,
                          TextView detailedOneText,
                          TextView detailedThreeText,
                          TextView detailedTwoText,
                          TextView quickLookHeader,
                          View activateView,
                          View quickLookView) {
        super(localDataBinder, view, bindingId);
        this.icon = icon;
        this.root = root;
        this.container = container;
        this.toggle = toggle;
        this.efileTitle = efileTitle;
        this.activateText = activateText;
        this.detailedOneText = detailedOneText;
        this.detailedThreeText = detailedThreeText;
        this.detailedTwoText = detailedTwoText;
        this.quickLookHeader = quickLookHeader;
        this.activateView = activateView;
        this.quickLookView = quickLookView;
    }

    /**
     * Each implementation decides when a new value reaches the views; EfileBindingImpl sets a
     * dirty bit and requests a rebind.
     */
    public abstract void setViewModel(ClickHandler vm);
    public abstract void setPresenter(EfileStatusViewModel vm);
}
