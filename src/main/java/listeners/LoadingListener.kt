package listeners

/**
 * Implemented by a host that shows a loading indicator for its fragments' pages.
 */
interface LoadingListener {
    fun onLoadingChanged(isLoading: Boolean)
}
