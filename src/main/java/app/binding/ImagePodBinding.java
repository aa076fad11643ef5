/*
 * Holds the image pod's card, foreground, two image views and title text, plus the content and
 * click handler that an implementing class binds onto them through the two abstract setters.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;

import com.fentafen.athome.model.entity.dynamicpod.PodContent;

public abstract class ImagePodBinding extends ViewDataBinding {
    /**
     * Protected so the implementing class can read the latest values during a binding pass.
     */
    protected ViewClickListener clickHandler;
    protected PodContent content;
    public final CardView cardView;
    public final RelativeLayout dynamicCtaPodForeground;
    public final ImageView startIcon;
    public final ImageView imgSecondary;
    public final TextView titleText;

    /**
     * Only stores the views; the subclass decides which mapped slot feeds each parameter.
     */
    protected ImagePodBinding(Object bindingComponent, View root, int localFieldCount, CardView cardView,
            RelativeLayout dynamicCtaPodForeground, ImageView startIcon, ImageView imgSecondary, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.dynamicCtaPodForeground = dynamicCtaPodForeground;
        this.startIcon = startIcon;
        this.imgSecondary = imgSecondary;
        this.titleText = titleText;
    }

    public abstract void setClickHandler(ViewClickListener clickHandler);

    public abstract void setContent(PodContent content);
}
