/*
 * Concrete binding for the interstitial layout, which has no bound variables. The constructor maps
 * the tree into eight slots, hands seven views to AbstractInterstitialBinding and keeps the root
 * privately. invalidateAll sets the dirty flag and executeBindings clears it, so
 * hasPendingBindings is true from a rebind request until the next binding pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class InterstitialBinding extends AbstractInterstitialBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.interstial_container, 1);
        sViewsWithIds.put(R.id.interstitialHeading, 2);
        sViewsWithIds.put(R.id.interstitialDescription, 3);
        sViewsWithIds.put(R.id.interstitialDescription2, 4);
        sViewsWithIds.put(R.id.illustration, 5);
        sViewsWithIds.put(R.id.join_queue_btn, 6);
        sViewsWithIds.put(R.id.cancel_btn, 7);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    public InterstitialBinding(DataBindingComponent bindingComponent, View root) {
        // Eight slots cover the root at index 0 and the seven ids registered in sViewsWithIds at 1
        // to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private InterstitialBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order of the base constructor's parameters, not by index. For
        // example, slot 7 goes first for the cancel button and slot 6 goes last for the join-queue
        // button.
        super(bindingComponent, root, 0, (android.widget.Button) bindings[7]
                , (android.widget.ImageView) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (android.widget.Button) bindings[6]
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
            dirtyFlags = 0b10;
        }
        requestRebind();
    }

}
