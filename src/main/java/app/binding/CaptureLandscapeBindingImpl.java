/*
 * Creates the landscape capture binding from an inflated view. Six ids are assigned slots 1 to 6,
 * and mapBindings collects the matching views into a seven-slot array with the root at 0. The
 * private constructor casts each slot to the field with the same role: for example, slot 3
 * (cancel_landscape) becomes cancelImage and slot 4 (torch_landscape) becomes torchButton. The
 * layout has no expressions, so the dirty flag only marks whether a rebind is pending after
 * invalidateAll.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class CaptureLandscapeBindingImpl extends CaptureLandscapeBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds;
    /**
     * Starts with every bit set, so a new binding reports pending work until executeBindings sets
     * it to zero.
     */
    private long dirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.capture_menu_landscape, 1);
        viewsWithIds.put(R.id.takephoto_landscape, 2);
        viewsWithIds.put(R.id.cancel_landscape, 3);
        viewsWithIds.put(R.id.torch_landscape, 4);
        viewsWithIds.put(R.id.capture_hint_landscape, 5);
        viewsWithIds.put(R.id.tv_capture_hint_landscape, 6);
    }


    public CaptureLandscapeBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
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
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    private CaptureLandscapeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[3]
                , (android.widget.FrameLayout) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageButton) bindings[4]
                , (android.widget.TextView) bindings[6]
        );
        // Slot 0 is the root view itself, which must be a ConstraintLayout or the cast fails.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
