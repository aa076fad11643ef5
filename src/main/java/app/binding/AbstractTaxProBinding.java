/*
 * Base binding for a layout with an action button, a card and two text views, whose only bindable
 * input is a click handler. Subclasses such as TaxProBinding implement setHandler to store the
 * listener in the protected handler field, then attach it to the button when bindings execute.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;

public abstract class AbstractTaxProBinding extends ViewDataBinding {

    public final Button actionButton;
    public final CardView lendingTreeCard;
    public final TextView taxProInfoText;
    public final TextView smallText;
    protected ViewClickListener handler;

    protected AbstractTaxProBinding(Object _bindingComponent, View _root, int _localFieldCount, Button actionButton,
                                    CardView lendingTreeCard, TextView taxProInfoText, TextView smallText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.lendingTreeCard = lendingTreeCard;
        this.taxProInfoText = taxProInfoText;
        this.smallText = smallText;
    }

    public abstract void setHandler(ViewClickListener handler);
}
