/*
 * Runs one of several deferred file-tree actions on a WorkspaceActivity, chosen by the kind given
 * at construction. Kinds 0 and 1 and any unlisted kind all hand the path to the editor view
 * model's openFile. Kind 2 makes the path the tree's selection: it swaps
 * FileTreeState.selectedPath, asks the list to refresh the old and new rows by position, then
 * scrolls the new row into view through the panel binding's RecyclerView. The activity's
 * fileTreePanel must be initialized before a kind 2 run.
 */
package app.workspace;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import binding.FileTreePanelBinding;
import com.sytator.ui.filetree.FileTreePanelView;
import com.sytator.ui.workspace.WorkspaceActivity;
import app.filetree.FileTreeState;
import java.util.Iterator;
import java.util.List;
import app.model.FileTreeNode;
import kotlin.jvm.internal.Intrinsics;

/** File tree actions, selected by kind. */
public final class DelayedFileAction implements Runnable {
    /**
     * Chooses the branch in run; any value other than 0, 1 or 2 takes the default branch.
     */
    public final int kind;
    public final WorkspaceActivity activity;
    /**
     * May be null; only kind 2 tests for that, where null clears the selection and skips the
     * new-row refresh and the scroll.
     */
    public final String path;

    public DelayedFileAction(WorkspaceActivity activity, String path, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                activity.getEditorViewModel().openFile(path);
                break;
            }
            case 1: {
                activity.getEditorViewModel().openFile(path);
                break;
            }
            case 2:
                int i;
                // A null panel means the lateinit property was never set, which throws instead of
                // running the action.
                FileTreePanelView fileTreePanelView = activity.fileTreePanel;
                if (fileTreePanelView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("fileTreePanel");
                    throw null;
                }
                FileTreeState fileTreeState = fileTreePanelView.treeState;
                String previous = fileTreeState.selectedPath;
                // The old value is kept in previous so its row can be refreshed as well.
                fileTreeState.selectedPath = path;
                List<FileTreeNode> list;
                Iterator<FileTreeNode> it;
                // Refresh the row that was selected before.
                if (previous != null) {
                    // Rows are matched by path in the differ's current list. When the path is not
                    // listed, the index stays -1 and no row is refreshed.
                    list = fileTreeState.getCurrentList();
                    Intrinsics.checkNotNullExpressionValue(list, "getCurrentList(...)");
                    it = list.iterator();
                    i = 0;
                    while (true) {
                        if (it.hasNext()) {
                            if (!Intrinsics.areEqual(((FileTreeNode) it.next()).path, previous)) {
                                i++;
                                continue;
                            }
                        } else {
                            i = -1;
                        }
                        break;
                    }
                    // For a list with paths a, b, c, moving the selection from b to c refreshes
                    // position 1 here and position 2 below; if previous equals path, the same row
                    // is refreshed twice.
                    if (i >= 0) fileTreeState.notifyItemChanged(i);
                }
                // Refresh the newly selected row.
                if (path != null) {
                    list = fileTreeState.getCurrentList();
                    Intrinsics.checkNotNullExpressionValue(list, "getCurrentList(...)");
                    it = list.iterator();
                    i = 0;
                    while (true) {
                        if (it.hasNext()) {
                            if (!Intrinsics.areEqual(((FileTreeNode) it.next()).path, path)) {
                                i++;
                                continue;
                            }
                        } else {
                            i = -1;
                        }
                        break;
                    }
                    if (i >= 0) fileTreeState.notifyItemChanged(i);
                }
                // Scroll the selected row to a third of the list height.
                if (path != null) {
                    // The position is searched for again; a path that is no longer listed leaves i
                    // at -1 and skips the scroll.
                    list = fileTreeState.getCurrentList();
                    Intrinsics.checkNotNullExpressionValue(list, "getCurrentList(...)");
                    Iterator<FileTreeNode> scrollIterator = list.iterator();
                    int position = 0;
                    while (true) {
                        if (!scrollIterator.hasNext()) {
                            i = -1;
                            break;
                        }
                        if (Intrinsics.areEqual(((FileTreeNode) scrollIterator.next()).path, path)) {
                            i = position;
                            break;
                        }
                        position++;
                    }
                    if (i >= 0) {
                        FileTreePanelBinding binding = fileTreePanelView.binding;
                        RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
                        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                        if (linearLayoutManager != null) {
                            // Offset in pixels from the list's top edge: a 900 px tall list puts
                            // the row 300 px down. A layout manager that is not a
                            // LinearLayoutManager gets no scroll.
                            int height = binding.recyclerView.getHeight() / 3;
                            linearLayoutManager.scrollToPositionWithOffset(i, height);
                            // Leaves the switch, the same as the break after this block.
                            break;
                        }
                    }
                }
                break;
            default: {
                activity.getEditorViewModel().openFile(path);
                break;
            }
        }
    }
}
