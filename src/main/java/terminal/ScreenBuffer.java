package terminal;

import java.util.ArrayList;
import java.util.List;

/**
 * The character grid of the emulator. {@code lines} holds only the visible rows (row index =
 * cursor row); lines scrolled off the top of the main screen go to {@code history}, at most
 * {@code maxScrollback} of them. The alternate screen keeps no history.
 */
public final class ScreenBuffer {
    public int columns;
    public int rows;
    public int maxScrollback;
    public List<Cell[]> lines = new ArrayList<>();
    public final List<Cell[]> history = new ArrayList<>();
    public boolean alternate;
    // The main screen's lines while the alternate screen is shown.
    private List<Cell[]> savedLines;

    public ScreenBuffer(int columns, int rows, int maxScrollback) {
        this.columns = columns;
        this.rows = rows;
        this.maxScrollback = maxScrollback;
        for (int i = 0; i < rows; i++) lines.add(createBlankLine());
    }

    public Cell[] createBlankLine() {
        Cell[] line = new Cell[columns];
        for (int i = 0; i < columns; i++) line[i] = new Cell();
        return line;
    }

    /** The view redraws every visible row on each update, so no row is tracked. */
    public void markLineDirty(int row) {
    }

    public void writeCell(int row, int col, char ch, int fg, int bg,
                          boolean bold, boolean italic, boolean underline, boolean inverse, boolean faint) {
        if (row < 0 || row >= lines.size() || col < 0 || col >= columns) return;
        Cell cell = lines.get(row)[col];
        cell.character = ch;
        cell.foreground = fg;
        cell.background = bg;
        cell.bold = bold;
        cell.italic = italic;
        cell.underline = underline;
        cell.inverse = inverse;
        cell.faint = faint;
        markLineDirty(row);
    }

    public void clearRange(int row) {
        clearRange(row, 0, columns);
    }

    public void clearRange(int row, int fromCol) {
        clearRange(row, fromCol, columns);
    }

    public void clearRange(int row, int fromCol, int toCol) {
        if (row < 0 || row >= lines.size()) return;
        Cell[] line = lines.get(row);
        for (int i = Math.max(0, fromCol); i < Math.min(toCol, line.length); i++) line[i].clear();
        markLineDirty(row);
    }

    /** Scrolls rows top..bottom up by one; on the main screen a line leaving row 0 goes to history. */
    public void scrollUp(int top, int bottom) {
        if (top < 0 || bottom >= lines.size() || top >= bottom) return;
        Cell[] removed = lines.remove(top);
        if (top == 0 && !alternate && maxScrollback > 0) {
            history.add(removed);
            while (history.size() > maxScrollback) history.remove(0);
        }
        lines.add(bottom, createBlankLine());
    }

    public void enterAlternate() {
        if (alternate) return;
        savedLines = lines;
        lines = new ArrayList<>();
        for (int i = 0; i < rows; i++) lines.add(createBlankLine());
        alternate = true;
    }

    public void exitAlternate() {
        if (!alternate) return;
        lines = savedLines;
        savedLines = null;
        alternate = false;
    }

    /**
     * Fits the screen to a new size: every line is cut or padded to newCols; when rows shrink,
     * lines above the cursor move into history so the cursor row stays on screen. Returns how many
     * rows the content moved up.
     */
    public int reflow(int newCols, int newRows, int cursorRow) {
        int oldCols = columns;
        columns = newCols;
        int shift = Math.max(0, cursorRow - (newRows - 1));
        if (columns != oldCols) {
            for (int i = 0; i < history.size(); i++) history.set(i, resizeLine(history.get(i)));
        }
        if (savedLines != null) {
            resizeLines(savedLines, oldCols, newRows, Math.max(0, savedLines.size() - newRows), true);
        }
        resizeLines(lines, oldCols, newRows, shift, !alternate);
        rows = newRows;
        return shift;
    }

    private void resizeLines(List<Cell[]> target, int oldCols, int newRows, int shift, boolean keepHistory) {
        if (columns != oldCols) {
            for (int i = 0; i < target.size(); i++) target.set(i, resizeLine(target.get(i)));
        }
        for (int i = 0; i < shift && !target.isEmpty(); i++) {
            Cell[] removed = target.remove(0);
            if (keepHistory && maxScrollback > 0) history.add(removed);
        }
        while (history.size() > maxScrollback) history.remove(0);
        while (target.size() > newRows) target.remove(target.size() - 1);
        while (target.size() < newRows) target.add(createBlankLine());
    }

    private Cell[] resizeLine(Cell[] line) {
        Cell[] resized = createBlankLine();
        for (int i = 0; i < Math.min(line.length, columns); i++) resized[i].copyFrom(line[i]);
        return resized;
    }
}
