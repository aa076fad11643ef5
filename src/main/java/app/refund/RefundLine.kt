package app.refund

/**
 * One line of the refund card: the federal return or one state return. The object is also saved
 * with Gson for the home-screen widget, which reads the header as the title.
 *
 * @param iconVisible shows the lock icon.
 * @param dividerVisible shows the amount on the federal-only card.
 * @param showAmount false hides the amount (signed out, or the interview not started).
 * @param enabled false for the locked placeholder line.
 * @param status the status text, e.g. "Accepted".
 * @param header the line's header, e.g. "Federal refund".
 * @param amount the formatted amount; a leading "-" marks an amount owed.
 * @param tag the return type, passed on when the line's card is tapped.
 */
class RefundLine(
    var iconVisible: Boolean,
    var dividerVisible: Boolean,
    var showAmount: Boolean,
    var enabled: Boolean,
    var status: String,
    var header: String,
    var amount: String,
    var tag: String
) {
    /** The header, under the name the widget reads. */
    val title: String
        get() = header

    /** Whether the widget shows the amount. */
    val isAmountVisible: Boolean
        get() = showAmount

    /** The header text; the repository replaces it before the interview has started. */
    var statusText: String
        get() = header
        set(value) {
            header = value
        }

    /** The status text; the repository replaces it before the interview has started. */
    var description: String
        get() = status
        set(value) {
            status = value
        }
}
