package app.editor2

import androidx.lifecycle.ViewModel
import app.connection.PreferencesHolder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Editor and terminal settings, kept in the plain settings preferences so they last across launches.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(@JvmField val preferences: PreferencesHolder) : ViewModel() {
    private val prefs = preferences.preferences

    private val fontSizeState = MutableStateFlow(prefs.getFloat("font_size", 14f))
    private val lineSpacingState = MutableStateFlow(prefs.getInt("line_spacing", 0))
    private val paddingState = MutableStateFlow(prefs.getFloat("padding", 8f))
    private val typewriterState = MutableStateFlow(prefs.getBoolean("typewriter", false))
    private val keepScreenOnState = MutableStateFlow(prefs.getBoolean("keep_screen_on", false))
    private val diffColorsState = MutableStateFlow(prefs.getBoolean("diff_colors", false))
    private val cardStyleState = MutableStateFlow(prefs.getBoolean("card_style", false))
    private val streamingState = MutableStateFlow(prefs.getBoolean("streaming", false))

    @JvmField val fontSize: StateFlow<Float> = fontSizeState.asStateFlow()
    @JvmField val lineSpacing: StateFlow<Int> = lineSpacingState.asStateFlow()
    @JvmField val padding: StateFlow<Float> = paddingState.asStateFlow()
    @JvmField val typewriter: StateFlow<Boolean> = typewriterState.asStateFlow()
    @JvmField val keepScreenOn: StateFlow<Boolean> = keepScreenOnState.asStateFlow()
    @JvmField val diffColors: StateFlow<Boolean> = diffColorsState.asStateFlow()
    @JvmField val cardStyle: StateFlow<Boolean> = cardStyleState.asStateFlow()
    @JvmField val streaming: StateFlow<Boolean> = streamingState.asStateFlow()
    @JvmField val speechEngine = MutableStateFlow(prefs.getString("speech_engine", "google") ?: "google")

    fun setFontSize(value: Float) {
        fontSizeState.value = value
        prefs.edit().putFloat("font_size", value).apply()
    }

    fun setLineSpacing(value: Int) {
        lineSpacingState.value = value
        prefs.edit().putInt("line_spacing", value).apply()
    }

    fun setPadding(value: Float) {
        paddingState.value = value
        prefs.edit().putFloat("padding", value).apply()
    }

    fun setTypewriter(value: Boolean) {
        typewriterState.value = value
        prefs.edit().putBoolean("typewriter", value).apply()
    }

    fun setKeepScreenOn(value: Boolean) {
        keepScreenOnState.value = value
        prefs.edit().putBoolean("keep_screen_on", value).apply()
    }

    fun setDiffColors(value: Boolean) {
        diffColorsState.value = value
        prefs.edit().putBoolean("diff_colors", value).apply()
    }

    fun setCardStyle(value: Boolean) {
        cardStyleState.value = value
        prefs.edit().putBoolean("card_style", value).apply()
    }

    fun setStreaming(value: Boolean) {
        streamingState.value = value
        prefs.edit().putBoolean("streaming", value).apply()
    }
}
