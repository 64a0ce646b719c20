/*
 * Applies values emitted by the workspace's state flows to the activity's views, view models and
 * connection service. One class serves many flows. The constructor fixes an integer branch, and
 * emit switches on it, casts the value to the type that branch expects, and touches only the
 * activity members that branch needs. All shared state lives in the WorkspaceActivity passed in,
 * so instances with different branches read and write the same views, view-model flows and flags
 * such as showingEditor and pendingEditorClose. A branch whose view field is still unassigned when
 * a value arrives throws instead of skipping, so collection has to start after the activity has
 * bound those views.
 */
package app.workspace;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.sytator.R;
import com.sytator.service.SshConnectionService;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.filetree.FileTreePanelView;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.SessionTabBar;
import com.sytator.ui.workspace.WorkspaceActivity;

import java.util.List;

import org.apache.sshd.client.session.ClientSession;

import app.editor2.EditorViewModel;
import app.editor2.FileTreeViewModel;
import app.editor2.LoadHomeTask;
import app.editor2.RevealPathTask;
import app.editor2.CloseEditorSftpTask;
import app.editor2.CloseSftpTask;
import app.git.GitService;
import app.model.ConnectionProfile;
import app.model.ConnectionState;
import app.model.FileEntry;
import app.sftp.SftpService;
import app.ssh.SshSessionManager;
import terminal.TerminalEmulator;
import terminal.TerminalShell;

import androidx.lifecycle.ViewModelKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Collects one of the workspace state flows; {@code branch} selects which flow
 * this instance reacts to.
 */
public final class WorkspaceStateCallback implements FlowCollector {
   /**
    * Fixed per instance and must match the flow being collected, because emit casts the value
    * without checking its type; a mismatch throws ClassCastException.
    */
   public final int branch;
   /**
    * Holds every view, flag and view model the branches use; it is set once and never replaced.
    */
   public final WorkspaceActivity activity;

   public WorkspaceStateCallback(WorkspaceActivity activity, int branch) {
      this.branch = branch;
      this.activity = activity;
   }

   @Override
   public final Object emit(Object value, Continuation continuation) {
      Unit unit = Unit.INSTANCE;
      WorkspaceActivity activity = this.activity;

      switch (this.branch) {
         case 0 -> {
            String sessionId = (String) value;
            SessionTabBar sessionTabBar = activity.sessionTabBar;
            if (sessionTabBar == null) {
               Intrinsics.throwUninitializedPropertyAccessException("sessionTabBar");
               throw null;
            }
            // Reads both the session list and the active id from the view model at the moment of
            // emission, so the tab bar matches their current values together.
            sessionTabBar.setSessions(activity.getSessionViewModel().sessions.getValue(),
                  activity.getSessionViewModel().activeSessionId.getValue());
            return unit;
         }
         case 1 -> {
            String path = (String) value;
            View fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("fileTreePanel");
               throw null;
            }
            // Defers the action by 100 ms through the panel's message queue, so it runs on the UI
            // thread after work already posted there. Each emission captures its own path and
            // posts a separate action, so two quick emissions run two actions.
            fileTreePanel.postDelayed(new DelayedFileAction(activity, path, 2), 100L);
            return unit;
         }
         case 2 -> {
            String message = (String) value;
            // A null message means the error was already cleared, so nothing is shown.
            if (message != null) {
               View rootView = activity.rootView;
               if (rootView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("rootView");
                  throw null;
               }
               Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
               // Resets the error flow after showing it. A MutableStateFlow drops a value equal to
               // its current one, so without this reset the same message emitted again would not
               // show a second snackbar.
               activity.getFileTreeViewModel().getErrorFlow().setValue(null);
            }
            return unit;
         }
         case 3 -> {
            List files = (List) value;
            // The emission carries only the file list, so the active index is taken from the view
            // model and may belong to a list from an earlier emission.
            int activeIndex = activity.getEditorViewModel().activeIndex.getValue().intValue();
            EditorPanelView editorPanel = activity.editorPanel;
            if (editorPanel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
               throw null;
            }
            editorPanel.setTabs(activeIndex, files);
            // With no files left, the panel is hidden only if it is showing and a close was
            // requested. Clearing pendingEditorClose first means one request hides the panel once.
            if (files.isEmpty()) {
               if (activity.showingEditor) {
                  if (activity.pendingEditorClose) {
                     activity.pendingEditorClose = false;
                     activity.hideEditorPanel();
                  }
               }
            } else if (!activity.showingEditor && Intrinsics.areEqual(activity.currentPanel, "editor")) {
               // Open files bring the panel back only while the editor is the selected panel;
               // files opened while another panel is current leave it hidden.
               activity.showEditorPanel();
            }
            return unit;
         }
         case 4 -> {
            // The new active tab. An index of -1 or any out-of-range value still refreshes the
            // tabs but leaves the file-tree selection alone.
            int index = ((Number) value).intValue();
            List files = activity.getEditorViewModel().openFiles.getValue();
            EditorPanelView editorPanel = activity.editorPanel;
            if (editorPanel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
               throw null;
            }
            editorPanel.setTabs(index, files);
            if (index >= 0 && index < files.size()) {
               FileTreeViewModel viewModel = activity.getFileTreeViewModel();
               String filePath = ((FileEntry) files.get(index)).path;
               Intrinsics.checkNotNullParameter(filePath, "filePath");
               String rootPath = viewModel.getHomePath().getValue();
               // With root /home/u, the file /home/u/src/a.txt counts as inside. The file
               // /etc/hosts does not and is selected by its full path. The trailing slash keeps
               // /home/user2/x from matching root /home/u.
               boolean insideRoot = StringsKt.startsWith(filePath, rootPath + "/", false);
               MutableStateFlow selectedPath = viewModel.getSelectedFlow();
               if (!insideRoot) {
                  selectedPath.setValue(filePath);
               } else {
                  // For /home/u/src/a.txt this leaves src/a.txt.
                  String relativePath = StringsKt.removePrefix(filePath, rootPath + "/");
                  // Split the path relative to the root into its segments
                  String[] delimiters = {"/"};
                  String delimiter = delimiters[0];
                  List segments;
                  // Split is case-sensitive with limit 0, meaning no cap on the number of parts,
                  // so src/a.txt becomes [src, a.txt].
                  segments = StringsKt.split(relativePath, delimiters, false, 0);
                  // One segment, such as [a.txt], means the file sits directly under the root and
                  // is selected at once. Two or more need their folders revealed first, so
                  // RevealPathTask gets the root, the segments and the full path in the view
                  // model's scope.
                  if (segments.size() <= 1) {
                     selectedPath.setValue(filePath);
                  } else {
                     BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE,
                           CoroutineStart.DEFAULT, new RevealPathTask(rootPath, segments, viewModel, filePath));
                  }
               }
            }
            return unit;
         }
         case 5 -> {
            // Whether the editor is loading a file; it drives the spinner here and decides when a
            // pending jump may run.
            boolean loading = (Boolean) value;
            EditorPanelView editorPanel = activity.editorPanel;
            if (editorPanel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
               throw null;
            }
            editorPanel.binding.loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
            // This works together with branch 6. Branch 6 applies a jump only while nothing is
            // loading, and here a jump left waiting during loading is applied once loading ends,
            // so a jump set at either time is posted.
            if (!loading) {
               Pair pendingJump = activity.getEditorViewModel().pendingJump.getValue();
               if (pendingJump != null) {
                  View panel = activity.editorPanel;
                  if (panel == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                     throw null;
                  }
                  // The 150 ms delay lets work already queued on the panel run before the marker
                  // is revealed.
                  panel.postDelayed(new RevealMarkerAction(activity, pendingJump, 0), 150L);
               }
            }
            return unit;
         }
         case 6 -> {
            Pair pendingJump = (Pair) value;
            if (pendingJump != null) {
               // While loading, the jump stays in the view model for branch 5 to post when loading
               // ends.
               if (!activity.getEditorViewModel().isLoading.getValue()) {
                  View editorPanel = activity.editorPanel;
                  if (editorPanel == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                     throw null;
                  }
                  editorPanel.postDelayed(new RevealMarkerAction(activity, pendingJump, 1), 150L);
               }
            }
            return unit;
         }
         case 7 -> {
            String message = (String) value;
            if (message != null) {
               View rootView = activity.rootView;
               if (rootView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("rootView");
                  throw null;
               }
               Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
               // Cleared for the same reason as the file-tree error flow, so a repeated editor
               // error shows again.
               activity.getEditorViewModel().errorMessage.setValue(null);
            }
            return unit;
         }
         case 8 -> {
            String message = (String) value;
            if (message != null) {
               View rootView = activity.rootView;
               if (rootView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("rootView");
                  throw null;
               }
               Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
               // Unlike the error branches, a refresh message also makes the editor panel refresh
               // after the snackbar and the reset.
               activity.getEditorViewModel().refreshMessage.setValue(null);
               EditorPanelView editorPanel = activity.editorPanel;
               if (editorPanel == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                  throw null;
               }
               editorPanel.refresh();
            }
            return unit;
         }
         case 9 -> {
            // Only true changes anything. False leaves the overlay as it is; branch 11 hides it
            // for ordinals 0, 3 and 4.
            if ((Boolean) value) {
               View overlayConnecting = activity.overlayConnecting;
               if (overlayConnecting == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("overlayConnecting");
                  throw null;
               }
               overlayConnecting.setVisibility(View.VISIBLE);
               TextView textConnectingStatus = activity.textConnectingStatus;
               if (textConnectingStatus == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("textConnectingStatus");
                  throw null;
               }
               textConnectingStatus.setText("Reconnecting...");
            }
            return unit;
         }
         case 10 -> {
            String sessionId = (String) value;
            List sessions = activity.getSessionViewModel().sessions.getValue();
            // An empty list leaves the tab bar as it was instead of clearing it.
            if (!sessions.isEmpty()) {
               SessionTabBar sessionTabBar = activity.sessionTabBar;
               if (sessionTabBar == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("sessionTabBar");
                  throw null;
               }
               // Unlike branch 0, the active id comes from the emitted value, not from the view
               // model.
               sessionTabBar.setSessions(sessions, sessionId);
            }
            return unit;
         }
         case 11 -> {
            ConnectionState state = (ConnectionState) value;
            // Any exception in this block is logged and the rest of that state's steps are
            // skipped. This covers an unassigned view and NoWhenBranchMatchedException for an
            // ordinal above 4.
            try {
               View statusDot = activity.statusDot;
               if (statusDot == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("statusDot");
                  throw null;
               }
               Drawable background = statusDot.getBackground();
               GradientDrawable drawable;
               // A null background, or one that is not a GradientDrawable, leaves the dot's colour
               // unchanged, but the overlay, text and service steps still run.
               if (background instanceof GradientDrawable) {
                  drawable = (GradientDrawable) background;
               } else {
                  drawable = null;
               }
               // Ordinal 0 sets the disconnected colour, 1 and 2 the connecting colour, 3 the
               // connected colour and 4 the error colour. Ordinals 0 and 4 hide the overlay and
               // stop the service, 1 shows the overlay, and 3 hides it and starts the service.
               int ordinal = state.ordinal();
               if (ordinal != 0) {
                  if (ordinal != 1) {
                     if (ordinal != 2) {
                        if (ordinal != 3) {
                           if (ordinal != 4) {
                              throw new NoWhenBranchMatchedException();
                           }
                           if (drawable != null) {
                              drawable.setColor(activity.getColor(R.color.status_error));
                           }
                           View overlayConnecting = activity.overlayConnecting;
                           if (overlayConnecting == null) {
                              Intrinsics.throwUninitializedPropertyAccessException("overlayConnecting");
                              throw null;
                           }
                           overlayConnecting.setVisibility(View.GONE);
                           // Stops the foreground service as ordinal 0 does, so both end states
                           // leave no connection notification running.
                           activity.stopService(new Intent(activity, SshConnectionService.class));
                        } else {
                           if (drawable != null) {
                              drawable.setColor(activity.getColor(R.color.status_connected));
                           }
                           View overlayConnecting = activity.overlayConnecting;
                           if (overlayConnecting == null) {
                              Intrinsics.throwUninitializedPropertyAccessException("overlayConnecting");
                              throw null;
                           }
                           overlayConnecting.setVisibility(View.GONE);
                           View terminalView = activity.terminalView;
                           if (terminalView == null) {
                              Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                              throw null;
                           }
                           // Focus moves back to the terminal once the overlay no longer covers
                           // it.
                           terminalView.requestFocus();
                           // Counts the sessions on the shared connection. With 3 sessions the
                           // text is "3 active sessions". With 1 session and host server1 it is
                           // "Connected to server1".
                           int size = activity.getSessionViewModel().connection.sessions.size();
                           ConnectionProfile profile =
                                 activity.getSessionViewModel().activeProfile.getValue();
                           String host;
                           if (profile == null || (host = profile.host) == null) {
                              host = "";
                           }
                           String notificationText = size > 1 ? size + " active sessions" : "Connected to ".concat(host);
                           Intent intent = new Intent(activity, SshConnectionService.class);
                           intent.putExtra("host", notificationText);
                           // The service is started on each emission of ordinal 3, and onConnected
                           // runs only after that start call.
                           activity.startForegroundService(intent);
                           activity.onConnected();
                        }
                     } else {
                        if (drawable != null) {
                           drawable.setColor(activity.getColor(R.color.status_connecting));
                        }
                        TextView textConnectingStatus = activity.textConnectingStatus;
                        if (textConnectingStatus == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("textConnectingStatus");
                           throw null;
                        }
                        // Ordinal 2 only changes the status text. The overlay keeps whatever
                        // visibility ordinal 1 or branch 9 gave it.
                        textConnectingStatus.setText("Authenticating...");
                     }
                  } else {
                     if (drawable != null) {
                        drawable.setColor(activity.getColor(R.color.status_connecting));
                     }
                     View overlayConnecting = activity.overlayConnecting;
                     if (overlayConnecting == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlayConnecting");
                        throw null;
                     }
                     overlayConnecting.setVisibility(View.VISIBLE);
                     TextView textConnectingStatus = activity.textConnectingStatus;
                     if (textConnectingStatus == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textConnectingStatus");
                        throw null;
                     }
                     textConnectingStatus.setText("Connecting...");
                  }
               } else {
                  if (drawable != null) {
                     drawable.setColor(activity.getColor(R.color.status_disconnected));
                  }
                  View overlayConnecting = activity.overlayConnecting;
                  if (overlayConnecting == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("overlayConnecting");
                     throw null;
                  }
                  overlayConnecting.setVisibility(View.GONE);
                  activity.stopService(new Intent(activity, SshConnectionService.class));
               }
            } catch (Exception exception) {
               Log.e("WorkspaceActivity", "Error updating connection state", exception);
            }
            return unit;
         }
         case 12 -> {
            TerminalShell shell = (TerminalShell) value;
            // A null shell changes nothing, so the terminal keeps its previous emulator.
            if (shell != null) {
               // Scrollback comes from the extended_scroll_rows preference, 500 when unset, and is
               // applied again on every emitted shell.
               shell.scrollbackRows = activity.getPreferencesHolder().preferences.getInt("extended_scroll_rows", 500);
               TerminalView terminalView = activity.terminalView;
               if (terminalView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                  throw null;
               }
               TerminalEmulator emulator = shell.emulator;
               terminalView.setEmulator(emulator);
               // Each emitted shell gets its own listeners, built as WorkspaceCallback branch 17
               // and WorkspaceAction branch 19 on the same activity.
               emulator.workingDirectoryListener = new WorkspaceCallback(activity, 17);
               emulator.outputListener = new WorkspaceAction(activity, 19);
               // A new GitService is built only when the connection has a current session;
               // otherwise the panel keeps the one it had.
               ClientSession session = activity.getSessionViewModel().connection.currentSession();
               if (session != null) {
                  EditorPanelView editorPanel = activity.editorPanel;
                  if (editorPanel == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                     throw null;
                  }
                  editorPanel.setGitService(new GitService(session));
               }
               // skipSessionSync suppresses the resize and all session and SFTP syncing below,
               // while the emulator and listeners above are still attached.
               if (!activity.skipSessionSync) {
                  TerminalView columnsView = activity.terminalView;
                  if (columnsView == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                     throw null;
                  }
                  int columns = columnsView.getColumns();
                  TerminalView rowsView = activity.terminalView;
                  if (rowsView == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                     throw null;
                  }
                  int rows = rowsView.getRows();
                  // A view reporting 0 columns or rows is not used, so the shell keeps its
                  // previous size rather than being resized to zero.
                  if (columns > 0 && rows > 0) {
                     shell.resize(columns, rows);
                  }

                  // Point the file tree at the current session, replacing a stale SFTP client
                  FileTreeViewModel fileTreeViewModel = activity.getFileTreeViewModel();
                  SshSessionManager treeConnection = fileTreeViewModel.getSessionManager();
                  ClientSession treeSession = treeConnection.currentSession();
                  if (treeSession != null) {
                     String sessionId = treeConnection.activeSessionId.getValue();
                     if (sessionId != null) {
                        // switchSession runs only when the tree's stored key differs from the
                        // manager's active id.
                        boolean sameSession = sessionId.equals(fileTreeViewModel.getCurrentSessionKey());
                        if (!sameSession) {
                           fileTreeViewModel.switchSession(sessionId);
                        }
                        // A different ClientSession object counts as a new connection even under
                        // the same session id. The old SftpService goes to CloseSftpTask before it
                        // is replaced.
                        long identity = System.identityHashCode(treeSession);
                        SftpService sftp = fileTreeViewModel.getSftpSession();
                        if (sftp == null || identity != fileTreeViewModel.getSessionIdentity()) {
                           // The identity is stored before the client is replaced, so the next
                           // emission with the same ClientSession object leaves everything here
                           // unchanged.
                           fileTreeViewModel.setSessionIdentity(identity);
                           if (sftp != null) {
                              // The old client is closed on the IO dispatcher in the view model's
                              // scope. The new SftpService is assigned right away without waiting
                              // for that close to finish.
                              BuildersKt.launch(ViewModelKt.getViewModelScope(fileTreeViewModel), Dispatchers.getIO(),
                                    CoroutineStart.DEFAULT, new CloseSftpTask(sftp, null));
                           }
                           fileTreeViewModel.setSftpSession(new SftpService(treeSession));
                           // The home directory reloads when the session id changed or no home
                           // path is known yet. A new client under the same id with a home path
                           // keeps the current tree.
                           if (!sameSession || fileTreeViewModel.getHomePath().getValue().length() == 0) {
                              BuildersKt.launch(ViewModelKt.getViewModelScope(fileTreeViewModel), EmptyCoroutineContext.INSTANCE,
                                    CoroutineStart.DEFAULT, new LoadHomeTask(fileTreeViewModel, null));
                           }
                        }
                     }
                  }

                  String activeSessionId = activity.getSessionViewModel().activeSessionId.getValue();
                  if (activeSessionId != null) {
                     EditorPanelView editorPanel = activity.editorPanel;
                     if (editorPanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                        throw null;
                     }
                     // The editor panel switches on every non-skipped shell emission, even when
                     // the active id has not changed.
                     editorPanel.switchSession(activeSessionId);
                  }

                  // Same for the editor's SFTP client
                  EditorViewModel editorViewModel = activity.getEditorViewModel();
                  SshSessionManager editorConnection = editorViewModel.connection;
                  ClientSession editorSession = editorConnection.currentSession();
                  if (editorSession != null) {
                     String editorSessionId = editorConnection.activeSessionId.getValue();
                     if (editorSessionId != null) {
                        // Follows the same steps as the file-tree block, using the editor's own
                        // session manager and fields, but no home path is loaded for the editor.
                        if (!editorSessionId.equals(editorViewModel.sessionId)) {
                           editorViewModel.switchSession(editorSessionId);
                        }
                        long identity = System.identityHashCode(editorSession);
                        SftpService sftp = editorViewModel.sftp;
                        if (sftp == null || identity != editorViewModel.sessionIdentity) {
                           editorViewModel.sessionIdentity = identity;
                           if (sftp != null) {
                              BuildersKt.launch(ViewModelKt.getViewModelScope(editorViewModel), Dispatchers.getIO(),
                                    CoroutineStart.DEFAULT, new CloseEditorSftpTask(sftp, null));
                           }
                           // The view model's sftp field now points to a client on the current
                           // ClientSession, and the stored identity matches it.
                           editorViewModel.sftp = new SftpService(editorSession);
                        }
                     }
                  }
               }
            }
            return unit;
         }
         case 13 -> {
            ConnectionProfile profile = (ConnectionProfile) value;
            if (profile != null) {
               TextView textTitle = activity.textTitle;
               if (textTitle == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("textTitle");
                  throw null;
               }
               // Shows username@host, for example dev@server1. A null field appears as "null",
               // because Java string concatenation prints null that way.
               textTitle.setText(profile.username + "@" + profile.host);
            }
            return unit;
         }
         case 14 -> {
            String message = (String) value;
            if (message != null) {
               View rootView = activity.rootView;
               if (rootView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("rootView");
                  throw null;
               }
               // Unlike the messages in branches 2, 7 and 8, this message's source flow is not
               // reset to null here, so an equal message emitted again is dropped by the flow.
               Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
               // Retry runs WorkspaceActionListener with branch 9.
               WorkspaceActionListener retryAction = new WorkspaceActionListener(activity, 9);
               snackbar.setAction("Retry", retryAction);
               snackbar.show();
            }
            return unit;
         }
         case 15 -> {
            List nodes = (List) value;
            FileTreePanelView fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("fileTreePanel");
               throw null;
            }
            // Throws before the tree state is touched if the flow emits null.
            Intrinsics.checkNotNullParameter(nodes, "nodes");
            // Replaces the panel's nodes with the emitted list in one call instead of merging
            // them.
            fileTreePanel.treeState.setNodes(nodes);
            return unit;
         }
         case 16 -> {
            String path = (String) value;
            FileTreePanelView fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("fileTreePanel");
               throw null;
            }
            // Passes the emitted path on unchanged, null included.
            fileTreePanel.setCurrentPath(path);
            return unit;
         }
         case 17 -> {
            boolean loading = (Boolean) value;
            FileTreePanelView fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               Intrinsics.throwUninitializedPropertyAccessException("fileTreePanel");
               throw null;
            }
            // The progress bar is gone, not just invisible, when idle, so it takes no layout
            // space.
            fileTreePanel.binding.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            return unit;
         }
         case 18 -> {
            List items = (List) value;
            ProfileListListener profileListListener = activity.profileListListener;
            if (profileListListener != null) {
               profileListListener.update(items);
            }
            return unit;
         }
         // Branch 18 and every other branch value outside 0–17 end here and behave the same.
         // Nothing happens while profileListListener is null.
         default -> {
            // Casts to List, so a branch number outside 0 to 18 that collects a non-list flow
            // throws ClassCastException.
            List items = (List) value;
            ProfileListListener profileListListener = activity.profileListListener;
            if (profileListListener != null) {
               profileListListener.update(items);
            }
            return unit;
         }
      }
   }
}
