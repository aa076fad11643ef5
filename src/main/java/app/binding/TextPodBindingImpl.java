/*
 * Writes a pod's title and body into a text card as HTML and makes the whole card clickable
 * through a ViewClickListener. Each setter stores its value, raises bit 1 or 2 in mDirtyFlags
 * under the binding's lock and requests a rebind. executeBindings takes and clears the flags, sets
 * the card's listener when bit 1 or 4 is set, and sets the two texts when bit 2 or 4 is set. The
 * constructor's invalidateAll makes the first pass write both.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;

import com.fentafen.AtHome.R;
import com.fentafen.athome.model.entity.dynamicpod.PodContent;
import com.fentafen.athome.util.ViewHelper;

/**
 * Binds a PodContent and a ViewClickListener onto the text pod card.
 */
public class TextPodBindingImpl extends TextPodBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the foreground is found by id, in slot 4; slots 1 to 3 are the card, title and
     * description.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private OnClickListenerImpl mClickListenerImpl;
    // Bit 1: click handler, bit 2: pod content, bit 4: invalidate all
    private long mDirtyFlags = -1L;
    private final FrameLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.dynamicCtaPodForeground, 4);
    }

    public TextPodBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots cover indices 0 through 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public void setClickHandler(ViewClickListener clickHandler) {
        mClickHandler = clickHandler;
        synchronized (this) {
            // Raised after the field is written, so the pass that clears this bit reads the new
            // handler.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setPodContent(PodContent podContent) {
        mPodContent = podContent;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset happen under one lock, so bits raised during the pass survive for
            // the next one.
            mDirtyFlags = 0L;
        }
        ViewClickListener clickHandler = mClickHandler;
        PodContent podContent = mPodContent;
        // Mask 5 means handler or invalidate-all. It is kept in a local because it controls both
        // the choice of listener and the setOnClickListener call.
        long handlerFlags = 5L & dirtyFlags;
        // Starts null and is filled only from content, so null content clears both texts.
        String title = null;
        OnClickListenerImpl clickListener;
        if (handlerFlags != 0L && clickHandler != null) {
            OnClickListenerImpl listenerImpl = mClickListenerImpl;
            if (listenerImpl == null) {
                listenerImpl = new OnClickListenerImpl();
                mClickListenerImpl = listenerImpl;
            }
            clickListener = listenerImpl.setValue(clickHandler);
        } else {
            clickListener = null;
        }
        long contentFlags = dirtyFlags & 6L;
        String description;
        // For example, after setPodContent(null) the flags are 2: contentFlags is 2, the else
        // branch leaves both strings null, and both texts are set from null.
        if (contentFlags != 0L && podContent != null) {
            description = podContent.getBody();
            title = podContent.getTitle();
        } else {
            description = null;
        }
        if (handlerFlags != 0L) {
            // The listener goes on the whole card; a null handler removes it.
            cardView.setOnClickListener(clickListener);
        }
        if (contentFlags != 0L) {
            // Only the title gets a content description, and only when the build SDK is 4 or
            // higher.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                txtTitle.setContentDescription(title);
            }
            ViewHelper.setHtmlText(txtTitle, title);
            ViewHelper.setHtmlText(txtDescription, description);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit remains, including the all-ones value before the constructor
            // resets it.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 passes both masks, so the next pass rewrites the card's listener and both
            // texts.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private TextPodBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the card, slot 4 the foreground, slot 2 the title and slot 3 the description.
        super(bindingComponent, root, 0, (CardView) bindings[1], (RelativeLayout) bindings[4],
                (AppCompatTextView) bindings[2], (TextView) bindings[3]);
        cardView.setTag(null);
        mboundView0 = (FrameLayout) bindings[0];
        mboundView0.setTag(null);
        txtTitle.setTag(null);
        txtDescription.setTag(null);
        setRootTag(root);
        // Makes the first pass write the listener and texts even if no setter is called.
        invalidateAll();
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private ViewClickListener value;

        /**
         * Returns null for a null target so no listener is installed; otherwise returns this.
         */
        public OnClickListenerImpl setValue(ViewClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // value is non-null because the card gets this listener only after setValue returned
            // this.
            value.onViewClicked(view);
        }
    }
}
