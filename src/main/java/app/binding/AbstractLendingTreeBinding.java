/*
 * Base binding for a card layout with a logo, a proceed image and a description, plus two bindable
 * inputs: a click handler and a LendingTreeModel. It only stores the views. The abstract setters
 * let a subclass such as LendingTreeBinding record the input and schedule a rebind, and that
 * subclass then reads the protected handler and model fields when it redraws.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;
import app.model.LendingTreeModel;

public abstract class AbstractLendingTreeBinding extends ViewDataBinding {

    protected ViewClickListener handler;
    protected LendingTreeModel model;
    public final CardView cardView;
    public final ImageView lendingTreeLogo;
    public final ImageView lendingTreeProceed;
    public final AppCompatTextView descriptionText;

    protected AbstractLendingTreeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         CardView cardView, ImageView lendingTreeLogo, ImageView lendingTreeProceed,
                                         AppCompatTextView descriptionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.lendingTreeLogo = lendingTreeLogo;
        this.lendingTreeProceed = lendingTreeProceed;
        this.descriptionText = descriptionText;
    }

    public abstract void setHandler(ViewClickListener handler);

    public abstract void setModel(LendingTreeModel model);
}
