package app.repository

/**
 * State flags tracking whether the user is signed in and whether a
 * credential prompt is pending.
 */
object StateFlags {

    /** Java callers reach this object as `StateFlags.instance`. */
    @JvmField
    val instance: StateFlags = this

    /**
     * Whether the user is signed in.
     */
    private var signedIn = false

    /**
     * Whether a credential prompt is pending.
     */
    private var promptPending = true

    /**
     * Returns `true` if the user is signed in and no prompt is pending.
     */
    val isSignedInWithoutPrompt: Boolean
        get() = signedIn && !promptPending

    /**
     * Raw getter for the internal `signedIn` flag.
     */
    val isSignedIn: Boolean
        get() = signedIn

    /**
     * Returns `true` if the user is signed in and a prompt is pending.
     */
    val isSignedInWithPrompt: Boolean
        get() = signedIn && promptPending

    /**
     * Inverse of the internal `signedIn` flag.
     */
    val isSignedOut: Boolean
        get() = !signedIn

    /**
     * Raw getter for the internal `promptPending` flag.
     */
    val isPromptPending: Boolean
        get() = promptPending

    /**
     * Resets all flags to their default state
     * (`signedIn` = false, `promptPending` = true).
     */
    fun reset() {
        // Restores the initial values: signed out with a prompt pending.
        signedIn = false
        promptPending = true
    }

    /**
     * Sets whether a credential prompt is pending.
     */
    fun setPromptPending(promptPending: Boolean) {
        // The setters are independent, so promptPending may be true while signed out.
        this.promptPending = promptPending
    }

    /**
     * Sets the user's sign-in state.
     */
    fun setSignedIn(signedIn: Boolean) {
        // Setting signedIn leaves promptPending unchanged; after reset, isSignedInWithPrompt holds
        // until the prompt is cleared.
        this.signedIn = signedIn
    }
}
