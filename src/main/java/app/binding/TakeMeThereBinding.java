/*
 * Declares the views of a screen with two buttons, a progress bar, a list, two layouts and seven
 * text views, six of them in label and value pairs. It also holds two Boolean inputs for loading
 * and enabled state. Callers set these through the abstract setters, and the values are kept in
 * protected fields for the implementing class to read when it binds.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class TakeMeThereBinding extends ViewDataBinding {
    /**
     * Boxed and possibly null; the implementation unboxes null as false.
     */
    protected Boolean mEnabled;
    protected Boolean mLoading;
    public final Button secondaryButton;
    public final Button primaryButton;
    public final ConstraintLayout lytSigOut;
    public final LinearLayout lytTakeMeThere;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView txtFirst;
    public final TextView txtOne;
    public final TextView txtOneValue;
    public final TextView txtThree;
    public final TextView txtThreeValue;
    public final TextView txtTwo;
    public final TextView txtTwoValue;

    /**
     * Only stores the views. After txtFirst the text views arrive in the order one, three, two,
     * each label followed by its value.
     */
    protected TakeMeThereBinding(Object bindingComponent, View root, int localFieldCount, Button secondaryButton,
            Button primaryButton, ConstraintLayout lytSigOut, LinearLayout lytTakeMeThere, ProgressBar progressBar,
            RecyclerView recyclerView, TextView txtFirst, TextView txtOne, TextView txtOneValue, TextView txtThree,
            TextView txtThreeValue, TextView txtTwo, TextView txtTwoValue) {
        super(bindingComponent, root, localFieldCount);
        this.secondaryButton = secondaryButton;
        this.primaryButton = primaryButton;
        this.lytSigOut = lytSigOut;
        this.lytTakeMeThere = lytTakeMeThere;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.txtFirst = txtFirst;
        this.txtOne = txtOne;
        this.txtOneValue = txtOneValue;
        this.txtThree = txtThree;
        this.txtThreeValue = txtThreeValue;
        this.txtTwo = txtTwo;
        this.txtTwoValue = txtTwoValue;
    }

    /**
     * Implementations show the progress bar only while loading is true; null counts as false.
     */
    public abstract void setLoading(Boolean loading);

    /**
     * Implementations enable both buttons and the list only while enabled is true.
     */
    public abstract void setEnabled(Boolean enabled);
}
