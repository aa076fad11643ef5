package app.model

import app.promo.PromoInfo
import app.refund.RefundPodData
import com.fentafen.athome.model.entity.dynamicpod.DynamicPod

/**
 * One row of the dashboard. type picks the card (0 welcome, 3 and 12 refund, 4 LendingTree,
 * 6/9/10/14 file cards, 8 rate app, 15 tax pro, 16 ATP header, 21 to 24 dynamic pods); the other
 * fields carry the data that card shows.
 */
class HomeItem(
    val type: Int,
    val refundPodData: RefundPodData? = null,
    val podUiModel: PodUiModel? = null,
    val fileInfo: FileInfo? = null,
    val tenFortySummary: TenFortyModel? = null,
    val lendingTreeModel: LendingTreeModel? = null,
    val promoInfo: PromoInfo? = null,
    val pod: DynamicPod? = null
) {
    /** The card type, which is also the adapter's view type. */
    val layoutType: Int
        get() = type

    /** The welcome pod's data. */
    val startedData: PodUiModel?
        get() = podUiModel

    val refundData: RefundPodData?
        get() = refundPodData

    val lendingTreeData: LendingTreeModel?
        get() = lendingTreeModel

    /** Last year's 1040 summary; the paid-PDF section shows only when it is present. */
    val lastYearFile: TenFortyModel?
        get() = tenFortySummary

    val dynamicPod: DynamicPod?
        get() = pod
}
