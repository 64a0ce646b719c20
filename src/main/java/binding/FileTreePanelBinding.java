/*
 * A plain holder for two view references set once in the constructor; it does no inflating or
 * lookup of its own.
 */
package binding;

import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of layout file_tree_panel that FileTreePanelView uses: the list of rows and the
 * spinner shown while a directory loads.
 */
public final class FileTreePanelBinding {
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;

    public FileTreePanelBinding(RecyclerView recyclerView, ProgressBar progressBar) {
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
    }
}
