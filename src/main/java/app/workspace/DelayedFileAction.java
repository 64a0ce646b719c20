package app.workspace;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import binding.FileTreeRecycler;
import com.sytator.ui.filetree.FileTreePanelView;
import com.sytator.ui.workspace.WorkspaceActivity;
import filetree.FileTreeState;
import java.util.Iterator;
import java.util.List;
import model.FileTreeNode;

/** File tree actions, selected by kind. */
public final class DelayedFileAction implements Runnable {
    /**
     * Kinds 0, 1 and any value above 2 all open the path in the editor. Kind 2 selects the path in
     * the file tree.
     */
    public final int kind;
    public final WorkspaceActivity activity;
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
                int marker = WorkspaceActivity.INIT_MARKER;
                activity.getEditorManager().openFile(path);
                break;
            }
            case 1: {
                int marker = WorkspaceActivity.INIT_MARKER;
                activity.getEditorManager().openFile(path);
                break;
            }
            case 2:
                int i;
                FileTreePanelView fileTreePanelView = activity.fileTreePanel;
                if (fileTreePanelView == null) {
                    e3.g_2.g("fileTreePanel");
                    throw null;
                }
                String selected = path;
                FileTreeState fileTreeState = fileTreePanelView.treeState;
                String previous = fileTreeState.selectedPath;
                // The selection is stored before the rows are refreshed, so both refreshes see the
                // new value.
                fileTreeState.selectedPath = selected;
                l0.Q_2 observable = fileTreeState.a;
                List<FileTreeNode> list;
                Iterator<FileTreeNode> it;
                l0.e differ = fileTreeState.c;
                // Refresh the row that was selected before.
                if (previous != null) {
                    // Rows are matched by path in the differ's current list. When the path is not
                    // listed, the index stays -1 and is passed on as is.
                    list = differ.f;
                    e3.g_2.d(list, "getCurrentList(...)");
                    it = list.iterator();
                    i = 0;
                    while (true) {
                        if (it.hasNext()) {
                            // Selecting the row that is already selected refreshes it twice.
                            if (!e3.g_2.a(((FileTreeNode) it.next()).path, previous)) {
                                i++;
                                continue;
                            }
                        } else {
                            i = -1;
                        }
                        break;
                    }
                    observable.c(i, 1);
                }
                // Refresh the newly selected row.
                if (selected != null) {
                    list = differ.f;
                    e3.g_2.d(list, "getCurrentList(...)");
                    it = list.iterator();
                    i = 0;
                    while (true) {
                        if (it.hasNext()) {
                            if (!e3.g_2.a(((FileTreeNode) it.next()).path, selected)) {
                                i++;
                                continue;
                            }
                        } else {
                            i = -1;
                        }
                        break;
                    }
                    observable.c(i, 1);
                }
                // Scroll the selected row to a third of the list height.
                if (selected != null) {
                    list = differ.f;
                    e3.g_2.d(list, "getCurrentList(...)");
                    Iterator<FileTreeNode> it2 = list.iterator();
                    int i2 = 0;
                    while (true) {
                        if (!it2.hasNext()) {
                            i = -1;
                            break;
                        }
                        if (e3.g_2.a(((FileTreeNode) it2.next()).path, selected)) {
                            i = i2;
                            break;
                        }
                        i2++;
                    }
                    // Scrolling happens only when the row is in the list and the layout manager is
                    // a LinearLayoutManager.
                    if (i >= 0) {
                        FileTreeRecycler fileTreeRecycler = fileTreePanelView.binding;
                        l0.X_2 layoutManager = ((RecyclerView) fileTreeRecycler.view).getLayoutManager();
                        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                        if (linearLayoutManager != null) {
                            // The offset is a third of the recycler height: a 900 px list places
                            // the row 300 px from the top.
                            int height = ((RecyclerView) fileTreeRecycler.view).getHeight() / 3;
                            linearLayoutManager.x = i;
                            linearLayoutManager.y = height;
                            l0.G_2 savedState = linearLayoutManager.z;
                            if (savedState != null) {
                                savedState.b = -1;
                            }
                            linearLayoutManager.l0();
                            // This break leaves the switch, the same as the one after the if
                            // blocks.
                            break;
                        }
                    }
                }
                break;
            default: {
                int marker = WorkspaceActivity.INIT_MARKER;
                activity.getEditorManager().openFile(path);
                break;
            }
        }
    }
}
