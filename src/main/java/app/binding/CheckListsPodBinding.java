/*
 * Holds the checklist pod's views as public final fields, and the content and click handler as
 * protected fields that the implementing class reads on each binding pass; the two abstract
 * setters are how callers supply those values.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;

import com.fentafen.athome.model.entity.dynamicpod.PodContent;

public abstract class CheckListsPodBinding extends ViewDataBinding {
    /**
     * Set by setPodContent and may be null, in which case the implementation blanks the bound
     * texts and hides the button.
     */
    protected PodContent mPodContent;
    protected ViewClickListener mClickHandler;
    public final Button ctaButton;
    public final CardView cardViewCheckLists;
    public final ConstraintLayout cnsCheckListsContainer;
    public final RelativeLayout dynamicCtaPodForeground;
    public final TextView txtDescription;
    public final ImageView imgIcon;

    /**
     * Only stores the views it receives; the subclass chooses which mapped slot feeds each
     * parameter.
     */
    protected CheckListsPodBinding(Object bindingComponent, View root, int localFieldCount, Button ctaButton,
            CardView cardViewCheckLists, ConstraintLayout cnsCheckListsContainer,
            RelativeLayout dynamicCtaPodForeground, TextView txtDescription, ImageView imgIcon) {
        super(bindingComponent, root, localFieldCount);
        this.ctaButton = ctaButton;
        this.cardViewCheckLists = cardViewCheckLists;
        this.cnsCheckListsContainer = cnsCheckListsContainer;
        this.dynamicCtaPodForeground = dynamicCtaPodForeground;
        this.txtDescription = txtDescription;
        this.imgIcon = imgIcon;
    }

    /**
     * Implementations raise a dirty bit and request a rebind instead of touching the views at
     * once.
     */
    public abstract void setClickHandler(ViewClickListener clickHandler);

    public abstract void setPodContent(PodContent podContent);
}
