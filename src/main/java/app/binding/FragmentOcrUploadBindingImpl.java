/*
 * Concrete binding for the OCR upload layout, which binds no variables. It looks up the root and
 * three id-mapped views, passes the three inner views to FragmentOcrUploadBinding, and keeps the
 * root privately. Its dirty flag only records that invalidateAll requested a rebind, and
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class FragmentOcrUploadBindingImpl extends FragmentOcrUploadBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.transition_container, 1);
        sViewsWithIds.put(R.id.description, 2);
        sViewsWithIds.put(R.id.iv_gif, 3);
    }

    /**
     * The root is held here rather than in the base class, which only exposes the three inner
     * views.
     */
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    public FragmentOcrUploadBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots cover the root at index 0 plus the ids mapped to 1, 2 and 3 in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentOcrUploadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0b1;
        }
        requestRebind();
    }

}
