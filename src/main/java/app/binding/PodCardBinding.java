/*
 * Declares the views of a pod card: a Barrier, an action button, a CardView, a root
 * ConstraintLayout, a header, an image, a badge, a title and a body text. It also declares two
 * bindable variables, a PodContent and a ViewClickListener, which subclasses receive through the
 * abstract setters and keep in the protected fields.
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

public abstract class PodCardBinding extends ViewDataBinding {
    /**
     * These are protected so that subclasses can read the variables while binding; callers set
     * them only through the setters.
     */
    protected PodContent podContent;
    protected ViewClickListener handler;
    public final Barrier barrier;
    public final Button action;
    public final CardView card;
    public final ConstraintLayout root;
    public final RelativeLayout header;
    public final ImageView image;
    public final ImageView badge;
    public final TextView title;
    public final TextView body;

    /**
     * Each view is stored as passed without a null check, so a view missing from the layout leaves
     * its field null.
     */
    protected PodCardBinding(Object localDataBinder,
                             View view,
                             int bindingId,
                             Barrier barrier,
                             Button action,
                             CardView card,
                             ConstraintLayout root,
                             RelativeLayout header,
                             ImageView image,
                             ImageView badge,
                             TextView title,
                             TextView body) {
        super(localDataBinder, view, bindingId);
        this.barrier = barrier;
        this.action = action;
        this.card = card;
        this.root = root;
        this.header = header;
        this.image = image;
        this.badge = badge;
        this.title = title;
        this.body = body;
    }
    public abstract void setHandler(ViewClickListener vm);
    public abstract void setPodContent(PodContent vm);
}
