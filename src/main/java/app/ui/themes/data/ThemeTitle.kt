package app.ui.themes.data

/** A section title row of the theme list. */
data class ThemeTitle(val title: String)
