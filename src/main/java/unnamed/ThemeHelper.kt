package unnamed

import androidx.appcompat.app.AppCompatDelegate

object ThemeHelper {
    /**
     * Applies a value of the key_theme list at once: light, dark, or else the system's choice.
     */
    fun applyTheme(value: String) {
        AppCompatDelegate.setDefaultNightMode(
            when (value) {
                "light" -> AppCompatDelegate.MODE_NIGHT_NO
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
