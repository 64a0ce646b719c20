package terminal;

/**
 * Parser states of the emulator: plain text, after ESC, inside CSI, OSC (and its ESC), DCS, and
 * the one designator byte after a charset escape.
 */
public enum ParserState {
    GROUND,
    ESCAPE,
    CSI,
    OSC,
    OSC_ESC,
    DCS,
    CHARSET
}
