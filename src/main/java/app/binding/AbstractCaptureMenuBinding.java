/*
 * Holds the views of a camera capture menu as final fields, including the torch button and a
 * VerticalTextView hint inside a frame. A concrete subclass fills them once after locating them in
 * the inflated layout. Nothing here reads or changes the views; callers use the fields directly.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.fentafen.athome.widget.VerticalTextView;

public abstract class AbstractCaptureMenuBinding extends ViewDataBinding {

	@NonNull
	public final ImageView cancelIcon;

	@NonNull
	public final FrameLayout captureHintFrame;

	@NonNull
	public final RelativeLayout captureMenuLayout;

	@NonNull
	public final ImageView takePhotoIcon;

	@NonNull
	public final ImageButton torchButton;

	@NonNull
	public final VerticalTextView captureHintText;

	/**
	 * The parameters are positional, so their order must match the casts in the subclass
	 * constructor.
	 */
	protected AbstractCaptureMenuBinding(Object bindingComponent, View root, int LayoutId, ImageView cancelIcon, FrameLayout captureHintFrame, RelativeLayout captureMenuLayout, ImageView takePhotoIcon, ImageButton torchButton, VerticalTextView captureHintText) {
		super(bindingComponent, root, LayoutId);
		this.cancelIcon = cancelIcon;
		this.captureHintFrame = captureHintFrame;
		this.captureMenuLayout = captureMenuLayout;
		this.takePhotoIcon = takePhotoIcon;
		this.torchButton = torchButton;
		this.captureHintText = captureHintText;
	}

}
