/*
 * Builds an ActionButtonsBinding from a view tree that is already inflated. A static table maps
 * six view ids to slots in an array that ViewDataBinding.mapBindings fills, and the private
 * constructor casts those slots into the typed fields. The layout has no binding expressions, so
 * the dirty flag only tracks whether the first rebind has run: invalidateAll sets it,
 * requestRebind schedules executeBindings, and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class ActionButtonsBindingImpl extends ActionButtonsBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the ids
     * use slots 1 to 6.
     */
    private static final SparseIntArray viewsWithIds;
    /**
     * Every bit is set until the first rebind, so hasPendingBindings reports true for a binding
     * that was just built.
     */
    private long dirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.container, 1);
        viewsWithIds.put(R.id.ddo_title_text, 2);
        viewsWithIds.put(R.id.ddo_desc_text, 3);
        viewsWithIds.put(R.id.ddo_switch_service_img, 4);
        viewsWithIds.put(R.id.openBrowserBtn, 5);
        viewsWithIds.put(R.id.downloadMyBlockBtn, 6);

    }


    public ActionButtonsBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        // 7 is the size of the array: the root in slot 0 plus the six views that have ids.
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
    private ActionButtonsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.widget.TextView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (android.widget.Button) bindings[6]
                , (com.google.android.material.button.MaterialButton) bindings[5]

        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
