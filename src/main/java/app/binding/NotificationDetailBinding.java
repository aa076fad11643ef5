/*
 * Declares the views of the notification detail screen and provides static factories that inflate
 * its layout. The views are back and close buttons, a title, a header layout, a ViewPager2 with
 * left and right arrows and page labels, and a got-it container. The factories call
 * inflateInternal on activity_notification_detail with no parent and without attaching, then cast
 * the result to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fentafen.AtHome.R;

public abstract class NotificationDetailBinding extends ViewDataBinding {
    public final ImageView backButton;
    public final ImageView closeButton;
    public final LinearLayout gotItContainer;

    public final ConstraintLayout detailContainer;
    public final ViewPager2 detailViewPager;
    public final ImageView leftArrow;
    public final TextView leftPage;
    public final LinearLayout headerLayout;
    public final ImageView rightArrow;
    public final TextView rightPage;

    public final TextView title;

    /**
     * Each parameter is stored in its matching field; headerOnboardingScreen is stored as
     * headerLayout and titleOB as title.
     */
    protected NotificationDetailBinding(Object localDataBinder,
                                        View view,
                                        int bindingId,
                                        ImageView back_button,
                                        ImageView close_button,
                                        LinearLayout gotIt_container,
                                        ConstraintLayout detailContainer,
                                        ViewPager2 detail_view_pager,
                                        ImageView left_arrow,
                                        TextView left_page,
                                        LinearLayout headerOnboardingScreen,
                                        ImageView right_arrow,
                                        TextView right_page,
                                        TextView titleOB) {
        super(localDataBinder, view, bindingId);
        this.backButton = back_button;
        this.closeButton = close_button;
        this.gotItContainer = gotIt_container;
        this.detailContainer = detailContainer;
        this.detailViewPager = detail_view_pager;
        this.leftArrow= left_arrow;
        this.leftPage= left_page;
        this.headerLayout = headerOnboardingScreen;
        this.rightArrow= right_arrow;
        this.rightPage= right_page;


        this.title = titleOB;

    }
    /**
     * Uses the app-wide default DataBindingComponent, which is null unless one was set through
     * DataBindingUtil.
     */
    public static NotificationDetailBinding inflate(LayoutInflater inflater) {
        return inflateWithComponent(inflater,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent and without attaching. The caller must add binding.getRoot() to a
     * container or use it directly as content.
     */
    @Deprecated
    public static NotificationDetailBinding inflateWithComponent(LayoutInflater inflater,
                                                                 Object bindingComponent) {
        return (NotificationDetailBinding) inflateInternal(inflater,
                R.layout.activity_notification_detail, null, false, bindingComponent);
    }
}
