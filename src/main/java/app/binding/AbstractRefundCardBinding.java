/*
 * Holds the four views of a refund card: a federal/state icon and label, a status line, and the
 * refund amount, which is an AppCompatTextView rather than a plain TextView. RefundCardBinding
 * supplies them once through the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractRefundCardBinding extends ViewDataBinding {

	@NonNull
	public final ImageView federalStateIcon;

	@NonNull
	public final TextView statusText;

	@NonNull
	public final AppCompatTextView refundAmountText;

	@NonNull
	public final TextView federalStateText;

	protected AbstractRefundCardBinding(Object bindingComponent, View root, int LayoutId, ImageView federalStateIcon, TextView statusText, AppCompatTextView refundAmountText, TextView federalStateText) {
		super(bindingComponent, root, LayoutId);
		this.federalStateIcon = federalStateIcon;
		this.statusText = statusText;
		this.refundAmountText = refundAmountText;
		this.federalStateText = federalStateText;
	}

}
