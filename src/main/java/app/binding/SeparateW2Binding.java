/*
 * Binds a layout to the fields of AbstractSeparateW2Binding: a toolbar and close button above a
 * container holding an image, a title, a body text and a got-it button. The public constructor
 * lets mapBindings collect eight slots. The private one casts slots 1 to 7 to the parent, keeps
 * the ConstraintLayout root itself, and requests a pass. executeBindings only clears the flag,
 * since the layout binds no variables.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class SeparateW2Binding extends AbstractSeparateW2Binding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;

	@Nullable
	private static final SparseIntArray viewIndexes = new SparseIntArray();

    @NonNull
    private final ConstraintLayout rootLayout;

	private long dirtyFlags = -1L;

	static {
		viewIndexes.put(R.id.toolbar, 1);
		viewIndexes.put(R.id.button_close, 2);
		viewIndexes.put(R.id.separate_w2_container, 3);
		viewIndexes.put(R.id.imgView1, 4);
		viewIndexes.put(R.id.separate_w2_title, 5);
		viewIndexes.put(R.id.separate_w2_body, 6);
		viewIndexes.put(R.id.btnGotIt1, 7);
	}

	public SeparateW2Binding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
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

	private SeparateW2Binding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		// The parent's parameter order starts with the got-it button, so btnGotIt1 in slot 7 is
		// cast first and the toolbar in slot 1 is cast last.
		super(bindingComponent, root, 0, (Button)bindings[7], (ImageView)bindings[2], (AppCompatImageView)bindings[4], (TextView)bindings[6], (ConstraintLayout)bindings[3], (TextView)bindings[5], (RelativeLayout)bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
