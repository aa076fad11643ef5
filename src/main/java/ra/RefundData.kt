package ra

/** Payload of AppRepository's refund LiveData: the refund pod's lines. */
class RefundData(val podData: app.refund.RefundPodData)
