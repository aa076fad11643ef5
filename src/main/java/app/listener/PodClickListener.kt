package app.listener

/**
 * Taps on the dashboard cards, passed from the home page through the adapter to each view holder.
 */
interface PodClickListener {
    /** A card's button or section with the given card type. */
    fun onAction(i: Int)

    /** A card action with its entity, e.g. the tapped refund line's tag or a rating answer. */
    fun onPodAction(i: Int, entity: String)

    /** A tap on a whole card of the given type; handled as that card's action. */
    fun onPodClicked(podType: Int) {
        onAction(podType)
    }

    /** A tap on a dynamic pod: its type, campaign id and position in the list (-1 for none). */
    fun onDynamicPodClicked(podId: Int, entity: String?, podIndex: Int)
}
