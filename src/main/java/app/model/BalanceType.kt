package app.model

/**
 * Whether a return ends in a refund, a zero balance or an amount owed.
 */
enum class BalanceType {
    NOT_SELECTED,
    REFUND,
    ZERO_BALANCE,
    OWE,
    NO_TYPE
}
