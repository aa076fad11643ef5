package com.normerel.sdk.domain.entity

/**
 * Sealed, so a `when` over Move and Click can be exhaustive without an else branch.
 */
sealed class LaserPointerCommand {
    /**
     * @param x X-coordinate of the pointer
     * @param y Y-coordinate of the pointer
     * @param from Id of remote participant
     */
    data class Move(
        val x: Int,
        val y: Int,
        val from: String
    ): LaserPointerCommand()

    /**
     * @param click Shows a "click" action of the remote participant
     * @param from Id of remote participant
     */
    data class Click(
        val click: Boolean,
        val from: String
    ): LaserPointerCommand()
}
