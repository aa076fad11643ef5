/*
 * Binds the e-file layout. mapBindings collects thirteen views: slots 1 and 2 are the icon and the
 * toggle, which get bound click listeners, and the rest are found through the id table.
 * setViewModel stores a ClickHandler, sets dirty bit 2 and requests a rebind. executeBindings then
 * takes and clears the flags under the lock. When bit 2 or the full-rebind bit 4 is set, it
 * installs one reusable listener that forwards clicks to that handler.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

import efile.ClickHandler;
import efile.EfileStatusViewModel;

public class EfileBindingImpl extends EfileBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds;
    /**
     * Reused across rebinds. It is created the first time a non-null ClickHandler is bound.
     */
    private ClickHandlerListener clickHandlerListener;
    private long dirtyFlags = -1L;

    private final LinearLayout rootLayout;

    static {
        // The ids start at slot 3 because slots 1 and 2 belong to the icon and the toggle, which
        // mapBindings finds by their binding tags instead of by id.
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.rlvHeaderEfile, 3);
        viewsWithIds.put(R.id.txtEfile, 4);
        viewsWithIds.put(R.id.rlvEfileContainer, 5);
        viewsWithIds.put(R.id.txtEfileActivate, 6);
        viewsWithIds.put(R.id.viewActivate, 7);
        viewsWithIds.put(R.id.txtQickLookHeader, 8);
        viewsWithIds.put(R.id.viewQuickLook, 9);
        viewsWithIds.put(R.id.txtEfileDetailedOne, 10);
        viewsWithIds.put(R.id.txtEfileDetailedTwo, 11);
        viewsWithIds.put(R.id.txtEfileDetailedThree, 12);
    }


    public EfileBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewsWithIds));
    }

    @Override
    public void setViewModel(ClickHandler vm) {
        this.viewModel = vm;
        synchronized(this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setPresenter(EfileStatusViewModel vm) {
        this.presenter = vm;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and set to zero under the lock. A setViewModel call that arrives
        // during binding therefore sets a fresh bit and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandlerListener viewModelOnClickAndroidViewViewOnClickListener = null;
        ClickHandler viewModel = this.viewModel;

        // Flag 2 marks a new view model, flag 4 a full rebind
        if ((dirtyFlags & 6) != 0
                && (viewModel != null)) {
            // Example: after setViewModel(h) the flags are 2, and 2 & 6 is nonzero, so the
            // listener is pointed at h. If h is null, this block is skipped and the local listener
            // stays null.
            if (clickHandlerListener == null) {
                clickHandlerListener = new ClickHandlerListener();
            }
            viewModelOnClickAndroidViewViewOnClickListener = clickHandlerListener.withTarget(viewModel);
        }
        // This runs even when the view model is null. In that case the local variable is still
        // null, so the old listener is removed from both views.
        if ((dirtyFlags & 6) != 0) {
            icon.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
            toggle.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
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
                // Bit 4 alone makes executeBindings rewire the listeners from whatever viewModel
                // is currently set.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }
    private EfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (android.widget.LinearLayout) bindings[3]
                , (androidx.appcompat.widget.SwitchCompat) bindings[2]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[8]
                , (android.view.View) bindings[7]
                , (android.view.View) bindings[9]
        );
        this.icon.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toggle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Lets one OnClickListener instance be pointed at different handlers; onClick calls whichever
     * ClickHandler was set last.
     */
    public static class ClickHandlerListener implements android.view.View.OnClickListener{
        private ClickHandler target;

        /**
         * Returns null for a null target so that callers install no listener; otherwise it returns
         * this same instance.
         */
        public ClickHandlerListener withTarget(ClickHandler target) {
            this.target = target;
            return (target == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            target.onClick(view);
        }
    }

}
