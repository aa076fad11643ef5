/*
 * Keeps references to the views of a screen split into four areas: a header, a content area with
 * left and right icons, a footer with primary and secondary buttons, and a bottom area with a
 * caption. A subclass locates each view in the inflated layout and hands them all to the one
 * constructor. After that the fields never change and are read directly.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractDetailBinding extends ViewDataBinding {

	@NonNull
	public final ImageView iconImage;

	@NonNull
	public final ConstraintLayout headerLayout;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final RelativeLayout contentLayout;

	@NonNull
	public final ImageView leftIcon;

	@NonNull
	public final ImageView rightIcon;

	@NonNull
	public final ConstraintLayout footerLayout;

	@NonNull
	public final Button primaryButton;

	@NonNull
	public final Button secondaryButton;

	@NonNull
	public final TextView captionText;

	@NonNull
	public final RelativeLayout bottomLayout;

	/**
	 * Eleven views follow the three arguments passed on to ViewDataBinding. Several share a type
	 * (three ImageViews, two Buttons, two TextViews), so swapping, for example, primaryButton and
	 * secondaryButton at a call site still compiles.
	 */
	protected AbstractDetailBinding(Object bindingComponent, View root, int LayoutId, ImageView iconImage, ConstraintLayout headerLayout, TextView titleText, RelativeLayout contentLayout, ImageView leftIcon, ImageView rightIcon, ConstraintLayout footerLayout, Button primaryButton, Button secondaryButton, TextView captionText, RelativeLayout bottomLayout) {
		super(bindingComponent, root, LayoutId);
		this.iconImage = iconImage;
		this.headerLayout = headerLayout;
		this.titleText = titleText;
		this.contentLayout = contentLayout;
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		this.footerLayout = footerLayout;
		this.primaryButton = primaryButton;
		this.secondaryButton = secondaryButton;
		this.captionText = captionText;
		this.bottomLayout = bottomLayout;
	}

}
