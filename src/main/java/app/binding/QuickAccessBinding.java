/*
 * Declares the views of the quick access screen: a toggle with its label, heading, description and
 * info texts, an icon, a biometric text and layout, and several container layouts.
 * QuickAccessBindingImpl finds each view in the inflated tree and hands it to the protected
 * constructor, which stores it in a final field. The binding holds no variables, so these fields
 * are its whole public surface apart from what ViewDataBinding provides.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class QuickAccessBinding extends ViewDataBinding {
    public final ConstraintLayout root;
    public final ConstraintLayout content;
    public final LinearLayout headerLayout;
    public final ImageView icon;
    public final TextView heading;
    public final TextView description;
    public final TextView infoTitle;
    public final TextView toggleLabel;
    public final SwitchCompat toggle;
    public final TextView biometricText;
    public final RelativeLayout biometricLayout;
    public final TextView infoText;

    /**
     * The constructor only assigns fields. It attaches no listeners and reads no view state, so
     * the views show whatever the layout XML defines until a caller changes them.
     */
    protected QuickAccessBinding(Object localDataBinder,
                                 View view,
                                 int bindingId,
                                 ConstraintLayout root,
                                 ConstraintLayout content,
                                 LinearLayout headerLayout,
                                 ImageView icon,
                                 TextView heading,
                                 TextView description,
                                 TextView infoTitle,
                                 TextView toggleLabel,
                                 SwitchCompat toggle,
                                 TextView biometricText,
                                 RelativeLayout biometricLayout,
                                 TextView infoText) {
        super(localDataBinder, view, bindingId);
        this.root = root;
        this.content = content;
        this.headerLayout = headerLayout;
        this.icon = icon;
        this.heading = heading;
        this.description = description;
        this.infoTitle = infoTitle;
        this.toggleLabel = toggleLabel;
        this.toggle = toggle;
        this.biometricText = biometricText;
        this.biometricLayout = biometricLayout;
        this.infoText = infoText;

    }

}
