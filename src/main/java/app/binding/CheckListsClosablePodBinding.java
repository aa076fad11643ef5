/*
 * Holds the views of a closable pod card (a title, a description, an icon, a button, a close icon
 * and their containers) plus two variables, the click handler and the pod content. A subclass
 * passes the views through the constructor and implements both setters, which store into the
 * protected fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;
import com.fentafen.athome.model.entity.dynamicpod.PodContent;

/**
 * Base for the closable checklist pod (card_dynamic_logo_pod): a title, a description, an icon, a
 * call-to-action button and a close icon. Its variables are the pod content and the click handler.
 */
public abstract class CheckListsClosablePodBinding extends ViewDataBinding {
    /**
     * Protected so that a subclass's setClickHandler can store into it. It stays null until that
     * happens.
     */
    protected ViewClickListener mClickHandler;
    protected PodContent mPodContent;

    /**
     * A ConstraintLayout Barrier, a layout helper that draws nothing; it is kept here only because
     * the layout gives it an id.
     */
    public final Barrier barrier;
    public final Button ctaButton;
    public final CardView cardView;
    public final ConstraintLayout cnsCheckListsContainer;
    public final RelativeLayout dynamicCtaPodForeground;
    public final ImageView imgCheckListsClose;
    public final ImageView imgIcon;
    public final TextView txtDescription;
    public final TextView txtTitle;

    /**
     * Fields are assigned in the order of the parameters, so a subclass must pass the views in
     * this same order.
     */
    protected CheckListsClosablePodBinding(Object bindingComponent, View root, int localFieldCount,
            Barrier barrier, Button ctaButton, CardView cardView, ConstraintLayout cnsCheckListsContainer,
            RelativeLayout dynamicCtaPodForeground, ImageView imgCheckListsClose, ImageView imgIcon,
            TextView txtDescription, TextView txtTitle) {
        super(bindingComponent, root, localFieldCount);
        this.barrier = barrier;
        this.ctaButton = ctaButton;
        this.cardView = cardView;
        this.cnsCheckListsContainer = cnsCheckListsContainer;
        this.dynamicCtaPodForeground = dynamicCtaPodForeground;
        this.imgCheckListsClose = imgCheckListsClose;
        this.imgIcon = imgIcon;
        this.txtDescription = txtDescription;
        this.txtTitle = txtTitle;
    }

    public abstract void setClickHandler(ViewClickListener clickHandler);

    /**
     * An implementation decides how null content is shown; this base holds no default.
     */
    public abstract void setPodContent(PodContent podContent);
}
