package app.ui.themes.view.action

import app.ui.themes.views.dialogs.ListenerHolder

/** What one button of a ListenerHolder does; ClickDispatcher calls it. */
fun interface ActionListener {
    fun onAction(holder: ListenerHolder)
}
