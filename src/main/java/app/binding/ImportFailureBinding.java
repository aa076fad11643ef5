/*
 * Attaches an import failure layout to the fields of its parent binding: a toolbar with a close
 * button, a content block with title, description and an icon, and buttons to view instructions,
 * retake and cancel. mapBindings fills eleven slots by view id, the private constructor casts them
 * into the parent's parameter order, and invalidateAll marks one pending pass. executeBindings has
 * no variables to apply and only clears that mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class ImportFailureBinding extends AbstractImportFailureBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;

	@Nullable
	private static final SparseIntArray viewIndexes = new SparseIntArray();

	private long dirtyFlags = -1L;

	static {
		viewIndexes.put(R.id.toolbar, 1);
		viewIndexes.put(R.id.button_close, 2);
		viewIndexes.put(R.id.import_failure_container, 3);
		viewIndexes.put(R.id.content, 4);
		viewIndexes.put(R.id.title, 5);
		viewIndexes.put(R.id.description, 6);
		viewIndexes.put(R.id.view_instructions, 7);
		viewIndexes.put(R.id.success_icon, 8);
		viewIndexes.put(R.id.retake_button, 9);
		viewIndexes.put(R.id.cancel_action, 10);
	}

	public ImportFailureBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// Eleven slots cover the root at 0 plus the ten ids mapped to slots 1 through 10.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIndexes));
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

	private ImportFailureBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// Slot 0, the root, goes to the parent as a ConstraintLayout field instead of being kept
		// locally, which is why the next line reaches it through this.rootLayout.
		super(bindingComponent, root, 0, (ImageView)bindings[2], (Button)bindings[10], (LinearLayout)bindings[4], (TextView)bindings[6], (ConstraintLayout)bindings[0], (ConstraintLayout)bindings[3], (Button)bindings[9], (ImageView)bindings[8], (TextView)bindings[5], (RelativeLayout)bindings[1], (Button)bindings[7]);
		this.rootLayout.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
