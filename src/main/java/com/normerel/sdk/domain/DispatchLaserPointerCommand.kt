/*
 * Routes remote laser pointer commands to the UI presenter, keyed by the sender's session code
 * taken from the command's from field.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.LaserPointerCommand

internal suspend fun Session.dispatchLaserPointerCommand(pointerCommand: LaserPointerCommand) {
    // A Click passes only the sender, while a Move also passes its x and y coordinates.
    when (pointerCommand) {
        is LaserPointerCommand.Click ->
            uiPresenter.laserPointerClick(pointerCommand.from)

        is LaserPointerCommand.Move ->
            uiPresenter.laserPointerUpdatePosition(
                sessionCode = pointerCommand.from,
                x = pointerCommand.x,
                y = pointerCommand.y,
            )
    }
}
