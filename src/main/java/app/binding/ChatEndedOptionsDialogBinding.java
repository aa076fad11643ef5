/*
 * Binds a dialog layout whose only mapped view is its LinearLayout root, with no includes and no
 * variables. Construction marks the binding dirty, hasPendingBindings reports that, and a binding
 * pass only clears the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for chat_ended_options_dialog. No code reads its views or sets variables, so it holds
 * only the root.
 */
public class ChatEndedOptionsDialogBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ChatEndedOptionsDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 is the slot count: only the root, slot 0, is mapped, because both tables are null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ChatEndedOptionsDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, because there are no observables to watch.
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty, so hasPendingBindings stays true until the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means a pass is due, and 1 is the only value used.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With nothing to bind, a pass only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
}
