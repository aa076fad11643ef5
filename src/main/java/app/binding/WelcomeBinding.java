/*
 * Fills a welcome card from a PodUiModel and routes taps on its get-started row to a
 * ViewClickListener. setHandler and setModel store their input, set bit 0 or bit 1 and request a
 * rebind, while invalidateAll sets bit 2. executeBindings snapshots and clears the bits. It
 * updates the click listener when bit 0 or 2 is set. When bit 1 or 2 is set, it updates the
 * heading, body, action text, caps style, row visibility and content descriptions.
 * GetStartedClickHandler is created once and rebound to each new handler.
 */
package app.binding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;
import app.model.PodUiModel;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.fentafen.AtHome.R;

public class WelcomeBinding extends AbstractWelcomeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Two views are found by id at slots 5 and 6. The root card at slot 0 and the row and
        // three texts at slots 1 to 4 come from binding tags, which the constructor clears.
        sViewsWithIds.put(R.id.rlvGetStarted, 5);
        sViewsWithIds.put(R.id.imgWelcomeTaxes, 6);
    }

    // bit 0: handler changed, bit 1: model changed, bit 2: invalidate all
    private long dirtyFlags = -1L;

    // listeners
    private GetStartedClickHandler clickListener;

    public WelcomeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private WelcomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.RelativeLayout) bindings[3]
                , (androidx.cardview.widget.CardView) bindings[0]
                , (android.widget.ImageView) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[4]
        );
        this.getStartedLayout.setTag(null);
        this.cardView.setTag(null);
        this.headingText.setTag(null);
        this.bodyText.setTag(null);
        this.actionText.setTag(null);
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
    public void setModel(PodUiModel uiModel) {
        this.uiModel = uiModel;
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
        PodUiModel uiModel = this.uiModel;
        // Starts at 0, the value of View.VISIBLE, so the row shows unless the model lacks an
        // action.
        int actionVisibility = 0;
        String heading = null;
        String actionDescription = null;
        WelcomeBinding.GetStartedClickHandler handlerNavigate = null;
        SpannableStringBuilder body = null;
        boolean actionAllCaps = false;
        String action = null;
        if ((dirtyFlags & 0b101L) != 0) {
            if (handler != null) {
                if (clickListener == null) {
                    clickListener = new GetStartedClickHandler();
                }
                handlerNavigate = clickListener;
                handlerNavigate = handlerNavigate.bind(handler);
            }
        }
        // When the model is null, every value keeps its default: null texts, caps off and no
        // action, so the row ends up hidden.
        if ((dirtyFlags & 0b110L) != 0) {
            if (uiModel != null) {
                heading = uiModel.getHeading();
                action = uiModel.getAction();
                body = uiModel.getBody();
                actionAllCaps = uiModel.isActionAllCaps();
            }
            if ((dirtyFlags & 0b110L) != 0) {
                if (actionAllCaps) {
                    dirtyFlags |= 0b10000L;
                } else {
                    dirtyFlags |= 0b1000L;
                }
            }
            if (action != null) {
                // Example: an action of "Start" gives a row description of "Start" followed by the
                // text of the R.string.button resource, read through the row's resources.
                actionDescription = action.concat(this.getStartedLayout.getResources().getString(R.string.button));
            }
            boolean hasAction = action != null;
            if ((dirtyFlags & 0b110L) != 0) {
                if (hasAction) {
                    dirtyFlags |= 0b1000000L;
                } else {
                    dirtyFlags |= 0b100000L;
                }
            }
            // the get-started row is hidden when the model has no action text
            if (!hasAction) {
                actionVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0b101L) != 0) {
            // With no handler the local stays null, so the row's click listener is removed.
            this.getStartedLayout.setOnClickListener(handlerNavigate);
        }
        if ((dirtyFlags & 0b110L) != 0) {
            if(getBuildSdkInt() >= 4) {
                this.getStartedLayout.setContentDescription(actionDescription);
                this.headingText.setContentDescription(heading);
                this.bodyText.setContentDescription(body);
            }
            // Visibility is set on every model pass, so a model that has an action shows the row
            // again after an earlier model hid it.
            this.getStartedLayout.setVisibility(actionVisibility);
            TextViewBindingAdapter.setText(this.headingText, heading);
            TextViewBindingAdapter.setText(this.bodyText, body);
            TextViewBindingAdapter.setText(this.actionText, action);
            // Applies the model's caps flag to the action text on each model pass, so a later
            // model with the flag off turns caps back off.
            if(getBuildSdkInt() >= 14) {
                this.actionText.setAllCaps(actionAllCaps);
            }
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
            // 0b100 is included in both masks 0b101 and 0b110, so one invalidation refreshes the
            // listener and every model-driven view.
            dirtyFlags = 0b100L;
        }
        requestRebind();
    }

    // Listener Stub Implementations
    public static class GetStartedClickHandler implements View.OnClickListener {
        private ViewClickListener handler;

        public GetStartedClickHandler bind(ViewClickListener handler) {
            this.handler = handler;
            // A null handler yields null, so the result can clear the row's listener directly.
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards the row click to whichever handler was last bound.
            this.handler.onViewClicked(view);
        }
    }

}
