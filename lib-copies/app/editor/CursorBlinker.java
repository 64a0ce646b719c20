/*
 * Self-rescheduling blink loop. Each run toggles blinkOn once the user has been idle for twice
 * delayMs, requests a redraw only when the cursor lies near the visible area, and posts itself
 * again through the editor's Z with delayMs. onEvent stamps lastInputTime on each TypingEvent and
 * forces blinkOn true, so the cursor stays solid while typing.
 */
package app.editor;

import com.google.crypto.tink.shaded.protobuf.m_2;

import io.github.rosemoe.sora.widget.CodeEditor;

import event.EditorEventListener;
import event.TypingEvent;
import model.CursorPosition;
import model.EventResult;

public final class CursorBlinker implements Runnable, EditorEventListener {

    public boolean active = false;
    public float[] cursorCoords;
    public final CodeEditor editor;
    public int delayMs;
    public long lastInputTime = 0;
    public boolean blinkOn = true;

    public CursorBlinker(final CodeEditor editor, final int delayMs) {
        this.editor = editor;
        this.delayMs = delayMs;
        editor.n.f(TypingEvent.class, this);
    }

    @Override
    public final void onEvent(final m_2 event, final EventResult result) {
        final TypingEvent typingEvent = (TypingEvent) event;
        this.lastInputTime = System.currentTimeMillis();
        this.blinkOn = true;
    }

    @Override
    public final void run() {
        // When inactive or with a non-positive delay, the cursor shows solid and run returns
        // before rescheduling, so the loop stops until something posts it again.
        if (!this.active || this.delayMs <= 0) {
            this.blinkOn = true;
            return;
        }
        final long elapsed = System.currentTimeMillis() - this.lastInputTime;
        // With delayMs 500, toggling starts only after 1000 ms without typing.
        if (elapsed >= (this.delayMs * 2L)) {
            this.blinkOn = !this.blinkOn;
            final CursorPosition cursorPos = this.editor.getCursor().c.a();
            this.cursorCoords = this.editor.getLayout().i(cursorPos.line, cursorPos.column, this.cursorCoords);

            // Only redraw when the cursor is inside the visible area
            if (!this.editor.getCursor().a() && this.cursorCoords[0] >= this.editor.getOffsetY()) {
                // Index 0 is checked against vertical offsets and index 1 against horizontal ones.
                // Subtracting the row height and a 100 px margin lets a cursor up to one row below
                // the bottom, or 100 px past the right edge, still trigger the redraw.
                final float bottom = this.cursorCoords[0] - this.editor.getRowHeight();
                final int bottomLimit = this.editor.getOffsetY() + this.editor.getHeight();
                if (bottom <= bottomLimit && this.cursorCoords[1] >= this.editor.getOffsetX()) {
                    final float right = this.cursorCoords[1] - 100.0f;
                    final int rightLimit = this.editor.getOffsetX() + this.editor.getWidth();
                    if (right <= rightLimit)
                        this.editor.postInvalidate();
                }
            }
        } else {
            this.blinkOn = true;
        }
        this.editor.Z(this, this.delayMs);
    }
}
