/*
 * Names the non-character keys that a toolbar button can pass to onSpecialKey.
 */
package app.terminal;

public enum SpecialKey {
    TAB,
    ESCAPE,
    ENTER,
    UP,
    DOWN,
    LEFT,
    RIGHT,
    HOME,
    END,
    PAGE_UP,
    PAGE_DOWN,
    DELETE,
    INSERT,
    BACKSPACE;

    SpecialKey() {
    }
}
