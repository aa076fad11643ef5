/*
 * Binds a refund card layout, rooted in a CardView, to the four views of
 * AbstractRefundCardBinding. mapBindings fills five slots from the id table, and the private
 * constructor casts slots 1 to 4 into the parent's parameter order. The layout has no variables,
 * so the rebind cycle consists only of invalidateAll setting a flag, executeBindings clearing it,
 * and hasPendingBindings reading it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

public class RefundCardBinding extends AbstractRefundCardBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;

	@Nullable
	private static final SparseIntArray viewIndexes = new SparseIntArray();

    @NonNull
    private final CardView cardView;

	private long dirtyFlags = -1L;

	static {
		viewIndexes.put(R.id.imgFederalOrState, 1);
		viewIndexes.put(R.id.txtFederalState, 2);
		viewIndexes.put(R.id.txt_status, 3);
		viewIndexes.put(R.id.txtRefundAmount, 4);
	}

	public RefundCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewIndexes));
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
			// Any nonzero value marks the binding as pending. This class never tests individual
			// bits, so 2 acts the same as the 1 used by the other flag-only bindings.
			this.dirtyFlags = 2;
		}
		requestRebind();
	}

	private RefundCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
		super(bindingComponent, root, 0, (ImageView)bindings[1], (TextView)bindings[2], (AppCompatTextView)bindings[4], (TextView)bindings[3]);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
		this.setRootTag(root);
		invalidateAll();
	}

}
