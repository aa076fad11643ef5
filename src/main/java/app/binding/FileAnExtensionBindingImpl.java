/*
 * Looks up the extension screen's views by id and hands them to the parent. With no bound values,
 * executeBindings does nothing but clear mDirtyFlags. The flag starts at -1 and the constructor's
 * invalidateAll sets it to 1, so hasPendingBindings reports true until the first pass runs.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class FileAnExtensionBindingImpl extends FileAnExtensionBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every child view is found by id, in slots 1 to 6; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.extension_file_container, 1);
        sViewsWithIds.put(R.id.txtFileAnExtension, 2);
        sViewsWithIds.put(R.id.txtFileAnExtensionDescription, 3);
        sViewsWithIds.put(R.id.txtFileAnExtensionSubDescription, 4);
        sViewsWithIds.put(R.id.btnFileAnExtensionNext, 5);
        sViewsWithIds.put(R.id.btnFileAnExtensionCancel, 6);
    }

    public FileAnExtensionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots cover the root and the six views found by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // No view is written; clearing the flags is what makes hasPendingBindings return false.
        synchronized (this) {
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
            // No bit is ever tested here, so any non-zero value works; 1 simply marks the binding
            // as pending.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    private FileAnExtensionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Cancel and next come from slots 6 and 5, the container from slot 1, and the three texts
        // from slots 2 to 4.
        super(bindingComponent, root, 0, (TextView) bindings[6], (Button) bindings[5], (ConstraintLayout) bindings[1],
                (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
        mboundView0 = (ConstraintLayout) bindings[0];
        // Only the root's tag is cleared, since no child view carries bound values.
        mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
