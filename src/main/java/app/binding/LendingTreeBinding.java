/*
 * Binds a tappable card whose description text comes from a LendingTreeModel and whose clicks go
 * to a ViewClickListener. setHandler and setModel store their input, set bit 0 or bit 1, and
 * request a rebind. executeBindings snapshots the bits and wires the card's click listener when
 * the handler or everything is dirty. When the model or everything is dirty, it sets the
 * description text and its content description from the model's CTA. LendingTreeClickHandler is
 * kept in a field and rebound to each new handler.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;
import app.model.LendingTreeModel;
import com.fentafen.AtHome.R;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class LendingTreeBinding extends AbstractLendingTreeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the logo and proceed images are found by id. The card and description at slots 1
        // and 2 come from binding tags, which the constructor then clears.
        sViewsWithIds.put(R.id.imgLendingTreeLogo, 3);
        sViewsWithIds.put(R.id.imgLendingTreeProceed, 4);
    }

    private final ConstraintLayout rootLayout;
    // bit 0: handler changed, bit 1: model changed, bit 2: invalidate all
    private long dirtyFlags = -1L;

    // listeners
    private LendingTreeClickHandler clickListener;

    public LendingTreeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LendingTreeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[1],
                (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]);
        this.cardView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setHandler(ViewClickListener handler) {
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 0b1L;
        }
        // Property id 4 is announced to any registered property-change callbacks before the rebind
        // is scheduled; setModel uses id 10 the same way.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setModel(LendingTreeModel model) {
        this.model = model;
        synchronized (this) {
            dirtyFlags |= 0b10L;
        }
        notifyPropertyChanged(10);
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
        final LendingTreeModel model = this.model;
        LendingTreeBinding.LendingTreeClickHandler handlerViewOpenOnClick = null;
        String modelCta = null;

        // Example: after setModel alone the flags are 0b10. Since 0b10 & 0b101 is 0, the card
        // listener is left untouched while the text block runs.
        if ((dirtyFlags & 0b101L) != 0) {
            if (handler != null) {
                if (clickListener == null) {
                    clickListener = new LendingTreeClickHandler();
                }
                handlerViewOpenOnClick = clickListener;
                handlerViewOpenOnClick = handlerViewOpenOnClick.bind(handler);
            }
        }
        if ((dirtyFlags & 0b110L) != 0) {
            if (model != null) {
                // A null model leaves modelCta null, and that null is passed to both the text and
                // the content description below.
                modelCta = model.getCta();
            }
        }


        if ((dirtyFlags & 0b101L) != 0) {
            this.cardView.setOnClickListener(handlerViewOpenOnClick);
        }
        if ((dirtyFlags & 0b110L) != 0) {
            if(getBuildSdkInt() >= 4) {
                this.descriptionText.setContentDescription(modelCta);
            }
            // TextViewBindingAdapter.setText skips the update when the new text matches what the
            // view already shows, which avoids needless relayouts.
            TextViewBindingAdapter.setText(this.descriptionText, modelCta);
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
            dirtyFlags = 0b100L;
        }
        requestRebind();
    }

    // Listener Stub Implementations
    public static class LendingTreeClickHandler implements View.OnClickListener {
        private ViewClickListener handler;

        public LendingTreeClickHandler bind(ViewClickListener handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.handler.onViewClicked(view);
        }
    }

}
