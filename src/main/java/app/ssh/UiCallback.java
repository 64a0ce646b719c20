/*
 * invoke switches on kind, casts target and argument to the matching types, and acts on the
 * target. Every kind returns Unit except kind 2, which returns a string. A target or argument of
 * the wrong type for the kind fails with a ClassCastException at the cast.
 */
package app.ssh;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.model.ConnectionProfile;
import app.model.FileTreeNode;
import app.model.OpenSession;

import app.git.CommitInfo;
import app.git.GitService;

import kotlin.collections.AbstractCollection;

import format.LineFormatter;

import terminal.TerminalEmulator;
import terminal.TerminalShell;

import app.editor.git.OpenDocumentCoroutine;

import android.content.Intent;

import androidx.lifecycle.ViewModelKt;

import app.editor2.FileTreeViewModel;
import app.editor2.LoadChildrenJob;

import com.sytator.ui.connection.ConnectionListFragment;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.filetree.FileTreePanelView;
import com.sytator.ui.workspace.WorkspaceActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.List;

/**
 * One callback class for several places. The kind decides both the type of target and the type of
 * the argument: 0 OpenSession, 1 TerminalShell, 2 BaseCollection, 3
 * ConnectionListFragment, 4 EditorPanelView, any other value FileTreePanelView.
 */
public final class UiCallback implements Function1 {
    public final int kind;
    public final Object target;

    public UiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        Object element;
        AbstractCollection collection;
        Unit unit = Unit.INSTANCE;

        switch (this.kind) {
            case 0: {
                // Pushes the terminal's new title into the session's title flow.
                String title = (String) argument;
                ((OpenSession) target).title.setValue(title);
                return unit;
            }

            case 1: {
                // The emulator gets shell.rows when the argument is true and visibleRows
                // otherwise, but the remote pty is always told shell.rows. With rows 40 and
                // visibleRows 30, false leaves the emulator at 30 rows and the pty at 40.
                boolean fullRows = ((Boolean) argument).booleanValue();
                TerminalShell shell = (TerminalShell) target;
                TerminalEmulator emulator = shell.emulator;
                if (fullRows) {
                    emulator.resize(shell.columns, shell.rows);
                    shell.resizePty(shell.columns, shell.rows);
                } else {
                    emulator.resize(shell.columns, shell.visibleRows);
                    shell.resizePty(shell.columns, shell.rows);
                }
                return unit;
            }

            case 2: {                
                collection = (AbstractCollection) target;
                element = argument;
                // Prints an element that is the collection itself as "(this Collection)" instead
                // of calling its toString again.
                return element == collection ? "(this Collection)" : String.valueOf(element);
            }

            case 3:                {
                ConnectionProfile profile = (ConnectionProfile) argument;
                Intrinsics.checkNotNullParameter(profile, "profile");
                ConnectionListFragment view = (ConnectionListFragment) target;
                Intent intent = new Intent(view.requireContext(), WorkspaceActivity.class);
                // The profile id travels as the "profile_id" extra of the workspace launch.
                intent.putExtra("profile_id", profile.id);
                view.startActivity(intent);
                return unit;
            }

            case 4: {
                CommitInfo commit = (CommitInfo) argument;
                Intrinsics.checkNotNullParameter(commit, "commit");
                EditorPanelView view = (EditorPanelView) target;
                GitService gitService = view.gitService;
                // The click does nothing unless gitService, gitRoot and coroutineScope are all
                // set.
                if (gitService != null) {
                    String path = view.gitRoot;
                    if (path != null) {
                        CoroutineScope scope = view.coroutineScope;
                        if (scope != null) {
                            Job job = view.tabJob;
                            // Any previous opening is cancelled, so only the latest commit's job
                            // stays in tabJob.
                            if (job != null) {
                                job.cancel(null);
                            }
                            view.tabJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    new OpenDocumentCoroutine(gitService, path, commit, view, null));
                        }
                    }
                }
                return unit;
            }

            default: {
                FileTreeNode node = (FileTreeNode) argument;
                Intrinsics.checkNotNullParameter(node, "node");
                FileTreePanelView view = (FileTreePanelView) target;
                String key = node.path;
                boolean directory = node.isDirectory;
                // Directories are toggled or loaded here; plain files fall through to onFileClick.
                if (directory) {
                    FileTreeViewModel fileTreeViewModel = view.viewModel;
                    if (fileTreeViewModel == null) {
                        return unit;

                    }

                    if (!directory) {
                        return unit;
                    }

                    MutableStateFlow stateFlowHolder = fileTreeViewModel.getEntriesFlow();
                    // An expanded node is rewritten through updateEntry with formatter 7. The tree
                    // is stored, then re-flattened and published to the entries flow.
                    if (node.expanded) {
                        List<FileTreeNode> updatedTree = FileTreeViewModel.Companion.updateEntry(fileTreeViewModel.getEntries(), key, new LineFormatter(7));
                        fileTreeViewModel.setEntries(updatedTree);
                        stateFlowHolder.setValue(fileTreeViewModel.flattenVisible(0, updatedTree));
                        return unit;

                    }

                    // A collapsed node whose children are already loaded is rewritten with
                    // formatter 8 without reloading.
                    if (node.children != null) {
                        List<FileTreeNode> updatedTree = FileTreeViewModel.Companion.updateEntry(fileTreeViewModel.getEntries(), key, new LineFormatter(8));
                        fileTreeViewModel.setEntries(updatedTree);
                        stateFlowHolder.setValue(fileTreeViewModel.flattenVisible(0, updatedTree));
                        return unit;

                    }

                    // A collapsed node with null children starts LoadChildrenJob in the view model
                    // scope; the list is not updated here.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(fileTreeViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadChildrenJob(fileTreeViewModel, node, null));
                    return unit;

                }

                // A file's path goes to onFileClick when one is set; otherwise the click is
                // ignored.
                Function1 onFileClick = view.onFileClick;
                if (onFileClick != null) {
                    onFileClick.invoke(key);
                    return unit;

                }

                return unit;

            }

        }

    }
}
