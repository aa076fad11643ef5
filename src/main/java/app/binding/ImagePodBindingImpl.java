/*
 * Binds a clickable image pod card: a ViewClickListener decides what a tap on the card does, and a
 * PodContent supplies the title text and the start icon. Each setter stores its value, sets its
 * own dirty bit and requests a rebind. executeBindings then takes a snapshot of the bits and
 * refreshes only the views tied to changed inputs. ProceedClickHandler is a reusable adapter that
 * forwards the card's clicks to the current handler.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.pod.ViewClickListener;
import com.fentafen.AtHome.R;
import com.fentafen.athome.model.entity.dynamicpod.PodContent;
import com.fentafen.athome.util.ViewHelper;

public class ImagePodBindingImpl extends ImagePodBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dynamicCtaPodForeground, 4);
        sViewsWithIds.put(R.id.img1040PDFProceed, 5);
    }

    private final FrameLayout rootLayout;
    // bit 0: click handler changed, bit 1: content changed, bit 2: invalidate all
    private long dirtyFlags = -1L;

    // listeners
    private ProceedClickHandler clickListener;

    public ImagePodBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ImagePodBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[1]
                , (android.widget.RelativeLayout) bindings[4]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.TextView) bindings[3]);
        this.cardView.setTag(null);
        this.startIcon.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickHandler(ViewClickListener clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            dirtyFlags |= 0b1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setContent(PodContent content) {
        this.content = content;
        synchronized (this) {
            dirtyFlags |= 0b10L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and reset together under the lock. A setter that runs during this
        // pass therefore sets bits for the next pass, instead of having them wiped after the old
        // values were applied.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final ViewClickListener clickHandler = this.clickHandler;
        final PodContent content = this.content;
        ImagePodBindingImpl.ProceedClickHandler clickHandlerOnViewClicked = null;
        String title = null;
        String iconName = null;

        // Mask 0b101 means the handler changed or everything was invalidated. For example, right
        // after construction the flags are 0b100, so both this block and the content block run. A
        // later setContent alone gives 0b10, which skips the listener.
        if ((dirtyFlags & 0b101L) != 0) {
            if (clickHandler != null) {
                // The adapter is created once and then rebound, so a new handler reuses the same
                // listener object.
                if (clickListener == null) {
                    clickListener = new ProceedClickHandler();
                }
                clickHandlerOnViewClicked = clickListener.bind(clickHandler);
            }
        }
        if ((dirtyFlags & 0b110L) != 0) {
            // With null content, the title and icon name stay null and are still passed on below,
            // so the title's content description is cleared.
            if (content != null) {
                title = content.getTitle();
                iconName = content.getIconName();
            }
        }


        if ((dirtyFlags & 0b101L) != 0) {
            // When no handler is set, the local stays null and the card's click listener is
            // removed.
            this.cardView.setOnClickListener(clickHandlerOnViewClicked);
        }
        if ((dirtyFlags & 0b110L) != 0) {
            ViewHelper.loadImage(this.startIcon, iconName, null);
            ViewHelper.setHtmlText(this.titleText, title);
            if (getBuildSdkInt() >= 4) {
                this.titleText.setContentDescription(title);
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
            // 0b100 marks every input dirty at once, since both masks 0b101 and 0b110 include that
            // bit.
            dirtyFlags = 0b100;
        }
        requestRebind();
    }

    // Listener Stub Implementations
    public static class ProceedClickHandler implements View.OnClickListener {
        private ViewClickListener handler;

        public ProceedClickHandler bind(ViewClickListener handler) {
            this.handler = handler;
            // Returning null for a null handler lets the result go straight to setOnClickListener
            // to clear it.
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards the clicked view to the bound handler. The card only receives this listener
            // after bind was given a non-null handler.
            this.handler.onViewClicked(view);
        }
    }

}
