/*
 * Maps the onboarding layout's four id'd views and the root into five slots, then hands them to
 * the base constructor. With no variables, invalidating sets one flag and requests a rebind, and a
 * binding pass just clears that flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

/**
 * Binding for fragment_onboarding_new. It has no variables, so a binding pass only clears the
 * dirty flags.
 */
public class FragmentOnboardingNewBindingImpl extends FragmentOnboardingNewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 4 follow the order of the views in the layout; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.onboarding_container, 1);
        sViewsWithIds.put(R.id.onboarding_title, 2);
        sViewsWithIds.put(R.id.help_center_link, 3);
        sViewsWithIds.put(R.id.got_it_button, 4);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    private long mDirtyFlags = -1L;

    public FragmentOnboardingNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the highest slot (4) plus one.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentOnboardingNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the base parameters: 4 goes to the button, 3 to the link, 1
        // to the container and 2 to the title. A view of the wrong type makes the cast throw
        // ClassCastException.
        super(bindingComponent, root, 0, (Button) bindings[4], (TextView) bindings[3],
                (ConstraintLayout) bindings[1], (TextView) bindings[2]);
        // The root must be a ConstraintLayout, and its tag is cleared once it has been mapped.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty, so the first frame runs a pass that only clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Set to 1, not ORed in. This is the only dirty value, since nothing else is bound.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
