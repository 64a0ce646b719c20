/*
 * Runs a search in the editor each time the search field changes, using only afterTextChanged. A
 * non-empty query is handed to the searcher, the first match is selected with gotoNext, and a task
 * posted 200 ms later refreshes the count. An empty query stops the search and resets the count to
 * "0/0".
 */
package app.editor.git;

import android.text.Editable;
import android.text.TextWatcher;


import io.github.rosemoe.sora.widget.EditorSearcher;
import com.sytator.ui.editor.EditorPanelView;

public final class SearchTextWatcher implements TextWatcher {
    public final EditorPanelView panel;

    public SearchTextWatcher(EditorPanelView panel) {
        this.panel = panel;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String searchText;
        // A null editable or string becomes the empty query, which takes the stop branch.
        String query = (s == null || (searchText = s.toString()) == null) ? "" : searchText;
        int length = query.length();
        EditorPanelView panel = this.panel;
        if (length > 0) {
            EditorSearcher searcher = panel.editor.getSearcher();
            EditorSearcher.SearchOptions options = new EditorSearcher.SearchOptions(EditorSearcher.SearchOptions.TYPE_NORMAL, false);
            if (query.isEmpty()) {
                throw new IllegalArgumentException("pattern length must be > 0");
            }
            searcher.search(query, options);
            // After the pattern is set, the search is started with gotoNext, the same call the search
            // key makes.
            panel.editor.getSearcher().gotoNext();
            panel.postDelayed(new EditorRefreshTask(panel, 2), 200L);
        } else {
            panel.editor.getSearcher().stopSearch();
            panel.binding.searchCount.setText("0/0");
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
