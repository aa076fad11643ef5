package com.zalbetia.dxa.common.internal.models

/**
 * Use VideoQualityLevel to specify the quality of the video capturing.
 */
sealed class VideoQualityLevel(val level:Int,val delayInMillis:Int){
    /**
     * Lowest video quality.
     */
    object Poor : VideoQualityLevel(0,500)

    /**
     * Lower video quality.
     */
    object Low : VideoQualityLevel(1,250)
    /**
     * Average quality level.
     */
    object Average : VideoQualityLevel(2,150)

    /**
     * Higher video quality.
     */
    object High : VideoQualityLevel(3,100)
    /**
     * Highest video quality.
     */
    object Ultra : VideoQualityLevel(4,50)
}
