package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import listeners.PodClickListener;

import com.fentafen.athome.model.entity.dynamicpod.PodContent;

/**
 * Holds the image pod views, plus the click handler and content that a subclass binds onto them.
 */
public abstract class ImagePodBinding extends ViewDataBinding {
    protected PodClickListener mClickHandler;
    protected PodContent mPodContent;
    public final CardView cardView;
    public final RelativeLayout podForeground;
    public final ImageView imgPrimary;
    public final ImageView imgSecondary;
    public final TextView txtLabel;

    /**
     * Subclasses must pass the views in this parameter order, taking each one from its layout
     * slot.
     */
    protected ImagePodBinding(Object bindingComponent, View root, int localFieldCount, CardView cardView,
            RelativeLayout podForeground, ImageView imgPrimary, ImageView imgSecondary, TextView txtLabel) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.podForeground = podForeground;
        this.imgPrimary = imgPrimary;
        this.imgSecondary = imgSecondary;
        this.txtLabel = txtLabel;
    }

    public abstract void setClickHandler(PodClickListener clickHandler);

    public abstract void setPodContent(PodContent podContent);
}
