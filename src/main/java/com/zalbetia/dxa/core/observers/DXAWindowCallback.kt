/*
 * Decorates an existing window callback so that it can stand in for a window's callback while
 * keeping that window's behavior: every method logs its name and then forwards to the wrapped
 * callback, returning that callback's result unchanged. The class is abstract, so it is used
 * through a subclass, which can override individual methods such as dispatchTouchEvent and call
 * super to keep the forwarding. Any method added here must forward too, or the window loses that
 * behavior.
 */
package com.zalbetia.dxa.core.observers

import android.annotation.SuppressLint
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.zalbetia.dxa.core.log.LogService

internal abstract class DXAWindowCallback(
    private val localCallback: Window.Callback,
    private val logService: LogService,
) : Window.Callback {

    /**
     * The forwarded boolean tells the window whether the key was consumed, so passing it through
     * keeps back-key and other key handling as the wrapped callback defines it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> dispatchKeyEvent")
        return localCallback.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Unlike the other methods this log includes the full MotionEvent; every touch reaches the
        // window here before any view sees it, so the log fires for each move event as well.
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> dispatchTouchEvent $event")
        return localCallback.dispatchTouchEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> dispatchTrackballEvent")
        return localCallback.dispatchTrackballEvent(event)
    }

    /**
     * The NewApi suppression only silences lint's API-level check; the call still goes straight to
     * the wrapped callback.
     */
    @SuppressLint("NewApi")
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> dispatchTrackballEvent")
        return localCallback.dispatchGenericMotionEvent(event)
    }

    /**
     * Returns whether the wrapped callback filled in the accessibility event, which decides
     * whether the window adds its own text.
     */
    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> dispatchPopulateAccessibilityEvent")
        return localCallback.dispatchPopulateAccessibilityEvent(event)
    }

    /**
     * Attributes may be null and are passed through as received.
     */
    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onWindowAttributesChanged")
        localCallback.onWindowAttributesChanged(attrs)
    }

    override fun onContentChanged() {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onContentChanged")
        localCallback.onContentChanged()
    }

    /**
     * Forwarding keeps focus-dependent behavior, such as keyboard handling in the wrapped
     * callback, working.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onWindowFocusChanged")
        localCallback.onWindowFocusChanged(hasFocus)
    }

    override fun onAttachedToWindow() {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onAttachedToWindow")
        localCallback.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onDetachedFromWindow")
        localCallback.onDetachedFromWindow()
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onPanelClosed")
        localCallback.onPanelClosed(featureId, menu)
    }

    override fun onSearchRequested(): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onSearchRequested")
        return localCallback.onSearchRequested()
    }

    /**
     * This overload forwards to the no-argument onSearchRequested, so the SearchEvent itself does
     * not reach the wrapped callback.
     */
    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onSearchRequested")
        return localCallback.onSearchRequested()
    }

    @SuppressLint("NewApi")
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onWindowStartingActionMode")
        // A null result lets the window start its default action mode; a non-null one replaces it.
        return localCallback.onWindowStartingActionMode(callback)
    }

    /**
     * The type argument, such as a floating or primary mode, is forwarded so the wrapped callback
     * can choose per type.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onWindowStartingActionMode")
        return localCallback.onWindowStartingActionMode(callback, type)
    }

    @SuppressLint("NewApi")
    override fun onActionModeStarted(mode: ActionMode?) {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onActionModeStarted")
        localCallback.onActionModeStarted(mode)
    }

    @SuppressLint("NewApi")
    override fun onActionModeFinished(mode: ActionMode?) {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onActionModeFinished")
        localCallback.onActionModeFinished(mode)
    }

    /**
     * Returning false here keeps the menu from opening, so the wrapped callback's answer decides
     * it.
     */
    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onMenuOpened")
        return localCallback.onMenuOpened(featureId, menu)
    }

    /**
     * The menu is shown only if this returns true, so the wrapped callback still controls whether
     * a panel menu exists.
     */
    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onCreatePanelMenu")
        return localCallback.onCreatePanelMenu(featureId, menu)
    }

    /**
     * A false result stops the panel from being displayed for this open.
     */
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onPreparePanel")
        return localCallback.onPreparePanel(featureId, view, menu)
    }

    @SuppressLint("NewApi")
    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> dispatchKeyShortcutEvent")
        return localCallback.dispatchKeyShortcutEvent(event)
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onMenuItemSelected")
        return localCallback.onMenuItemSelected(featureId, item)
    }

    /**
     * A null result tells the window to build its default panel view.
     */
    override fun onCreatePanelView(featureId: Int): View? {
        logService.logger.log("\uD83E\uDE9F DxaWindowCallback -> onCreatePanelView")
        return localCallback.onCreatePanelView(featureId)
    }
}
