/*
 * Copies a pod's body, call-to-action text and icon into a checklist card and sends button clicks
 * to a ViewClickListener. Each setter stores its value, raises bit 1 or 2 in mDirtyFlags under the
 * binding's lock and requests a rebind. executeBindings takes and clears the flags, then writes
 * the content views when bit 2 or 4 is set and the button listener when bit 1 or 4 is set. The
 * constructor calls invalidateAll so the first pass writes everything; the card and container
 * receive no values here.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.pod.ViewClickListener;

import com.fentafen.AtHome.R;
import com.fentafen.athome.model.entity.dynamicpod.PodContent;
import com.fentafen.athome.util.ViewHelper;

/**
 * Binds a PodContent and a ViewClickListener onto the checklist pod. Only the views whose dirty
 * bits are set are updated.
 */
public class CheckListsPodBindingImpl extends CheckListsPodBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 6 hold the foreground, card and container, which are found by id but receive no
     * values.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private OnClickListenerImpl mClickListenerImpl;
    // Bit 1: click handler, bit 2: pod content, bit 4: invalidate all
    private long mDirtyFlags = -1L;
    private final FrameLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.dynamicCtaPodForeground, 4);
        sViewsWithIds.put(R.id.cardViewCheckLists, 5);
        sViewsWithIds.put(R.id.cnsCheckListsContainer, 6);
    }

    public CheckListsPodBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots cover indices 0 through 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public void setClickHandler(ViewClickListener clickHandler) {
        mClickHandler = clickHandler;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setPodContent(PodContent podContent) {
        mPodContent = podContent;
        // The field is written before the bit is raised, so the pass that clears the bit reads
        // this content.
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
            // Snapshot and reset happen under one lock, so a setter running during the pass keeps
            // its bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ViewClickListener clickHandler = mClickHandler;
        PodContent podContent = mPodContent;
        OnClickListenerImpl clickListener;
        // Mask 5 means handler or invalidate-all; with a null handler the listener stays null and
        // the button's listener is cleared.
        if ((dirtyFlags & 5L) != 0L && clickHandler != null) {
            OnClickListenerImpl listenerImpl = mClickListenerImpl;
            if (listenerImpl == null) {
                listenerImpl = new OnClickListenerImpl();
                mClickListenerImpl = listenerImpl;
            }
            clickListener = listenerImpl.setValue(clickHandler);
        } else {
            clickListener = null;
        }
        // Mask 6 means content or invalidate-all. For example, after only setClickHandler the
        // flags are 1, so this is 0 and the content views keep their current text.
        long contentFlags = dirtyFlags & 6L;
        // Starts at 0 (View.VISIBLE) and becomes 8 (View.GONE) only when there is no CTA text.
        int ctaVisibility = 0;
        String imageUrl;
        String description;
        String ctaText;
        if (contentFlags != 0L) {
            if (podContent != null) {
                imageUrl = podContent.getIconName();
                description = podContent.getBody();
                ctaText = podContent.getCta();
            } else {
                // Null content blanks the description and CTA text and hides the button.
                ctaText = null;
                imageUrl = null;
                description = null;
            }
            boolean hasCtaText = ctaText != null;
            if (contentFlags != 0L) {
                dirtyFlags |= hasCtaText ? 16L : 8L;
            }
            if (!hasCtaText) {
                ctaVisibility = 8;
            }
        } else {
            ctaText = null;
            imageUrl = null;
            description = null;
        }
        if ((6L & dirtyFlags) != 0L) {
            // Content descriptions are applied only when the build SDK is 4 or higher.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                ctaButton.setContentDescription(ctaText);
                txtDescription.setContentDescription(description);
            }
            TextViewBindingAdapter.setText(ctaButton, ctaText);
            ctaButton.setVisibility(ctaVisibility);
            ViewHelper.setHtmlText(txtDescription, description);
            ViewHelper.loadImage(imgIcon, imageUrl, null);
        }
        if ((dirtyFlags & 5L) != 0L) {
            // Same bits as the handler branch, so every pass that recomputes the listener also
            // installs it.
            ctaButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit remains, including the all-ones value before the constructor's
            // reset.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 passes both masks, so the next pass rewrites the listener and every content
            // view.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private CheckListsPodBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The button is slot 3, the card slot 5, the container slot 6, the foreground slot 4, the
        // description slot 2 and the icon slot 1.
        super(bindingComponent, root, 0, (Button) bindings[3], (CardView) bindings[5], (ConstraintLayout) bindings[6],
                (RelativeLayout) bindings[4], (TextView) bindings[2], (ImageView) bindings[1]);
        // Clears tags on the root and on the bound views; setRootTag then marks the root with this
        // binding.
        ctaButton.setTag(null);
        mboundView0 = (FrameLayout) bindings[0];
        mboundView0.setTag(null);
        txtDescription.setTag(null);
        imgIcon.setTag(null);
        setRootTag(root);
        // Makes the first pass write all bound views even if no setter is called.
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
            // value is non-null because the listener is installed only after setValue returned
            // this.
            value.onViewClicked(view);
        }
    }
}
