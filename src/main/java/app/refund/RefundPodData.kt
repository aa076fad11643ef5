package app.refund

/**
 * The refund card: the number of returns (1 for federal only, 2 to 4 with one to three states)
 * and one line for each.
 */
class RefundPodData(val stateCount: Int, val lines: List<RefundLine>) {
    /** The lines, under the name the widget reads. */
    val refundPodList: List<RefundLine>
        get() = lines
}
