/*
 * Wires the action button of the tax-pro layout to a ViewClickListener; the layout has no other
 * bound data. setHandler stores the listener, sets bit 0 and requests a rebind, while
 * invalidateAll sets bit 1. executeBindings takes and clears the bits. When either bit is set, it
 * attaches a reused TaxProClickHandler bound to the current handler, or null when there is no
 * handler.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;
import com.fentafen.AtHome.R;

public class TaxProBinding extends AbstractTaxProBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Three views are found by id at slots 2 to 4. The action button at slot 1 comes from a
        // binding tag, which is cleared in the constructor.
        sViewsWithIds.put(R.id.cardViewLendingTree, 2);
        sViewsWithIds.put(R.id.txtTaxProInfo, 3);
        sViewsWithIds.put(R.id.txt_sm, 4);
    }

    private final ConstraintLayout rootLayout;
    // bit 0: handler changed, bit 1: invalidate all
    private long dirtyFlags = -1L;

    // listeners
    private TaxProClickHandler clickListener;

    public TaxProBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root at 0, the tagged button at 1, and the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private TaxProBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.Button) bindings[1]
                , (androidx.cardview.widget.CardView) bindings[2]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        this.actionButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setHandler(ViewClickListener handler) {
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 0b1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final ViewClickListener handler = this.handler;
        TaxProBinding.TaxProClickHandler handlerOnActionCTA = null;

        // Mask 0b11 covers both bits, so either a handler change or a full invalidation
        // re-attaches the listener. For example, flags of 0b10 right after construction, with no
        // handler yet, set the button's listener to null.
        if ((dirtyFlags & 0b11L) != 0) {
            if (handler != null) {
                if (clickListener == null) {
                    clickListener = new TaxProClickHandler();
                }
                handlerOnActionCTA = clickListener;
                handlerOnActionCTA = handlerOnActionCTA.bind(handler);
            }
        }

        if ((dirtyFlags & 0b11L) != 0) {
            this.actionButton.setOnClickListener(handlerOnActionCTA);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0b10L;
        }
        requestRebind();
    }

    // Listener Stub Implementations
    public static class TaxProClickHandler implements View.OnClickListener {
        private ViewClickListener handler;

        public TaxProClickHandler bind(ViewClickListener handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards the button click to the handler most recently passed to bind.
            this.handler.onViewClicked(view);
        }
    }

}
