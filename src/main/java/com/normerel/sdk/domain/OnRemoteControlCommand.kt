/*
 * Routes a remote control command by its subtype to the UI presenter's matching mouse, keyboard or
 * touch handler.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.RemoteControlCommand

internal suspend fun onRemoteControlCommand(
    controlCommand: RemoteControlCommand,
    session: Session
) {
    when (controlCommand) {
        is RemoteControlCommand.Mouse -> {
            session.uiPresenter.mouseCommand(controlCommand)
        }
        is RemoteControlCommand.Keyboard -> {
            session.uiPresenter.keyboardCommand(controlCommand)
        }
        is RemoteControlCommand.Touch -> {
            session.uiPresenter.touchCommand(controlCommand)
        }
    }
}
