/*
 * Holds SDK settings as a Realm-persisted object keyed by id. Sampling flags and methods are
 * stored as Long by widening each enum's value, so readers must compare against SamplingFlag or
 * SamplingMethod values converted the same way. Every field has a default: flags start as
 * SERVER_DECISION, methods as RANDOM, and lists empty.
 */
package com.zalbetia.dxa.core.data.models.realm

import android.graphics.Color
import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.enums.SamplingMethod
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The class is open and every parameter has a default because Realm subclasses model classes and
 * needs a no-argument constructor, which Kotlin generates only when all parameters have defaults.
 * The m_maskingColor default is parsed into an ARGB Int by Color.parseColor when the object is
 * constructed.
 */
open class SdkConfigRealm(
    @PrimaryKey var id: Int = 0,
    var ipHandling: Int? = 0,
    var daSessCookieFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    var daLeadCookieFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    var analysisSessFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    var analysisLeadFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    var replaySessFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    var replayLeadFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    var daExperienceDataSampleMethod: Long = SamplingMethod.RANDOM.value.toLong(),
    var daAnalysisDataSampleMethod: Long = SamplingMethod.RANDOM.value.toLong(),
    var daReplayDataSampleMethod: Long = SamplingMethod.RANDOM.value.toLong(),

    var dst_disableScreenTracking: RealmList<String> = RealmList(),
    var dst_screenMasking: RealmList<String> = RealmList(),

    var vs_imageQuality: Int = 2,
    var vs_videoQuality: Int = 2,
    var vs_screenMaxDuration: Int = 5,
    var vs_screenshotMaxCount: Int = 500,
    var da_sessionTimeout: Int = 30,
    var m_maskingColor: Int = Color.parseColor("#808080"),
    var m_maskPadding: Int = 0,
    var da_showLocalLogs: Boolean = false,
    var da_allowLogs: Boolean = false,
    var vc_blockedAndroidSDKVersions: RealmList<String> = RealmList(),
    var vc_blockedAndroidAppVersions: RealmList<String> = RealmList(),
    var msc_keepVideoData: Boolean = false,
    var msc_maxMemoryUsage: Int = 50,
    var msc_maxCPUUsage: Int = 70,
    var msc_useRealmKey: String = "",
    var msc_enableAnalytics: Boolean = false,
    var msc_overrideUserConfigs: Boolean = false,
    var vc_blockedFlutterSDKVersions: RealmList<String> = RealmList(),
    var vc_blockedFlutterAppVersions: RealmList<String> = RealmList()
) : RealmObject()
