/*
 * Binds the capture screen, which holds a camera view, a preview frame and two included control
 * layouts, one for portrait and one for landscape. The constructor maps the five slots (the root,
 * two includes and two id'd views) and registers both included bindings as children. Invalidating,
 * checking for pending work and running a binding pass each act on this binding first and then on
 * both children.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;
import com.kofax.kmc.kui.uicontrols.ImageCaptureView;

/**
 * Binding for activity_capture_kofax: the camera view, the image preview layer, and the portrait
 * and landscape control layouts, which are included layouts with bindings of their own.
 */
public class ActivityCaptureKofaxBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized 5 to match the five binding slots, 0 to 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // Both control layouts are included directly under the root, slot 0.
        sIncludes.setIncludes(0, new String[]{"kofax_controls", "kofax_controls_land"}, new int[]{1, 2},
                new int[]{R.layout.kofax_controls, R.layout.kofax_controls_land});
        // Ids map to slots 3 and 4. Slots 1 and 2 come from the include table and slot 0 is the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_capture_view, 3);
        sViewsWithIds.put(R.id.image_preview_layout, 4);
    }

    @NonNull
    public final ImageCaptureView imageCaptureView;

    @NonNull
    public final FrameLayout imagePreviewLayout;

    @NonNull
    public final AbstractCaptureMenuBinding kofaxControlLayout;

    @NonNull
    public final CaptureLandscapeBinding kofaxControlLayoutLand;

    @NonNull
    private final ConstraintLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ActivityCaptureKofaxBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the highest slot (4) plus one.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityCaptureKofaxBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2);
        this.imageCaptureView = (ImageCaptureView) bindings[3];
        this.imagePreviewLayout = (FrameLayout) bindings[4];
        this.kofaxControlLayout = (AbstractCaptureMenuBinding) bindings[1];
        // Registers the included binding as a child, so its rebind requests are forwarded to this
        // binding.
        setContainedBinding(this.kofaxControlLayout);
        this.kofaxControlLayoutLand = (CaptureLandscapeBinding) bindings[2];
        setContainedBinding(this.kofaxControlLayoutLand);
        // The root must be a ConstraintLayout or the cast throws.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // No variables are bound here, so one flag value stands for everything being invalid.
            mDirtyFlags = 4L;
        }
        // Both children are invalidated too, so the next pass rebinds them as well.
        kofaxControlLayout.invalidateAll();
        kofaxControlLayoutLand.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work is still pending while either child has a binding pass to run, even when this
        // binding's flags are clear.
        return kofaxControlLayout.hasPendingBindings() || kofaxControlLayoutLand.hasPendingBindings();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Own flags are cleared first, and then each child runs its own binding pass.
        executeBindingsOn(kofaxControlLayout);
        executeBindingsOn(kofaxControlLayoutLand);
    }
}
