/*
 * Declares the view references for the biometric screen as final fields that are set once at
 * construction. A concrete binding walks the inflated layout, picks out each view, and passes them
 * all to this constructor in a single call. The views are never reassigned afterwards, so callers
 * read them directly.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractBiometricBinding extends ViewDataBinding {

	@NonNull
	public final ConstraintLayout biometricContainer;

	@NonNull
	public final TextView biometricContent;

	@NonNull
	public final ImageView biometricIcon;

	@NonNull
	public final TextView biometricTitle;

	@NonNull
	public final Button turnOnButton;

	@NonNull
	public final TextView touchInfo;

	@NonNull
	public final TextView touchSkip;

	/**
	 * The first three arguments go straight to ViewDataBinding. The views follow in the order the
	 * subclass casts them.
	 */
	protected AbstractBiometricBinding(Object bindingComponent, View root, int LayoutId, ConstraintLayout biometricContainer, TextView biometricContent, ImageView biometricIcon, TextView biometricTitle, Button turnOnButton, TextView touchInfo, TextView touchSkip) {
		super(bindingComponent, root, LayoutId);
		this.biometricContainer = biometricContainer;
		this.biometricContent = biometricContent;
		this.biometricIcon = biometricIcon;
		this.biometricTitle = biometricTitle;
		this.turnOnButton = turnOnButton;
		this.touchInfo = touchInfo;
		this.touchSkip = touchSkip;
	}

}
