package app.model

/**
 * The summary text of last year's 1040 for the tax document card.
 */
class TenFortyModel(val text: CharSequence)
