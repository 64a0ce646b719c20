/*
 * Moves to the next match when the search key is pressed in the search field, then refreshes the
 * match count shown on the panel.
 */
package app.editor.git;

import android.view.KeyEvent;
import android.widget.TextView;


import io.github.rosemoe.sora.widget.EditorSearcher;
import com.sytator.ui.editor.EditorPanelView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final EditorPanelView panel;

    public SearchActionListener(EditorPanelView panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        // EditorInfo.IME_ACTION_SEARCH
        if (actionId == 3) {
            EditorPanelView panel = this.panel;
            EditorSearcher searcher = panel.editor.getSearcher();
            searcher.gotoNext();
            panel.updateSearchCount();
            handled = true;
        } else {
        }
        // Returning true for the search action tells the text view the action was consumed; any
        // other action is left to its default handling.
        return handled;
    }
}
