/*
 * Binds the biometric screen layout to the view fields of AbstractBiometricBinding. The public
 * constructor walks the inflated tree with mapBindings into an eight-slot array, and the private
 * one casts each slot into place. The layout has no variables, so the dirty flag only tracks
 * whether a rebind is pending. invalidateAll sets the flag and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings reports whether it is still set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class BiometricBinding extends AbstractBiometricBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;

	/**
	 * Maps each view id to its slot in the array that mapBindings fills, with slot 0 being the
	 * root. For example, biometric_content ends up in bindings[7] and becomes biometricContent.
	 */
	@Nullable
	private static final SparseIntArray viewIndexes = new SparseIntArray();

    @NonNull
    private final NestedScrollView rootScrollView;

	private long dirtyFlags = -1L;

	static {
		viewIndexes.put(R.id.biometric_container, 1);
		viewIndexes.put(R.id.biometric_icon, 2);
		viewIndexes.put(R.id.biometric_title, 3);
		viewIndexes.put(R.id.biometric_turn_on_btn, 4);
		viewIndexes.put(R.id.touch_skip, 5);
		viewIndexes.put(R.id.touch_info, 6);
		viewIndexes.put(R.id.biometric_content, 7);
	}

	public BiometricBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The count 8 is one more than the highest slot index, 7.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewIndexes));
	}

	@Override
	protected void executeBindings() {
		synchronized(this){
			this.dirtyFlags = 0L;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this){
			if(this.dirtyFlags != 0){
				return true;
			}else{
				return false;
			}
		}
	}

	@Override
	public void invalidateAll() {
		synchronized(this){
			this.dirtyFlags = 1;
		}
		requestRebind();
	}

	private BiometricBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		super(bindingComponent, root, 0, (ConstraintLayout)bindings[1], (TextView)bindings[7], (ImageView)bindings[2], (TextView)bindings[3], (Button)bindings[4], (TextView)bindings[6], (TextView)bindings[5]);
        this.rootScrollView = (NestedScrollView) bindings[0];
        this.rootScrollView.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
