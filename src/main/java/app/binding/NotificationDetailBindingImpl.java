/*
 * Finds the notification detail views in an inflated root. Eleven ids take slots 1 to 11 and
 * mapBindings fills a twelve-slot array. The private constructor casts each slot into the matching
 * field: for instance, slot 6 becomes the ViewPager2 and slot 7 the got-it container. There are no
 * bound expressions, so the dirty flag only records whether the rebind scheduled by invalidateAll
 * has run yet.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fentafen.AtHome.R;

public class NotificationDetailBindingImpl extends NotificationDetailBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    private static final SparseIntArray viewsWithIds;
    /**
     * -1 marks everything dirty until the first executeBindings.
     */
    private long dirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        viewsWithIds.put(R.id.lnrHeaderOnboardingScreen, 1);
        viewsWithIds.put(R.id.btnNotificationsBack, 2);
        viewsWithIds.put(R.id.txtOnboardingTitle, 3);
        viewsWithIds.put(R.id.btnNotificationsClose, 4);
        viewsWithIds.put(R.id.detailContainer, 5);
        viewsWithIds.put(R.id.detail_view_pager, 6);
        viewsWithIds.put(R.id.btnOnBoardGotIt, 7);

        viewsWithIds.put(R.id.left_arrow, 8);
        viewsWithIds.put(R.id.left_page, 9);
        viewsWithIds.put(R.id.right_page, 10);
        viewsWithIds.put(R.id.right_arrow, 11);

    }


    public NotificationDetailBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        // 12 slots: index 0 is the root, which the private constructor expects to be a
        // ConstraintLayout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the test against zero matters, because executeBindings reads no individual
                // bit.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    private NotificationDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, not the slot order: slot 1, the
        // header layout, is passed eighth, and slot 3, the title, is passed last.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[7]
                , (ConstraintLayout) bindings[5]
                , (ViewPager2) bindings[6]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.TextView) bindings[9]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[3]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first rebind through requestRebind, which clears the pending state set
        // just above.
        invalidateAll();
    }

}
