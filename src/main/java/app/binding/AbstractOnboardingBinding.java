/*
 * Lists the views of an onboarding screen: a header with back and close buttons and a title, a
 * scrolling area with a RecyclerView, a welcome block with a got-it container, and left and right
 * arrows with page labels. One field, onboardingNewBinding, is not a view but the binding of an
 * included layout, so this binding owns a child binding as well as plain views. OnboardingBinding
 * fills every field once through the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractOnboardingBinding extends ViewDataBinding {

	@NonNull
	public final ImageView notificationsBackButton;

	@NonNull
	public final ImageView notificationsCloseButton;

	@NonNull
	public final LinearLayout gotItContainer;

	@NonNull
	public final NestedScrollView horizontalScrollView;

	/**
	 * A nested binding that OnboardingBinding runs, checks and invalidates together with its own
	 * state.
	 */
	@NonNull
	public final FragmentOnboardingNewBinding onboardingNewBinding;

	@NonNull
	public final ImageView leftArrow;

	@NonNull
	public final TextView leftPageText;

	@NonNull
	public final LinearLayout headerContainer;

	@NonNull
	public final RecyclerView recyclerView;

	@NonNull
	public final ImageView rightArrow;

	@NonNull
	public final TextView rightPageText;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final LinearLayout welcomeContainer;

	/**
	 * Thirteen positional arguments follow the ViewDataBinding ones. Several share a type, so the
	 * order at the call site must be kept.
	 */
	protected AbstractOnboardingBinding(Object bindingComponent, View root, int LayoutId, ImageView notificationsBackButton, ImageView notificationsCloseButton, LinearLayout gotItContainer, NestedScrollView horizontalScrollView, FragmentOnboardingNewBinding onboardingNewBinding, ImageView leftArrow, TextView leftPageText, LinearLayout headerContainer, RecyclerView recyclerView, ImageView rightArrow, TextView rightPageText, TextView titleText, LinearLayout welcomeContainer) {
		super(bindingComponent, root, LayoutId);
		this.notificationsBackButton = notificationsBackButton;
		this.notificationsCloseButton = notificationsCloseButton;
		this.gotItContainer = gotItContainer;
		this.horizontalScrollView = horizontalScrollView;
		this.onboardingNewBinding = onboardingNewBinding;
		this.leftArrow = leftArrow;
		this.leftPageText = leftPageText;
		this.headerContainer = headerContainer;
		this.recyclerView = recyclerView;
		this.rightArrow = rightArrow;
		this.rightPageText = rightPageText;
		this.titleText = titleText;
		this.welcomeContainer = welcomeContainer;
	}

}
