package ra

/** Payload of AppRepository's banner LiveData: the banner text. */
class BannerData(val text: CharSequence)
