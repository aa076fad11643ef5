package app.model

/**
 * The LendingTree card: its call-to-action text.
 */
class LendingTreeModel(val cta: String)
