package app.promo

/**
 * The header shown on the ATP card.
 */
class PromoInfo(val title: String)
