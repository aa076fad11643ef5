// Stand-in for androidx.databinding.DataBinderMapper (the data-binding runtime is not served).
// Maps a layout id and its inflated root view to the binding class made for that layout.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** The layout id for a root view tag such as {@code layout/fragment_home_page_0}, or 0. */
    public abstract int getLayoutId(String tag);

    /** The name of a variable id of the BR class, or null. */
    public abstract String convertBrIdToString(int id);

    /** Mappers of the modules this one depends on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
