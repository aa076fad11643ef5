/*
 * Concrete binding for the intermediate screen: it maps the inflated view tree into an array,
 * hands the views to FragmentIntermediateScreenBinding, and tracks a single dirty flag. Because
 * the layout binds no variables, executeBindings only clears that flag. hasPendingBindings reports
 * whether a rebind scheduled by invalidateAll is still outstanding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class FragmentIntermediateScreenBindingImpl extends FragmentIntermediateScreenBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array filled by mapBindings. Slot 0 holds the root,
     * which is why the constructor reads rootLayout from bindings[0] and the continue button from
     * slot 7.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.hrb_logo, 1);
        sViewsWithIds.put(R.id.intermediate_screen_title, 2);
        sViewsWithIds.put(R.id.intermediate_screen_content, 3);
        sViewsWithIds.put(R.id.preview, 4);
        sViewsWithIds.put(R.id.intermediate_button_container, 5);
        sViewsWithIds.put(R.id.skip_notification, 6);
        sViewsWithIds.put(R.id.continue_screen, 7);
    }

    private long dirtyFlags = -1L;

    public FragmentIntermediateScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array size 8 equals the root plus the seven id entries, so every index the private
        // constructor reads is in range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentIntermediateScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.Button) bindings[7]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.RelativeLayout) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[6]
        );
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
