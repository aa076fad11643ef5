package ra

/** Payload of AppRepository's alert LiveData: an alert's title and message. */
class AlertData(val title: String, val message: String)
