/*
 * Binds the OCR instructions layout, rooted in a ScrollView, to AbstractOcrInstructionsBinding.
 * The public constructor gathers nine slots with mapBindings, and the private one casts them into
 * the parent's fields, keeps the root separately, and requests one pass. Because the layout
 * declares no variables, that pass only resets the dirty flag that hasPendingBindings checks.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class OcrInstructionsBinding extends AbstractOcrInstructionsBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;

	@Nullable
	private static final SparseIntArray viewIndexes = new SparseIntArray();

    @NonNull
    private final ScrollView rootScrollView;

	private long dirtyFlags = -1L;

	static {
		// The table's order differs from the parent's parameter order. For example, R.id.Rel in
		// slot 6 becomes relativeContainer, and btn_cancel in slot 8 becomes cancelButton.
		viewIndexes.put(R.id.ocr_instruction_container, 1);
		viewIndexes.put(R.id.title, 2);
		viewIndexes.put(R.id.tv_info_1, 3);
		viewIndexes.put(R.id.ocr_info_2, 4);
		viewIndexes.put(R.id.ocr_info_3, 5);
		viewIndexes.put(R.id.Rel, 6);
		viewIndexes.put(R.id.button_take_picture, 7);
		viewIndexes.put(R.id.btn_cancel, 8);
	}

	public OcrInstructionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewIndexes));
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

	private OcrInstructionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		super(bindingComponent, root, 0, (ConstraintLayout)bindings[6], (Button)bindings[8], (Button)bindings[7], (TextView)bindings[4], (TextView)bindings[5], (ConstraintLayout)bindings[1], (TextView)bindings[2], (TextView)bindings[3]);
        this.rootScrollView = (ScrollView) bindings[0];
        // The plain tag held the layout marker that mapBindings matched on, and it is cleared once
        // the views have been collected.
        this.rootScrollView.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
