/*
 * Connects the capture menu layout to the fields of AbstractCaptureMenuBinding. The public
 * constructor collects views into a seven-slot array via mapBindings using the id-to-slot table.
 * The private constructor then casts each slot to its field and marks the binding as needing one
 * pass. With no layout variables, executeBindings only clears the pending flag that invalidateAll
 * sets, and hasPendingBindings reads that flag under the same lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;
import com.fentafen.athome.widget.VerticalTextView;

public class CaptureMenuBinding extends AbstractCaptureMenuBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;

	@Nullable
	private static final SparseIntArray viewIndexes = new SparseIntArray();

    /**
     * The root view sits in slot 0 and is held here because the parent class has no field for it.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

	private long dirtyFlags = -1L;

	static {
		viewIndexes.put(R.id.capture_menu_portrait, 1);
		viewIndexes.put(R.id.takephoto_portrait, 2);
		viewIndexes.put(R.id.cancel_portrait, 3);
		viewIndexes.put(R.id.torch_portrait, 4);
		viewIndexes.put(R.id.capture_hint_portrait, 5);
		viewIndexes.put(R.id.tv_capture_hint_portrait, 6);
	}

	public CaptureMenuBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewIndexes));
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

	private CaptureMenuBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// Slots are cast in the parent's parameter order, not slot order. For example,
		// torch_portrait in slot 4 becomes torchButton.
		super(bindingComponent, root, 0, (ImageView)bindings[3], (FrameLayout)bindings[5], (RelativeLayout)bindings[1], (ImageView)bindings[2], (ImageButton)bindings[4], (VerticalTextView)bindings[6]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
