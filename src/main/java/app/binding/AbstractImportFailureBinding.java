package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fentafen.AtHome.R;

/**
 * Base for the import failure dialog binding (dialog_import_failure). No variables are bound.
 */
public abstract class AbstractImportFailureBinding extends ViewDataBinding {
    /**
     * The close image; btnCloseFailed is a separate Button that shares this role.
     */
    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final Button btnLater;

    @NonNull
    public final LinearLayout dialogContainer;

    @NonNull
    public final TextView description;

    /**
     * This and importFailureContainer are two distinct ConstraintLayouts, and the constructor
     * keeps them apart by position.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ConstraintLayout importFailureContainer;

    @NonNull
    public final Button retakeButton;

    @NonNull
    public final ImageView successIcon;

    @NonNull
    public final TextView title;

    @NonNull
    public final RelativeLayout toolbar;

    @NonNull
    public final Button btnCloseFailed;

    /**
     * Each view is assigned in the order of the parameters, so a subclass must pass them in that
     * order.
     */
    protected AbstractImportFailureBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView btnClose, Button btnLater, LinearLayout dialogContainer, TextView description,
            ConstraintLayout rootLayout, ConstraintLayout importFailureContainer, Button retakeButton,
            ImageView successIcon, TextView title, RelativeLayout toolbar, Button btnCloseFailed) {
        super(bindingComponent, root, localFieldCount);
        this.btnClose = btnClose;
        this.btnLater = btnLater;
        this.dialogContainer = dialogContainer;
        this.description = description;
        this.rootLayout = rootLayout;
        this.importFailureContainer = importFailureContainer;
        this.retakeButton = retakeButton;
        this.successIcon = successIcon;
        this.title = title;
        this.toolbar = toolbar;
        this.btnCloseFailed = btnCloseFailed;
    }

    /**
     * Inflates with no parent and does not attach, so the caller must add the root view. The cast
     * succeeds only if the layout's binding class extends this one.
     */
    @NonNull
    public static AbstractImportFailureBinding inflate(@NonNull LayoutInflater inflater) {
        return (AbstractImportFailureBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.dialog_import_failure, null, false, DataBindingUtil.getDefaultComponent());
    }
}
