/*
 * Finds the home page's RecyclerView by id and passes it to the parent. No values are bound, so
 * the flags only record whether a pass is still owed. The constructor's invalidateAll sets them to
 * 1, and the first executeBindings clears them.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fentafen.AtHome.R;

public class FragmentHomePageBindingImpl extends FragmentHomePageBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The list is found by id in slot 1; slot 0 is the root CoordinatorLayout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;
    private final CoordinatorLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.recycler_view_home_page, 1);
    }

    public FragmentHomePageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Two slots: the root and the list.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so clearing the flags is the entire pass.
            mDirtyFlags = 0L;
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
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    private FragmentHomePageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
        mboundView0 = (CoordinatorLayout) bindings[0];
        // Clears the root's tag before setRootTag marks it with this binding.
        mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
