/*
 * Holds the views of a landing page (container, title, description, option text, image, an action
 * button and an open-in-market button) plus one nullable Boolean variable. A subclass supplies the
 * views through the constructor and implements setSwitch. getSwitch returns only what is stored in
 * mSwitch.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Base for the DDO landing page binding (activity_ddo_landing_page). Its one variable, Switch,
 * tells whether the other app is installed; the subclass shows the action button for it.
 */
public abstract class AbstractDdoBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout mainContainer;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView option;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView title;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final MaterialButton openInMarket;

    /**
     * Null until something assigns it. getSwitch returns this field as it is, so an implementation
     * of setSwitch that never stores here leaves getSwitch at null.
     */
    @Nullable
    protected Boolean mSwitch;

    /**
     * Views are taken in the order of the parameters, so a subclass must pass each of them in this
     * same order.
     */
    protected AbstractDdoBinding(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout mainContainer, TextView description, TextView option, ImageView image,
            TextView title, Button actionButton, MaterialButton openInMarket) {
        super(bindingComponent, root, localFieldCount);
        this.mainContainer = mainContainer;
        this.description = description;
        this.option = option;
        this.image = image;
        this.title = title;
        this.actionButton = actionButton;
        this.openInMarket = openInMarket;
    }

    public abstract void setSwitch(@Nullable Boolean Switch);

    @Nullable
    public Boolean getSwitch() {
        return mSwitch;
    }
}
