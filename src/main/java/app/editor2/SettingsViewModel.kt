/*
 * Keeps editor and terminal settings as state flows for the UI to observe, each seeded once from
 * the shared preferences when the view model is built. Every setter goes through save, which
 * updates the flow first and then writes the same key, so observers see the change at once and the
 * disk write follows. Each key and its default appear twice, at the seed and in the setter, and
 * must stay in step or a saved value would be read back under another key.
 */
package app.editor2

import android.content.SharedPreferences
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
    /**
     * Values are read from this object once, here and in the seeds below; later changes made to
     * these preferences by other code do not reach the flows.
     */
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
    /**
     * Exposed as a mutable flow rather than through a setter; a missing key yields "google", and
     * the elvis only covers the nullable return type.
     */
    @JvmField val speechEngine = MutableStateFlow(prefs.getString("speech_engine", "google") ?: "google")

    fun setFontSize(value: Float) = save(fontSizeState, value) { putFloat("font_size", value) }
    fun setLineSpacing(value: Int) = save(lineSpacingState, value) { putInt("line_spacing", value) }
    fun setPadding(value: Float) = save(paddingState, value) { putFloat("padding", value) }
    fun setTypewriter(value: Boolean) = save(typewriterState, value) { putBoolean("typewriter", value) }
    fun setKeepScreenOn(value: Boolean) = save(keepScreenOnState, value) { putBoolean("keep_screen_on", value) }
    fun setDiffColors(value: Boolean) = save(diffColorsState, value) { putBoolean("diff_colors", value) }
    fun setCardStyle(value: Boolean) = save(cardStyleState, value) { putBoolean("card_style", value) }
    fun setStreaming(value: Boolean) = save(streamingState, value) { putBoolean("streaming", value) }

    /**
     * The put block runs with the editor as its receiver, so each setter names only its key; apply
     * updates the in-memory preferences at once, writes to disk in the background and reports no
     * failure.
     */
    private fun <T> save(state: MutableStateFlow<T>, value: T, put: SharedPreferences.Editor.() -> Unit) {
        state.value = value
        val editor = prefs.edit()
        editor.put()
        editor.apply()
    }
}
