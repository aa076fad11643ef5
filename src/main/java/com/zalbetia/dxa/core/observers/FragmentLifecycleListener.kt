/*
 * Reports fragment resumes and pauses to screen tracking as a FragmentManager lifecycle callback.
 * Both callbacks apply the same two filters: the fragment's class string must contain the app
 * package name, and shouldTrack must pass. A fragment that passes is logged, then started on
 * resume or ended on pause. Pause ends tracking before calling super, and resume starts it after
 * super.
 */
package com.zalbetia.dxa.core.observers

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.screen.FragmentScreenTracking

internal class FragmentLifecycleListener(
    private val logService: LogService,
    private val appContext: Context,
    private val fragmentScreenTracking: FragmentScreenTracking,
) : FragmentManager.FragmentLifecycleCallbacks() {
    companion object {
        @JvmStatic
        fun shouldTrack(fragment: Fragment): Boolean {
            return (fragment.view as? ViewGroup) // Fragments holding a ViewPager or ViewPager2 as a direct child are excluded from tracking
                ?.children
                ?.filterIsInstance<ViewPager>()
                ?.toList()
                .isNullOrEmpty()
                .and(
                    (fragment.view as? ViewGroup)?.children?.filterIsInstance<ViewPager2>()?.toList().isNullOrEmpty(),
                )
        }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        // Only fragments whose class string contains the app package name (in any case) count.
        if (f::class.java.toString().contains(appContext.packageName, ignoreCase = true) && shouldTrack(f)) {
            logService.logger.log(
                "♻️ FragmentLifecycleListener -> onFragmentPaused method called. ${f.javaClass.simpleName} for activity ${f.activity?.javaClass?.simpleName}",
            )
            // This pairs with start in onFragmentResumed, which uses the same filters, so each
            // tracked resume gets a matching end.
            fragmentScreenTracking.end(f)
        }

        super.onFragmentPaused(fm, f)
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        if (f::class.java.toString().contains(appContext.packageName, ignoreCase = true) && shouldTrack(f)) {
            logService.logger.log(
                "♻️ FragmentLifecycleListener -> onFragmentResumed method called. ${f.javaClass.simpleName} for activity ${f.activity?.javaClass?.simpleName}",
            )
            fragmentScreenTracking.start(f)
        }
    }
}
