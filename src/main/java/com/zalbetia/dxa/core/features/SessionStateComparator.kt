package com.zalbetia.dxa.core.features

/**
 * SessionStateComparator checks whether two ScreenshotInfo objects are equivalent: both have the
 * same screen ID and their screenshots are identical.
 */
internal object SessionStateComparator :
        (FeatureSessionReplay.ScreenshotInfo, FeatureSessionReplay.ScreenshotInfo) -> Boolean {
    override fun invoke(
        old: FeatureSessionReplay.ScreenshotInfo,
        new: FeatureSessionReplay.ScreenshotInfo
    ): Boolean {
        // Screen IDs are checked first, so screenshots are compared only for the same screen.
        return old.screenId == new.screenId &&
                new.screenshot.sameAs(old.screenshot)
    }
}
