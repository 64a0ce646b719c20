package terminal;

import app.event.EventListener;

/**
 * Posted on the main thread by the emulator. Kind 0 rings the bell; kind 1 shows the updated
 * screen.
 */
public final class EmulatorTask implements Runnable {
    public final TerminalEmulator emulator;
    public final int kind;

    public EmulatorTask(TerminalEmulator emulator, int kind) {
        this.emulator = emulator;
        this.kind = kind;
    }

    @Override
    public void run() {
        EventListener listener = emulator.eventListener;
        switch (kind) {
            case 0:
                if (listener != null) listener.onBell();
                break;
            default:
                emulator.refreshScheduled = false;
                if (listener != null) listener.onScreenUpdated();
                if (emulator.outputListener != null) emulator.outputListener.invoke();
                break;
        }
    }
}
