/*
 * Exposes the views of an OCR instruction screen: a title, three info lines, a take-picture
 * button, a cancel button and two ConstraintLayout containers. OcrInstructionsBinding finds them
 * in the inflated layout and passes them here once. The fields stay fixed for the binding's
 * lifetime.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractOcrInstructionsBinding extends ViewDataBinding {

	@NonNull
	public final ConstraintLayout relativeContainer;

	@NonNull
	public final Button cancelButton;

	@NonNull
	public final Button takePictureButton;

	@NonNull
	public final TextView info2Text;

	@NonNull
	public final TextView info3Text;

	@NonNull
	public final ConstraintLayout instructionContainer;

	@NonNull
	public final TextView titleText;

	@NonNull
	public final TextView info1Text;

	/**
	 * The two Buttons and four TextViews are positional and share types, so the caller's cast
	 * order alone decides which view lands in which field.
	 */
	protected AbstractOcrInstructionsBinding(Object bindingComponent, View root, int LayoutId, ConstraintLayout relativeContainer, Button cancelButton, Button takePictureButton, TextView info2Text, TextView info3Text, ConstraintLayout instructionContainer, TextView titleText, TextView info1Text) {
		super(bindingComponent, root, LayoutId);
		this.relativeContainer = relativeContainer;
		this.cancelButton = cancelButton;
		this.takePictureButton = takePictureButton;
		this.info2Text = info2Text;
		this.info3Text = info3Text;
		this.instructionContainer = instructionContainer;
		this.titleText = titleText;
		this.info1Text = info1Text;
	}

}
