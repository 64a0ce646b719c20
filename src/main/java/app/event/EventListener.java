/*
 * Two no-argument callbacks that implementers use to react to a bell and to redraw.
 */
package app.event;

/**
 * Receives the emulator's events on the main thread: the bell and a finished screen update.
 */
public interface EventListener {
    void onBell();

    void onScreenUpdated();
}
