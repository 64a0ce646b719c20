package app.model

import kotlinx.coroutines.flow.MutableStateFlow
import terminal.TerminalShell

/**
 * One open SSH session: its id, the profile it came from, its tab title, its shell and whether it
 * is still connected.
 */
class OpenSession(
    @JvmField val sessionId: String,
    @JvmField val profileId: String,
    @JvmField val title: MutableStateFlow<String>,
    @JvmField val terminal: TerminalShell,
    @JvmField val connected: MutableStateFlow<Boolean>,
) {
    /** True while output arrives; cleared two seconds after the last output. */
    @JvmField val outputActive = MutableStateFlow(false)

    /** Set when output arrives while another session is in view. */
    @JvmField @Volatile var hasUnread = false
}
