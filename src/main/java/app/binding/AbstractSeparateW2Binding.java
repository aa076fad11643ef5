/*
 * Holds the views of the separate-W-2 help screen: a title and body, an image, a close icon, a
 * got-it button and a toolbar in one container. A subclass supplies the views through the
 * constructor, and inflate builds the binding from fragment_separate_w2_instr.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

/**
 * Base for the "separate W-2" help screen binding (fragment_separate_w2_instr). No variables are
 * bound.
 */
public abstract class AbstractSeparateW2Binding extends ViewDataBinding {
    @NonNull
    public final Button btnGotIt1;

    @NonNull
    public final ImageView buttonClose;

    /**
     * An AppCompatImageView, unlike buttonClose, which is a plain ImageView.
     */
    @NonNull
    public final AppCompatImageView imgView1;

    @NonNull
    public final TextView separateW2Body;

    @NonNull
    public final ConstraintLayout instructionContainer;

    @NonNull
    public final TextView separateW2Title;

    @NonNull
    public final RelativeLayout toolbar;

    /**
     * Views are assigned in the order of the parameters, so a subclass must pass them in that
     * order.
     */
    protected AbstractSeparateW2Binding(Object bindingComponent, View root, int localFieldCount,
            Button btnGotIt1, ImageView buttonClose, AppCompatImageView imgView1, TextView separateW2Body,
            ConstraintLayout instructionContainer, TextView separateW2Title, RelativeLayout toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.btnGotIt1 = btnGotIt1;
        this.buttonClose = buttonClose;
        this.imgView1 = imgView1;
        this.separateW2Body = separateW2Body;
        this.instructionContainer = instructionContainer;
        this.separateW2Title = separateW2Title;
        this.toolbar = toolbar;
    }

    /**
     * Inflates with no parent and does not attach, so the caller adds the root view. The returned
     * object is whatever binding the layout maps to, cast to this base.
     */
    @NonNull
    public static AbstractSeparateW2Binding inflate(@NonNull LayoutInflater inflater) {
        return (AbstractSeparateW2Binding) ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_separate_w2_instr, null, false, DataBindingUtil.getDefaultComponent());
    }
}
