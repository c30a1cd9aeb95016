package app.ui.themes.views.dialogs

import android.app.Dialog
import android.view.View

import app.ui.themes.view.action.ActionListener

/**
 * Holds a dialog and the listeners of its primary, secondary and tertiary buttons; each button
 * hands its click to its listener through a ClickDispatcher of kind 0, 1 or 2.
 */
class ListenerHolder(private val dialog: Dialog, primary: View, secondary: View, tertiary: View) {
    @JvmField var listener: ActionListener? = null
    @JvmField var secondaryListener: ActionListener? = null
    @JvmField var tertiaryListener: ActionListener? = null

    init {
        primary.setOnClickListener(ClickDispatcher(0, this))
        secondary.setOnClickListener(ClickDispatcher(1, this))
        tertiary.setOnClickListener(ClickDispatcher(2, this))
    }

    fun isShowing(): Boolean = dialog.isShowing

    fun dismiss() = dialog.dismiss()
}
