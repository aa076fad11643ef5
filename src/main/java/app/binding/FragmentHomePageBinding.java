/*
 * Declares the home page binding with its single RecyclerView and inflates the fragment_home_page
 * layout into it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fentafen.AtHome.R;

public abstract class FragmentHomePageBinding extends ViewDataBinding {
    public final RecyclerView recyclerViewHomePage;

    protected FragmentHomePageBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView recyclerViewHomePage) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerViewHomePage = recyclerViewHomePage;
    }

    /**
     * Delegates to the two-argument form using the default binding component.
     */
    public static FragmentHomePageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomePageBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // to a container itself.
        return (FragmentHomePageBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home_page, null,
                false, component);
    }
}
