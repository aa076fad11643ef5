package app.callback

/** What the dashboard screens ask of their host: show or hide the navigation and the toolbar. */
interface IntermediateCallback {
    fun setNavigationVisible(visible: Boolean)

    fun setToolbarEnabled(enabled: Boolean)

    fun setNavigationEnabled(enabled: Boolean)
}
