package app.text;

import java.util.regex.Pattern;

public abstract class CodePointUtils {
    public static final int ZERO;

    static {
        ZERO = 0;
        Pattern.compile(".*/|\\..*");
    }


    /**
     * Maps a code point index to a char index when {@code countCodePoints} is set;
     * otherwise, or when the index is not reached, returns the index unchanged.
     */
    public static int offsetByCodePoints(int index, String text, boolean countCodePoints) {
        if (countCodePoints) {
            int count = 0;

            // For "a", then a surrogate pair, then "b", code point index 2 maps to char index 3. A
            // negative or too-large index never matches and comes back unchanged.
            for (int position = 0; position < text.length(); position++) {
                if (count == index) {
                    index = position;
                    break;
                }

                // a surrogate pair counts as a single code point
                if (Character.isHighSurrogate(text.charAt(position))
                        && position + 1 < text.length()
                        && Character.isLowSurrogate(text.charAt(position + 1))) {
                    position++;
                }

                // An unpaired surrogate still counts as one code point here.
                count++;
            }
        }
        return index;
    }


}
