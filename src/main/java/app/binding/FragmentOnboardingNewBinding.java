/*
 * Holds the four views of the onboarding page: a container holding a title, a help-center link and
 * a got-it button. inflate builds the binding for fragment_onboarding_new, and a subclass supplies
 * the views through the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

/**
 * Base for the onboarding page binding (fragment_onboarding_new): a title, a help-center link and
 * a "got it" button in one container. No variables are bound.
 */
public abstract class FragmentOnboardingNewBinding extends ViewDataBinding {
    @NonNull
    public final Button gotItButton;

    @NonNull
    public final TextView helpCenterLink;

    @NonNull
    public final ConstraintLayout onboardingContainer;

    @NonNull
    public final TextView onboardingTitle;

    /**
     * The order of the parameters (button, link, container, title) differs from the layout's slot
     * order, so subclasses must map them by position.
     */
    protected FragmentOnboardingNewBinding(Object bindingComponent, View root, int localFieldCount,
            Button gotItButton, TextView helpCenterLink, ConstraintLayout onboardingContainer,
            TextView onboardingTitle) {
        super(bindingComponent, root, localFieldCount);
        this.gotItButton = gotItButton;
        this.helpCenterLink = helpCenterLink;
        this.onboardingContainer = onboardingContainer;
        this.onboardingTitle = onboardingTitle;
    }

    /**
     * Inflates without a parent and does not attach, so the caller must place the root view
     * itself.
     */
    @NonNull
    public static FragmentOnboardingNewBinding inflate(@NonNull LayoutInflater inflater) {
        return (FragmentOnboardingNewBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_onboarding_new, null, false, DataBindingUtil.getDefaultComponent());
    }
}
