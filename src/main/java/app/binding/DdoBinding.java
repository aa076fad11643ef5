/*
 * Binds a screen whose only dynamic behaviour is the visibility of an action button, driven by a
 * nullable Boolean switch. setSwitch stores the value, marks bit 0x1 dirty, notifies observers and
 * schedules a rebind, while invalidateAll sets bit 0x2 instead. executeBindings snapshots and
 * clears the flags under the lock, then recomputes and applies the visibility whenever either bit
 * was set. The other views are found once through mapBindings and handed to the parent
 * constructor.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.fentafen.AtHome.R;

public class DdoBinding extends AbstractDdoBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;

	@Nullable
	private static final SparseIntArray viewIndexes = new SparseIntArray();

    @NonNull
    private final ConstraintLayout rootLayout;

	/**
	 * Bit 0x1 means the switch changed and 0x2 means a full refresh. The constructor's
	 * invalidateAll replaces this initial value with 2.
	 */
	private long dirtyFlags = -1L;

	static {
		viewIndexes.put(R.id.container, 2);
		viewIndexes.put(R.id.ddo_title_text, 3);
		viewIndexes.put(R.id.ddo_desc_text, 4);
		viewIndexes.put(R.id.ddo_switch_service_img, 5);
		viewIndexes.put(R.id.openBrowserBtn, 6);
		viewIndexes.put(R.id.ddo_options_text, 7);
	}

	public DdoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewIndexes));
	}

	@Override
	public void setSwitch(@Nullable Boolean Switch) {
		this.mSwitch = Switch;
		synchronized(this){
			this.dirtyFlags |= 0x1L;
        }
		notifyPropertyChanged(6);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this){
			// Copying and then zeroing inside the lock means a setSwitch arriving mid-pass marks a
			// fresh bit and triggers another pass instead of being lost.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}
		Boolean Switch = mSwitch;
		int VISIBLEVisibility = 0;
		boolean Switch_Boolean = false;

		// The action button is shown while the switch is off or unset, and gone once it is on.
		long Switch_JavaLangObjectNull = (dirtyFlags) & 3L;
        if (Switch_JavaLangObjectNull != 0) {
			// safeUnbox maps null to false, so an unset switch makes Switch_Boolean true. By
			// contrast, setSwitch(true) makes it false, which yields visibility 0x8, GONE.
			Switch_Boolean = !ViewDataBinding.safeUnbox(Switch);
			if (Switch_JavaLangObjectNull != 0) {
				if (Switch_Boolean) {
                    dirtyFlags |= 0x8L;
                }else {
					dirtyFlags |= 0x4L;
				}
			}
			VISIBLEVisibility = (Switch_Boolean) ? 0x0 : 0x8;
        }

		if ((dirtyFlags & 3L) != 0) {
			this.actionButton.setVisibility((VISIBLEVisibility));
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
			this.dirtyFlags = 2;
		}
		requestRebind();
	}

	private DdoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		super(bindingComponent, root, 0, (ConstraintLayout)bindings[2], (TextView)bindings[4], (TextView)bindings[7], (ImageView)bindings[5], (TextView)bindings[3], (Button)bindings[1], (MaterialButton)bindings[6]);
		// The action button is bindings[1], which has no entry in the id table, so slot 1 is
		// filled from its binding tag. That tag is therefore cleared here, like the root's.
		this.actionButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
