/*
 * Base binding for a welcome card with a heading, body, action text, an image and a tappable
 * get-started row, driven by a click handler and a PodUiModel. The constructor stores the view
 * references supplied by the subclass. WelcomeBinding implements both setters, keeps the values in
 * the protected handler and uiModel fields, and copies the model's text, visibility and caps
 * setting into these views during a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;
import app.model.PodUiModel;

public abstract class AbstractWelcomeBinding extends ViewDataBinding {

    protected ViewClickListener handler;
    protected PodUiModel uiModel;
    public final RelativeLayout getStartedLayout;
    public final CardView cardView;
    public final ImageView welcomeTaxesImage;
    public final ConstraintLayout rootLayout;
    public final TextView headingText;
    public final TextView bodyText;
    public final TextView actionText;

    protected AbstractWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     RelativeLayout getStartedLayout, CardView cardView, ImageView welcomeTaxesImage,
                                     ConstraintLayout rootLayout, TextView headingText, TextView bodyText, TextView actionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.getStartedLayout = getStartedLayout;
        this.cardView = cardView;
        this.welcomeTaxesImage = welcomeTaxesImage;
        this.rootLayout = rootLayout;
        this.headingText = headingText;
        this.bodyText = bodyText;
        this.actionText = actionText;
    }

    public abstract void setHandler(ViewClickListener handler);

    public abstract void setModel(PodUiModel uiModel);
}
