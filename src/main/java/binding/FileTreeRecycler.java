package binding;

import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of layout file_tree_panel that FileTreePanelView uses: the list of rows and the
 * spinner shown while a directory loads.
 */
public final class FileTreeRecycler {
    public final RecyclerView view;
    public final ProgressBar progressBar;

    public FileTreeRecycler(RecyclerView view, ProgressBar progressBar) {
        this.view = view;
        this.progressBar = progressBar;
    }
}
