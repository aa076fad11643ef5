/*
 * Binds the onboarding layout, which includes a fragment_onboarding_new layout, so this binding
 * coordinates a child binding alongside its own views. The static tables tell mapBindings to place
 * the included binding in slot 2 under the ScrollView in slot 1, and the other views in slots 3 to
 * 14. Each lifecycle call is forwarded: invalidateAll also invalidates the child,
 * hasPendingBindings reports the child's pending work, and executeBindings runs the child's
 * bindings after clearing its own flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fentafen.AtHome.R;

public class OnboardingBinding extends AbstractOnboardingBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes;

	@Nullable
	private static final SparseIntArray viewIndexes;
	static {
		includes = new ViewDataBinding.IncludedLayouts(15);
		// Only the view at slot 1 holds an include. Its child binding lands in slot 2 and is
		// inflated from R.layout.fragment_onboarding_new.
		includes.setIncludes(1, new String[]{"fragment_onboarding_new"}, new int[]{2}, new int[]{R.layout.fragment_onboarding_new});
		viewIndexes = new SparseIntArray();
		viewIndexes.put(R.id.lnrHeaderOnboardingScreen, 3);
		viewIndexes.put(R.id.btnNotificationsBack, 4);
		viewIndexes.put(R.id.txtOnboardingTitle, 5);
		viewIndexes.put(R.id.btnNotificationsClose, 6);
		viewIndexes.put(R.id.horizontal_view, 7);
		viewIndexes.put(R.id.recycler_view_detail, 8);
		viewIndexes.put(R.id.welcomeContainer, 9);
		viewIndexes.put(R.id.btnOnBoardGotIt, 10);
		viewIndexes.put(R.id.left_arrow, 11);
		viewIndexes.put(R.id.left_page, 12);
		viewIndexes.put(R.id.right_page, 13);
		viewIndexes.put(R.id.right_arrow, 14);
	}

    @NonNull
    private final ConstraintLayout rootLayout;

	@Nullable
	private final ScrollView scrollView;

	private long dirtyFlags = -1L;

	public OnboardingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, includes, viewIndexes));
	}

	@Override
	protected void executeBindings() {
		synchronized(this){
			this.dirtyFlags = 0L;
		}
		// This runs after the own flag is cleared, so the child's views update within this same
		// pass.
		ViewDataBinding.executeBindingsOn(onboardingNewBinding);
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this){
			if(this.dirtyFlags != 0){
				return true;
			}
		}
		// The own flags are checked first, under the lock, and the child's are read outside it.
		// Only a clean parent together with a clean child gives false.
		if(this.onboardingNewBinding.hasPendingBindings()) {
            return true;
        }
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized(this){
			this.dirtyFlags = 4;
		}
		this.onboardingNewBinding.invalidateAll();
		requestRebind();
	}

	private OnboardingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		super(bindingComponent, root, 1, (ImageView)bindings[4], (ImageView)bindings[6], (LinearLayout)bindings[10], (NestedScrollView)bindings[7], (FragmentOnboardingNewBinding)bindings[2], (ImageView)bindings[11], (TextView)bindings[12], (LinearLayout)bindings[3], (RecyclerView)bindings[8], (ImageView)bindings[14], (TextView)bindings[13], (TextView)bindings[5], (LinearLayout)bindings[9]);
		// Links the included binding to this one so that the child's rebind requests are routed
		// through this binding.
		setContainedBinding(this.onboardingNewBinding);
		this.rootLayout = (ConstraintLayout)bindings[0];
		this.rootLayout.setTag(null);
		this.scrollView = (ScrollView)bindings[1];
		this.scrollView.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
