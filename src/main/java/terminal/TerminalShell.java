package terminal;

import android.util.Log;

import org.apache.sshd.client.channel.ChannelShell;

import java.io.IOException;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/**
 * The shell of one session: input goes to the channel, sizes go to the emulator and the PTY.
 * {@code rows} is the PTY height, {@code visibleRows} the main screen's height in the emulator and
 * {@code scrollbackRows} the main screen's history limit (pref "extended_scroll_rows").
 */
public final class TerminalShell {
    public final ChannelShell channel;
    public final TerminalEmulator emulator;
    public final CoroutineScope scope;
    public int columns;
    public int rows;
    public int visibleRows;
    public int scrollbackRows = 500;
    public Function0<Unit> onDisconnect;
    public Function0<Unit> onOutput;
    public Job readJob;

    public TerminalShell(ChannelShell channel, TerminalEmulator emulator, CoroutineScope scope) {
        this.channel = channel;
        this.emulator = emulator;
        this.scope = scope;
        this.columns = emulator.screen.columns;
        this.rows = emulator.screen.rows;
        this.visibleRows = emulator.screen.rows;
    }

    public void write(byte[] data) {
        try {
            OutputStream out = channel.getInvertedIn();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Log.e("TerminalShell", "Write to shell failed", e);
        }
    }

    public void resize(int cols, int viewRows) {
        columns = cols;
        rows = viewRows;
        visibleRows = viewRows;
        emulator.screen.maxScrollback = scrollbackRows;
        emulator.resize(cols, viewRows);
        resizePty(cols, rows);
    }

    public void resizePty(int cols, int rows) {
        try {
            channel.sendWindowChange(cols, rows);
        } catch (IOException e) {
            Log.e("TerminalShell", "Window change failed", e);
        }
    }
}
