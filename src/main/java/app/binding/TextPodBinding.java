/*
 * Holds the text pod's card, foreground, title and description views, plus the click handler and
 * content that the implementing class binds onto them through the two setters.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;

import com.fentafen.athome.model.entity.dynamicpod.PodContent;

public abstract class TextPodBinding extends ViewDataBinding {
    protected ViewClickListener mClickHandler;
    protected PodContent mPodContent;
    public final CardView cardView;
    public final RelativeLayout dynamicCtaPodForeground;
    /**
     * The title is an AppCompatTextView, while the description is a plain TextView.
     */
    public final AppCompatTextView txtTitle;
    public final TextView txtDescription;

    /**
     * Only stores the views; the subclass picks the slot for each parameter.
     */
    protected TextPodBinding(Object bindingComponent, View root, int localFieldCount, CardView cardView,
            RelativeLayout dynamicCtaPodForeground, AppCompatTextView txtTitle, TextView txtDescription) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.dynamicCtaPodForeground = dynamicCtaPodForeground;
        this.txtTitle = txtTitle;
        this.txtDescription = txtDescription;
    }

    public abstract void setClickHandler(ViewClickListener clickHandler);

    public abstract void setPodContent(PodContent podContent);
}
