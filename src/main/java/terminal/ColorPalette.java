/*
 * Holds fixed opaque ARGB colours: a default foreground and background, sixteen ANSI entries, and
 * a 256-entry table that is built once, on first access, from those sixteen plus a computed colour
 * cube and grey ramp.
 */
package terminal;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Terminal colours: the default foreground and background, the 16 ANSI colours and the xterm
 * 256-colour palette.
 */
public final class ColorPalette {
    public static final int DEFAULT_FOREGROUND_COLOR = 0xFFD0D0D0;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF1E1E1E;

    public static final int[] ANSI_COLORS = {
            0xFF000000, 0xFFCD3131, 0xFF0DBC79, 0xFFE5E510,
            0xFF2472C8, 0xFFBC3FBC, 0xFF11A8CD, 0xFFE5E5E5,
            0xFF666666, 0xFFF14C4C, 0xFF23D18B, 0xFFF5F543,
            0xFF3B8EEA, 0xFFD670D6, 0xFF29B8DB, 0xFFFFFFFF
    };

    // 0..15 the ANSI colours, 16..231 the 6x6x6 cube, 232..255 the grey ramp.
    public static final Lazy<int[]> COLORS_256 = LazyKt.lazy(() -> {
        int[] colors = new int[256];
        // The first sixteen entries copy ANSI_COLORS, so both tables agree below index 16.
        System.arraycopy(ANSI_COLORS, 0, colors, 0, 16);
        int[] steps = {0, 95, 135, 175, 215, 255};
        for (int i = 0; i < 216; i++) {
            // The base-6 digits of i pick the red, green and blue steps; for example, i=215 gives
            // steps 5,5,5, so index 231 is 0xFFFFFFFF.
            colors[16 + i] = 0xFF000000 | (steps[i / 36] << 16) | (steps[(i / 6) % 6] << 8) | steps[i % 6];
        }
        for (int i = 0; i < 24; i++) {
            // Greys rise by 10 from 8, so index 232 is level 8 and index 255 is level 238, never
            // pure white.
            int level = 8 + i * 10;
            colors[232 + i] = 0xFF000000 | (level << 16) | (level << 8) | level;
        }
        return colors;
    });

    private ColorPalette() {
    }
}
