/*
 * Keeps a pod's content and click handler in step with a closable checklist card. Each setter
 * stores its value, raises a dirty bit and requests a rebind. executeBindings later takes and
 * clears those bits and copies the title, body, call-to-action text and icon into the views.
 * mDirtyFlags is read and written only while holding the lock on this binding, so a setter that
 * runs during a pass leaves its bit for the next pass. The constructor ends with invalidateAll, so
 * the first pass writes every bound view.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.pod.ViewClickListener;

import com.fentafen.AtHome.R;
import com.fentafen.athome.model.entity.dynamicpod.PodContent;
import com.fentafen.athome.util.ViewHelper;

/**
 * Binds a PodContent and a ViewClickListener onto the closable checklist pod. Each setter marks one
 * dirty bit, and executeBindings updates only the views whose bits are set.
 */
public class CheckListsClosablePodBindingImpl extends CheckListsClosablePodBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the four views that have ids but no bound values to slots 6 to 9 of the array built by
     * mapBindings. Slot 0 is the root and slots 1 to 5 are the bound views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private OnClickListenerImpl mClickListenerImpl;
    // Bit 1: click handler, bit 2: pod content, bit 4: invalidate all
    private long mDirtyFlags = -1L;
    private final FrameLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.dynamicCtaPodForeground, 6);
        sViewsWithIds.put(R.id.cnsCheckListsContainer, 7);
        sViewsWithIds.put(R.id.barrier, 8);
        sViewsWithIds.put(R.id.imgCheckListsClose, 9);
    }

    public CheckListsClosablePodBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Ten slots cover indices 0 through 9, which the private constructor reads.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    @Override
    public void setClickHandler(ViewClickListener clickHandler) {
        mClickHandler = clickHandler;
        // The field is written before the bit is raised under the lock, so a pass that sees the
        // bit also sees the new handler.
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // Notifies property listeners on this binding, then schedules executeBindings instead of
        // running it now.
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
        // Takes and clears the flags in one locked step; bits raised after this point stay pending
        // for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ViewClickListener clickHandler = mClickHandler;
        PodContent podContent = mPodContent;
        OnClickListenerImpl clickListener;
        // Mask 5 means handler or invalidate-all. A null handler leaves clickListener null, so the
        // button's listener is cleared further down.
        if ((dirtyFlags & 5L) != 0L && clickHandler != null) {
            OnClickListenerImpl listenerImpl = mClickListenerImpl;
            if (listenerImpl == null) {
                listenerImpl = new OnClickListenerImpl();
                mClickListenerImpl = listenerImpl;
            }
            // A single OnClickListenerImpl is reused across passes; only its target changes.
            clickListener = listenerImpl.setValue(clickHandler);
        } else {
            clickListener = null;
        }
        // Mask 6 means content or invalidate-all. For example, after only setPodContent the flags
        // are 2, so this is 2 while the handler mask gives 0, and the button's listener is left
        // alone.
        long contentFlags = dirtyFlags & 6L;
        String title;
        String ctaText;
        String description;
        String cardDescription;
        int ctaVisibility;
        String imageUrl;
        if (contentFlags != 0L) {
            if (podContent != null) {
                title = podContent.getTitle();
                ctaText = podContent.getCta();
                imageUrl = podContent.getIconName();
                description = podContent.getBody();
            } else {
                description = null;
                title = null;
                ctaText = null;
                imageUrl = null;
            }
            // The card's content description is the title followed by the text of R.string.card;
            // with no title it is null.
            cardDescription = title != null ? title.concat(cardView.getResources().getString(R.string.card)) : null;
            boolean hasCtaText = ctaText != null;
            if (contentFlags != 0L) {
                dirtyFlags |= hasCtaText ? 16L : 8L;
            }
            // 0 and 8 are View.VISIBLE and View.GONE, so the button is hidden whenever there is no
            // CTA text, including when podContent is null.
            ctaVisibility = hasCtaText ? 0 : 8;
        } else {
            description = null;
            cardDescription = null;
            imageUrl = null;
            title = null;
            ctaText = null;
            ctaVisibility = 0;
        }
        // The defaults from the else branch are never written to views, because this block tests
        // the same bits.
        if ((6L & dirtyFlags) != 0L) {
            // Content descriptions are set only when the build SDK is 4 or higher; text,
            // visibility and icon are set on any SDK.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                ctaButton.setContentDescription(ctaText);
                cardView.setContentDescription(cardDescription);
                txtDescription.setContentDescription(description);
                txtTitle.setContentDescription(title);
            }
            TextViewBindingAdapter.setText(ctaButton, ctaText);
            ctaButton.setVisibility(ctaVisibility);
            ViewHelper.loadImage(imgIcon, imageUrl, null);
            ViewHelper.setHtmlText(txtDescription, description);
            ViewHelper.setHtmlText(txtTitle, title);
        }
        // Runs for the same bits as the handler branch, so a null handler installs a null
        // listener.
        if ((dirtyFlags & 5L) != 0L) {
            ctaButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit still set, including the all-ones starting value, counts as pending.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than adding to them; bit 4 passes both the handler and
            // content masks, so the next pass rewrites every bound view.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private CheckListsClosablePodBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type at that slot, or construction fails with a
        // ClassCastException.
        super(bindingComponent, root, 0, (Barrier) bindings[8], (Button) bindings[5], (CardView) bindings[1],
                (ConstraintLayout) bindings[7], (RelativeLayout) bindings[6], (ImageView) bindings[9],
                (ImageView) bindings[2], (TextView) bindings[4], (TextView) bindings[3]);
        // Clears the tags on the root and on each view with bound values before setRootTag marks
        // the root with this binding.
        ctaButton.setTag(null);
        cardView.setTag(null);
        imgIcon.setTag(null);
        mboundView0 = (FrameLayout) bindings[0];
        mboundView0.setTag(null);
        txtDescription.setTag(null);
        txtTitle.setTag(null);
        setRootTag(root);
        // Sets the flags to 4 so the first pass fills every bound view even if neither setter is
        // ever called.
        invalidateAll();
    }

    /**
     * Forwards clicks to the current ViewClickListener. The binding keeps and reuses a single
     * instance.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private ViewClickListener value;

        /**
         * Returns null for a null target so the caller installs no listener; otherwise returns
         * this, ready to pass to setOnClickListener.
         */
        public OnClickListenerImpl setValue(ViewClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // value is non-null here because the binding installs this listener only after
            // setValue returned this.
            value.onViewClicked(view);
        }
    }
}
