/*
 * Concrete binding for a success banner layout whose root is a ConstraintLayout. Three ids map to
 * array slots 1 to 3, mapBindings fills the array from the inflated view, and the private
 * constructor passes the icon and the two text views up to StatusBannerBinding. Nothing is bound
 * from data, so each rebind only clears the dirty flag that invalidateAll sets during
 * construction.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class BiometricSuccessBinding extends StatusBannerBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds;
    private long dirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.biometric_success_img, 1);
        viewsWithIds.put(R.id.title_success, 2);
        viewsWithIds.put(R.id.desc_success, 3);
    }


    public BiometricSuccessBinding(DataBindingComponent bindingComponent, android.view.View root) {
        // 4 slots: the root at index 0 and the three views that have ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true until executeBindings
                // runs and resets the flag to 0.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    private BiometricSuccessBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that the first pending rebind runs after construction.
        invalidateAll();
    }

}
