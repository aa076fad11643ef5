/*
 * Exposes the extension-filing screen's container, title, two description texts and its next and
 * cancel controls as public final fields; it declares no bound values or setters, so any change to
 * these views goes through the fields directly.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class FileAnExtensionBinding extends ViewDataBinding {
    /**
     * The cancel control is typed TextView, while the next control is a Button.
     */
    public final TextView btnFileAnExtensionCancel;
    public final Button btnFileAnExtensionNext;
    public final ConstraintLayout extensionFileContainer;
    public final TextView txtFileAnExtension;
    public final TextView txtFileAnExtensionDescription;
    public final TextView txtFileAnExtensionSubDescription;

    /**
     * Stores the views in the order the subclass passes them and does no lookup of its own.
     */
    protected FileAnExtensionBinding(Object bindingComponent, View root, int localFieldCount,
            TextView btnFileAnExtensionCancel, Button btnFileAnExtensionNext, ConstraintLayout extensionFileContainer,
            TextView txtFileAnExtension, TextView txtFileAnExtensionDescription,
            TextView txtFileAnExtensionSubDescription) {
        super(bindingComponent, root, localFieldCount);
        this.btnFileAnExtensionCancel = btnFileAnExtensionCancel;
        this.btnFileAnExtensionNext = btnFileAnExtensionNext;
        this.extensionFileContainer = extensionFileContainer;
        this.txtFileAnExtension = txtFileAnExtension;
        this.txtFileAnExtensionDescription = txtFileAnExtensionDescription;
        this.txtFileAnExtensionSubDescription = txtFileAnExtensionSubDescription;
    }
}
