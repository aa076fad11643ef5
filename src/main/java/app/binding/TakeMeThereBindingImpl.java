/*
 * Drives a screen's progress bar and its enabled state from two Boolean values. setLoading raises
 * bit 1 and setEnabled raises bit 2 in mDirtyFlags, each under the binding's lock, and both
 * request a rebind. executeBindings takes and clears the flags. It shows or hides the progress bar
 * when bit 1 or 4 is set, and when bit 2 or 4 is set it enables or disables both buttons and the
 * list through BindingAdapters.bindEnabled. The constructor's invalidateAll sets bit 4, so the
 * first pass writes both states.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fentafen.AtHome.R;
import com.fentafen.athome.util.BindingAdapters;

public class TakeMeThereBindingImpl extends TakeMeThereBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The two layouts and seven text views are found by id in slots 5 to 13; slots 1 to 4 hold the
     * bound list, buttons and progress bar.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // Bit 1: loading, bit 2: enabled, bit 4: invalidate all
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.lyt_take_me_there, 5);
        sViewsWithIds.put(R.id.lyt_sig_out, 6);
        sViewsWithIds.put(R.id.txt_first, 7);
        sViewsWithIds.put(R.id.txt_one, 8);
        sViewsWithIds.put(R.id.txt_one_value, 9);
        sViewsWithIds.put(R.id.txt_two, 10);
        sViewsWithIds.put(R.id.txt_two_value, 11);
        sViewsWithIds.put(R.id.txt_three, 12);
        sViewsWithIds.put(R.id.txt_three_value, 13);
    }

    public TakeMeThereBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Fourteen slots cover indices 0 through 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    @Override
    public void setLoading(Boolean loading) {
        mLoading = loading;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // Notifies property listeners, then schedules a pass instead of running it now.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setEnabled(Boolean enabled) {
        mEnabled = enabled;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes and clears the flags in one locked step, so a setter running meanwhile keeps
            // its bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Boolean loading = mLoading;
        Boolean enabled = mEnabled;
        // Mask 5 means loading or invalidate-all.
        long loadingFlags = dirtyFlags & 5L;
        boolean enabledValue = false;
        int progressVisibility;
        if (loadingFlags != 0L) {
            // safeUnbox turns a null loading value into false, so an unset value hides the
            // progress bar.
            boolean isLoading = ViewDataBinding.safeUnbox(loading);
            if (loadingFlags != 0L) {
                dirtyFlags |= isLoading ? 16L : 8L;
            }
            // 8 is View.GONE and 0 is View.VISIBLE.
            if (!isLoading) {
                progressVisibility = 8;
            } else {
                progressVisibility = 0;
            }
        } else {
            progressVisibility = 0;
        }
        long enabledFlags = 6L & dirtyFlags;
        if (enabledFlags != 0L) {
            // A null enabled value unboxes to false. Right after construction the flags are 4, so
            // both buttons and the list are disabled until setEnabled(true) is called.
            enabledValue = ViewDataBinding.safeUnbox(enabled);
        }
        if (enabledFlags != 0L) {
            BindingAdapters.bindEnabled(secondaryButton, enabledValue);
            BindingAdapters.bindEnabled(primaryButton, enabledValue);
            BindingAdapters.bindEnabled(recyclerView, enabledValue);
        }
        // Same mask as the loading branch, so the visibility is written only when it was
        // recomputed.
        if ((dirtyFlags & 5L) != 0L) {
            progressBar.setVisibility(progressVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 passes both masks, so the next pass rewrites the progress bar and the enabled
            // state.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private TakeMeThereBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The secondary button is slot 3, the primary button slot 2, the progress bar slot 4 and
        // the list slot 1. The three-pair reads slots 12 and 13 before the two-pair's 10 and 11,
        // matching the parent's parameter order.
        super(bindingComponent, root, 0, (Button) bindings[3], (Button) bindings[2], (ConstraintLayout) bindings[6],
                (LinearLayout) bindings[5], (ProgressBar) bindings[4], (RecyclerView) bindings[1],
                (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[12],
                (TextView) bindings[13], (TextView) bindings[10], (TextView) bindings[11]);
        // Clears tags on the root and the bound views before setRootTag marks the root with this
        // binding.
        secondaryButton.setTag(null);
        primaryButton.setTag(null);
        mboundView0 = (ConstraintLayout) bindings[0];
        mboundView0.setTag(null);
        progressBar.setTag(null);
        recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
