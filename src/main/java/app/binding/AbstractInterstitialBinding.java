/*
 * Holds typed references to the views of an interstitial screen layout: two buttons, an image, a
 * container and three text views. The constructor passes the binding component, root view and
 * observable-field count to ViewDataBinding, then stores each view it is given. A subclass such as
 * InterstitialBinding looks the views up and supplies them.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractInterstitialBinding extends ViewDataBinding {

    public final Button cancelButton;
    public final ImageView illustration;
    public final ConstraintLayout interstitialContainer;
    public final TextView descriptionText;
    public final TextView description2Text;
    public final TextView headingText;
    public final Button joinQueueButton;

    /**
     * Each view argument is kept as is in a public final field, so callers read views straight
     * from the binding without any lookup.
     */
    protected AbstractInterstitialBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                          Button cancelButton, ImageView illustration, ConstraintLayout interstitialContainer,
                                          TextView descriptionText, TextView description2Text, TextView headingText, Button joinQueueButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.illustration = illustration;
        this.interstitialContainer = interstitialContainer;
        this.descriptionText = descriptionText;
        this.description2Text = description2Text;
        this.headingText = headingText;
        this.joinQueueButton = joinQueueButton;
    }
}
