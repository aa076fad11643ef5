/*
 * Concrete binding for the image preview screen, built on AbstractDetailBinding. The static table
 * assigns eleven ids to slots 1 to 11, and mapBindings fills a twelve-slot array from the inflated
 * root. The private constructor casts the slots and passes them to the superclass constructor in
 * the order that constructor expects, while the root ConstraintLayout from slot 0 is kept
 * separately. No expressions are bound, so executeBindings only clears the dirty flag that
 * invalidateAll sets during construction.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class ImagePreviewBinding extends AbstractDetailBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds;
    /**
     * Every bit is set at first; hasPendingBindings stays true until the first rebind sets the
     * flag to zero.
     */
    private long dirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.image_preview_layout, 1);
        viewsWithIds.put(R.id.toolbar, 2);
        viewsWithIds.put(R.id.button_back, 3);
        viewsWithIds.put(R.id.content, 4);
        viewsWithIds.put(R.id.description, 5);
        viewsWithIds.put(R.id.sub_description, 6);
        viewsWithIds.put(R.id.preview_container, 7);
        viewsWithIds.put(R.id.preview, 8);
        viewsWithIds.put(R.id.imgAlertIcon, 9);
        viewsWithIds.put(R.id.retakeNotification, 10);
        viewsWithIds.put(R.id.retake, 11);
    }


    public ImagePreviewBinding(DataBindingComponent bindingComponent, android.view.View root) {
        // 12 is the root plus the eleven mapped ids. An id that is missing from the layout leaves
        // its slot null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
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
                // Any nonzero value works here, because the flag is only compared with zero.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    private ImagePreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[8]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
                , (android.widget.Button) bindings[11]
                , (android.widget.Button) bindings[10]
                , (android.widget.TextView) bindings[6]
                , (android.widget.RelativeLayout) bindings[2]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first rebind so that the binding ends up in a state with nothing pending.
        invalidateAll();
    }

}
