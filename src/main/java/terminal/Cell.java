package terminal;

/**
 * One character cell. A colour of 0 or more is a palette index; a negative colour is an ARGB
 * value.
 */
public final class Cell {
    public char character = ' ';
    public int foreground = 7;
    public int background = 0;
    public boolean bold, italic, underline, inverse, faint;

    public void copyFrom(Cell other) {
        character = other.character;
        foreground = other.foreground;
        background = other.background;
        bold = other.bold;
        italic = other.italic;
        underline = other.underline;
        inverse = other.inverse;
        faint = other.faint;
    }

    public void clear() {
        character = ' ';
        foreground = 7;
        background = 0;
        bold = italic = underline = inverse = faint = false;
    }
}
