/*
 * Finds the quick access screen views in an inflated root whose top view is a NestedScrollView.
 * Twelve ids take slots 1 to 12 and mapBindings fills a thirteen-slot array. The private
 * constructor casts the slots into the QuickAccessBinding fields and keeps slot 0 as the root. No
 * expressions are bound, so a rebind only resets the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class QuickAccessBindingImpl extends QuickAccessBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds;
    /**
     * Starts with all bits set, so hasPendingBindings is true until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    private final NestedScrollView rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.toolbar, 1);
        viewsWithIds.put(R.id.txtSinglePaneHeader, 2);
        viewsWithIds.put(R.id.button_back, 3);
        viewsWithIds.put(R.id.chevron_left, 4);

        viewsWithIds.put(R.id.biometric_on_container, 5);
        viewsWithIds.put(R.id.quick_access_heading, 6);
        viewsWithIds.put(R.id.quick_access_desc, 7);
        viewsWithIds.put(R.id.biometric_available_layout, 8);
        viewsWithIds.put(R.id.quick_access_toggle_label, 9);
        viewsWithIds.put(R.id.quick_access_toggle, 10);
        viewsWithIds.put(R.id.quick_access_info_title, 11);
        viewsWithIds.put(R.id.quick_access_content, 12);
    }


    public QuickAccessBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        // 13 is the root in slot 0 plus the twelve mapped ids. A cast fails if a view in the
        // layout has a different class than its slot expects.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewsWithIds));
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
                // Any nonzero value marks a pending rebind; no single bit is tested.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    private QuickAccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the superclass parameter order, so the slot numbers do not run
        // in sequence.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[6]

                , (android.widget.TextView) bindings[11]
                , (androidx.appcompat.widget.SwitchCompat) bindings[10]
                , (android.widget.TextView) bindings[9]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.TextView) bindings[2]
        );
        // Slot 0 is the scrolling root. It is kept only in this private field and is not exposed
        // as a public field.
        this.rootLayout = (androidx.core.widget.NestedScrollView) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
