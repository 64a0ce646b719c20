package app.workspace;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.sytator.service.SshConnectionService;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.filetree.FileTreePanelView;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.SessionTabBar;
import com.sytator.ui.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.sshd.client.session.ClientSession;

import app.editor2.EditorViewModel;
import app.editor2.FileTreeViewModel;
import app.editor2.LoadPathTask;
import app.editor2.RevealPathTask;
import app.editor2.SyncEditorTask;
import app.editor2.SyncSftpTask;
import app.git.GitService;
import app.model.ConnectionProfile;
import app.model.ConnectionState;
import app.model.FileEntry;
import app.sftp.SftpService;
import app.ssh.SshConnection;
import terminal.TerminalEmulator;
import terminal.TerminalSizeListener;
import app.ui.actions.ActionClickListener;

/**
 * Collects one of the workspace state flows; {@code branch} selects which flow
 * this instance reacts to.
 */
public final class WorkspaceStateCallback implements p3.f_2 {
   public final int branch;
   public final WorkspaceActivity activity;

   public WorkspaceStateCallback(WorkspaceActivity activity, int branch) {
      this.branch = branch;
      this.activity = activity;
   }

   @Override
   public final Object e(Object value, U2.c_2 continuation) {
      // 8 and 0 are the platform values for View.GONE and View.VISIBLE.
      int gone = 8;
      R2.k_2 unit = R2.k_2.a;
      WorkspaceActivity activity = this.activity;

      switch (this.branch) {
         case 0 -> {
            // The emitted id is not used. Both the session list and the active id are read fresh
            // from the view model.
            String sessionId = (String) value;
            SessionTabBar sessionTabBar = activity.sessionTabBar;
            if (sessionTabBar == null) {
               e3.g_2.g("sessionTabBar");
               throw null;
            }
            sessionTabBar.setSessions((List) ((p3.I_2) activity.getSessionViewModel().sessions.b).h(),
                  (String) ((p3.I_2) activity.getSessionViewModel().activeSessionId.b).h());
            return unit;
         }
         case 1 -> {
            String path = (String) value;
            View fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               e3.g_2.g("fileTreePanel");
               throw null;
            }
            // Waits 100 ms before handing the path to DelayedFileAction.
            fileTreePanel.postDelayed(new DelayedFileAction(activity, path, 2), 100L);
            return unit;
         }
         case 2 -> {
            String message = (String) value;
            if (message != null) {
               View rootView = activity.rootView;
               if (rootView == null) {
                  e3.g_2.g("rootView");
                  throw null;
               }
               a1.i.f(rootView, message, -1).g();
               // Cleared after showing. A null value does nothing here.
               activity.getFileTreeViewModel().errorMessage.i(null);
            }
            return unit;
         }
         case 3 -> {
            List files = (List) value;
            int activeIndex = ((Number) ((p3.I_2) activity.getEditorViewModel().activeIndex.b).h()).intValue();
            EditorPanelView editorPanel = activity.editorPanel;
            if (editorPanel == null) {
               e3.g_2.g("editorPanel");
               throw null;
            }
            editorPanel.setOpenFiles(activeIndex, files);
            // The panel gets the empty list first, then visibility is changed.
            if (files.isEmpty()) {
               if (activity.showingEditor) {
                  // pendingEditorClose is cleared before hiding, so a later empty list does not
                  // hide the panel again.
                  if (activity.pendingEditorClose) {
                     activity.pendingEditorClose = false;
                     activity.hideEditorPanel();
                  }
               } else if (e3.g_2.a(activity.currentPanel, "editor")) {
                  activity.showEditorPanel();
               }
            }
            return unit;
         }
         case 4 -> {
            int index = ((Number) value).intValue();
            List files = (List) ((p3.I_2) activity.getEditorViewModel().openFiles.b).h();
            EditorPanelView editorPanel = activity.editorPanel;
            if (editorPanel == null) {
               e3.g_2.g("editorPanel");
               throw null;
            }
            editorPanel.setOpenFiles(index, files);
            // An index of -1, or one past the list, still updates the panel but selects nothing in
            // the tree.
            if (index >= 0 && index < files.size()) {
               FileTreeViewModel viewModel = activity.getFileTreeViewModel();
               String filePath = ((FileEntry) files.get(index)).path;
               e3.g_2.e(filePath, "filePath");
               String rootPath = (String) viewModel.rootPath.h();
               boolean insideRoot = l3.p_2.A(filePath, rootPath + "/");
               p3.I_2 selectedPath = viewModel.selectedPath;
               // Paths outside the root are selected as they are.
               if (!insideRoot) {
                  selectedPath.i(filePath);
               } else {
                  String relativePath = l3.h_2.L(filePath, rootPath + "/");
                  // Split the path relative to the root into its segments
                  String[] delimiters = {"/"};
                  String delimiter = delimiters[0];
                  List segments;
                  if (delimiter.length() == 0) {
                     l3.h_2.M(0);
                     List delimiterList = S2.i.Z(delimiters);
                     l3.c_2 ranges = new l3.c_2(relativePath, 0, 0, new l3.q_2(delimiterList, false, 0));
                     k3.i rangeSequence = new k3.i(ranges);
                     ArrayList parts = new ArrayList<>(S2.l_2.w0(rangeSequence, 10));
                     Iterator iterator = rangeSequence.iterator();
                     while (true) {
                        l3.b_2 rangeIterator = (l3.b_2) iterator;
                        if (!rangeIterator.hasNext()) {
                           break;
                        }
                        i3.a_2 range = (i3.c_2) rangeIterator.next();
                        e3.g_2.e(range, "range");
                        int end = range.e + 1;
                        parts.add(relativePath.subSequence(range.b, end).toString());
                     }
                     segments = parts;
                  } else {
                     segments = l3.h_2.N(0, relativePath, delimiter, false);
                  }
                  // A relativePath with one segment is selected directly. Deeper paths go to
                  // RevealPathTask with the root and all segments.
                  if (segments.size() <= 1) {
                     selectedPath.i(filePath);
                  } else {
                     m3.v_2.j(androidx.lifecycle.T_2.h(viewModel), null, null,
                           new RevealPathTask(rootPath, segments, viewModel, filePath, null), 3);
                  }
               }
            }
            return unit;
         }
         case 5 -> {
            boolean loading = (Boolean) value;
            EditorPanelView editorPanel = activity.editorPanel;
            if (editorPanel == null) {
               e3.g_2.g("editorPanel");
               throw null;
            }
            editorPanel.binding.loadingIndicator.setVisibility(loading ? 0 : gone);
            if (!loading) {
               // If a jump arrived while loading, the matching branch that receives the jump skips
               // it, so it is picked up here once loading ends.
               R2.e pendingJump = (R2.e) ((p3.I_2) activity.getEditorViewModel().pendingJump.b).h();
               if (pendingJump != null) {
                  View panel = activity.editorPanel;
                  if (panel == null) {
                     e3.g_2.g("editorPanel");
                     throw null;
                  }
                  panel.postDelayed(new RevealMarkerAction(activity, pendingJump, 0), 150L);
               }
            }
            return unit;
         }
         case 6 -> {
            R2.e pendingJump = (R2.e) value;
            if (pendingJump != null) {
               // A jump that arrives during loading is left for the branch that receives the
               // loading flag. Both paths wait 150 ms before revealing.
               if (!(Boolean) ((p3.I_2) activity.getEditorViewModel().isLoading.b).h()) {
                  View editorPanel = activity.editorPanel;
                  if (editorPanel == null) {
                     e3.g_2.g("editorPanel");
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
                  e3.g_2.g("rootView");
                  throw null;
               }
               a1.i.f(rootView, message, -1).g();
               // Cleared after showing. A null value does nothing here.
               activity.getEditorViewModel().errorMessage.i(null);
            }
            return unit;
         }
         case 8 -> {
            String message = (String) value;
            if (message != null) {
               View rootView = activity.rootView;
               if (rootView == null) {
                  e3.g_2.g("rootView");
                  throw null;
               }
               a1.i.f(rootView, message, -1).g();
               // After clearing, the editor panel is refreshed, and only when a message was
               // present.
               activity.getEditorViewModel().refreshMessage.i(null);
               EditorPanelView editorPanel = activity.editorPanel;
               if (editorPanel == null) {
                  e3.g_2.g("editorPanel");
                  throw null;
               }
               editorPanel.refresh();
            }
            return unit;
         }
         case 9 -> {
            // Only true shows the overlay. False changes nothing; the connection state branch
            // hides the overlay.
            if ((Boolean) value) {
               View overlayConnecting = activity.overlayConnecting;
               if (overlayConnecting == null) {
                  e3.g_2.g("overlayConnecting");
                  throw null;
               }
               overlayConnecting.setVisibility(0);
               TextView textConnectingStatus = activity.textConnectingStatus;
               if (textConnectingStatus == null) {
                  e3.g_2.g("textConnectingStatus");
                  throw null;
               }
               textConnectingStatus.setText("Reconnecting...");
            }
            return unit;
         }
         case 10 -> {
            String sessionId = (String) value;
            List sessions = (List) ((p3.I_2) activity.getSessionViewModel().sessions.b).h();
            // An empty session list is ignored, leaving the tab bar as it was.
            if (!sessions.isEmpty()) {
               SessionTabBar sessionTabBar = activity.sessionTabBar;
               if (sessionTabBar == null) {
                  e3.g_2.g("sessionTabBar");
                  throw null;
               }
               sessionTabBar.setSessions(sessions, sessionId);
            }
            return unit;
         }
         case 11 -> {
            ConnectionState state = (ConnectionState) value;
            try {
               View statusDot = activity.statusDot;
               if (statusDot == null) {
                  e3.g_2.g("statusDot");
                  throw null;
               }
               Drawable background = statusDot.getBackground();
               // The background may not be a GradientDrawable. In that case the color step is
               // skipped in every branch, but the overlay and service updates still run.
               GradientDrawable drawable;
               if (background instanceof GradientDrawable) {
                  drawable = (GradientDrawable) background;
               } else {
                  drawable = null;
               }
               // Branches follow the declaration order of ConnectionState: 0 and 4 hide the
               // overlay and stop the service, 1 shows "Connecting...", 2 only changes the text,
               // and 3 is the connected state. Reordering the enum constants changes which branch
               // runs. Any ordinal past 4 throws, and the catch below only logs it.
               int ordinal = state.ordinal();
               if (ordinal != 0) {
                  if (ordinal != 1) {
                     if (ordinal != 2) {
                        if (ordinal != 3) {
                           if (ordinal != 4) {
                              throw new R2.b_2();
                           }
                           if (drawable != null) {
                              drawable.setColor(activity.getColor(2131034212));
                           }
                           View overlayConnecting = activity.overlayConnecting;
                           if (overlayConnecting == null) {
                              e3.g_2.g("overlayConnecting");
                              throw null;
                           }
                           overlayConnecting.setVisibility(8);
                           activity.stopService(new Intent(activity, SshConnectionService.class));
                        } else {
                           if (drawable != null) {
                              drawable.setColor(activity.getColor(2131034893));
                           }
                           View overlayConnecting = activity.overlayConnecting;
                           if (overlayConnecting == null) {
                              e3.g_2.g("overlayConnecting");
                              throw null;
                           }
                           overlayConnecting.setVisibility(8);
                           View terminalView = activity.terminalView;
                           if (terminalView == null) {
                              e3.g_2.g("terminalView");
                              throw null;
                           }
                           terminalView.requestFocus();
                           int size = activity.getSessionViewModel().connection.sessions.size();
                           ConnectionProfile profile =
                                 (ConnectionProfile) ((p3.I_2) activity.getSessionViewModel().activeProfile.b).h();
                           String host;
                           if (profile == null || (host = profile.host) == null) {
                              host = "";
                           }
                           // With 3 sessions the text is "3 active sessions". With 1 session it is
                           // "Connected to " plus the host, or just "Connected to " when the
                           // profile or its host is null. The "host" extra carries this whole
                           // text, not only the host.
                           String notificationText = size > 1 ? size + " active sessions" : "Connected to ".concat(host);
                           Intent intent = new Intent(activity, SshConnectionService.class);
                           intent.putExtra("host", notificationText);
                           activity.startForegroundService(intent);
                           activity.onConnected();
                        }
                     } else {
                        if (drawable != null) {
                           drawable.setColor(activity.getColor(2131034903));
                        }
                        TextView textConnectingStatus = activity.textConnectingStatus;
                        if (textConnectingStatus == null) {
                           e3.g_2.g("textConnectingStatus");
                           throw null;
                        }
                        textConnectingStatus.setText("Authenticating...");
                     }
                  } else {
                     if (drawable != null) {
                        drawable.setColor(activity.getColor(2131034903));
                     }
                     View overlayConnecting = activity.overlayConnecting;
                     if (overlayConnecting == null) {
                        e3.g_2.g("overlayConnecting");
                        throw null;
                     }
                     overlayConnecting.setVisibility(0);
                     TextView textConnectingStatus = activity.textConnectingStatus;
                     if (textConnectingStatus == null) {
                        e3.g_2.g("textConnectingStatus");
                        throw null;
                     }
                     textConnectingStatus.setText("Connecting...");
                  }
               } else {
                  if (drawable != null) {
                     drawable.setColor(activity.getColor(2131034167));
                  }
                  View overlayConnecting = activity.overlayConnecting;
                  if (overlayConnecting == null) {
                     e3.g_2.g("overlayConnecting");
                     throw null;
                  }
                  overlayConnecting.setVisibility(8);
                  activity.stopService(new Intent(activity, SshConnectionService.class));
               }
            } catch (Exception exception) {
               // Every case returns the same unit value.
               Log.e("WorkspaceActivity", "Error updating connection state", exception);
            }
            return unit;
         }
         case 12 -> {
            TerminalSizeListener terminalSession = (TerminalSizeListener) value;
            if (terminalSession != null) {
               // Scrollback comes from the "extended_scroll_rows" preference, 500 when unset.
               terminalSession.scrollbackRows = activity.getSettings().prefs.getInt("extended_scroll_rows", 500);
               TerminalView terminalView = activity.terminalView;
               if (terminalView == null) {
                  e3.g_2.g("terminalView");
                  throw null;
               }
               TerminalEmulator emulator = terminalSession.emulator;
               terminalView.setEmulator(emulator);
               // Listeners are attached to the emulator only after the view holds it.
               emulator.sessionListener = new WorkspaceCallback(activity, 17);
               emulator.actionHandler = new WorkspaceAction(activity, 19);
               ClientSession session = activity.getSessionViewModel().connection.getSession();
               // A GitService is only given to the editor while a ClientSession exists.
               if (session != null) {
                  EditorPanelView editorPanel = activity.editorPanel;
                  if (editorPanel == null) {
                     e3.g_2.g("editorPanel");
                     throw null;
                  }
                  editorPanel.setGitService(new GitService(session));
               }
               // When skipSessionSync is set, the emulator and listeners are still attached, but
               // resizing and SFTP rebinding are skipped.
               if (!activity.skipSessionSync) {
                  TerminalView columnsView = activity.terminalView;
                  if (columnsView == null) {
                     e3.g_2.g("terminalView");
                     throw null;
                  }
                  int columns = columnsView.getColumnCount();
                  TerminalView rowsView = activity.terminalView;
                  if (rowsView == null) {
                     e3.g_2.g("terminalView");
                     throw null;
                  }
                  int rows = rowsView.getRowCount();
                  // A view that has not been laid out reports 0 columns or rows. Resizing is
                  // skipped until both are positive.
                  if (columns > 0 && rows > 0) {
                     terminalSession.resize(columns, rows);
                  }

                  // Point the file tree at the current session, replacing a stale SFTP client
                  FileTreeViewModel fileTreeViewModel = activity.getFileTreeViewModel();
                  SshConnection treeConnection = fileTreeViewModel.connection;
                  ClientSession treeSession = treeConnection.getSession();
                  if (treeSession != null) {
                     String sessionId = (String) ((p3.I_2) treeConnection.activeSessionId.b).h();
                     if (sessionId != null) {
                        boolean sameSession = sessionId.equals(fileTreeViewModel.sessionId);
                        if (!sameSession) {
                           fileTreeViewModel.switchSession(sessionId);
                        }
                        // A different ClientSession object counts as a new connection even under
                        // the same session id. The old SftpService goes to SyncSftpTask before it
                        // is replaced.
                        long identity = System.identityHashCode(treeSession);
                        SftpService sftp = fileTreeViewModel.sftp;
                        if (sftp == null || identity != fileTreeViewModel.sessionIdentity) {
                           fileTreeViewModel.sessionIdentity = identity;
                           if (sftp != null) {
                              m3.v_2.j(androidx.lifecycle.T_2.h(fileTreeViewModel), m3.B_2.b, null,
                                    new SyncSftpTask(sftp, null), 2);
                           }
                           fileTreeViewModel.sftp = new SftpService(treeSession);
                           // The tree is reloaded only when the session id changed or no root path
                           // is loaded yet. A reconnect on the same session keeps the current
                           // root.
                           if (!sameSession || ((CharSequence) fileTreeViewModel.rootPath.h()).length() == 0) {
                              m3.v_2.j(androidx.lifecycle.T_2.h(fileTreeViewModel), null, null,
                                    new LoadPathTask(fileTreeViewModel, null), 3);
                           }
                        }
                     }
                  }

                  String activeSessionId = (String) ((p3.I_2) activity.getSessionViewModel().activeSessionId.b).h();
                  if (activeSessionId != null) {
                     EditorPanelView editorPanel = activity.editorPanel;
                     if (editorPanel == null) {
                        e3.g_2.g("editorPanel");
                        throw null;
                     }
                     editorPanel.onSessionChanged(activeSessionId);
                  }

                  // Same for the editor's SFTP client
                  EditorViewModel editorViewModel = activity.getEditorViewModel();
                  SshConnection editorConnection = editorViewModel.connection;
                  ClientSession editorSession = editorConnection.getSession();
                  if (editorSession != null) {
                     String editorSessionId = (String) ((p3.I_2) editorConnection.activeSessionId.b).h();
                     if (editorSessionId != null) {
                        if (!editorSessionId.equals(editorViewModel.sessionId)) {
                           editorViewModel.switchSession(editorSessionId);
                        }
                        // The editor rebinds its SftpService by the same identity rule as the file
                        // tree, but it never reloads a path.
                        long identity = System.identityHashCode(editorSession);
                        SftpService sftp = editorViewModel.sftp;
                        if (sftp == null || identity != editorViewModel.sessionIdentity) {
                           editorViewModel.sessionIdentity = identity;
                           if (sftp != null) {
                              m3.v_2.j(androidx.lifecycle.T_2.h(editorViewModel), m3.B_2.b, null,
                                    new SyncEditorTask(sftp, null), 2);
                           }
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
            // A null profile leaves the title as it was.
            if (profile != null) {
               TextView textTitle = activity.textTitle;
               if (textTitle == null) {
                  e3.g_2.g("textTitle");
                  throw null;
               }
               textTitle.setText(profile.username + "@" + profile.host);
            }
            return unit;
         }
         case 14 -> {
            String message = (String) value;
            if (message != null) {
               View rootView = activity.rootView;
               if (rootView == null) {
                  e3.g_2.g("rootView");
                  throw null;
               }
               a1.i snackbar = a1.i.f(rootView, message, 0);
               // Retry runs WorkspaceActivityCallback with branch 9.
               WorkspaceActivityCallback retryAction = new WorkspaceActivityCallback(activity, 9);
               Button actionView = ((SnackbarContentLayout) snackbar.i_2.getChildAt(0)).getActionView();
               if (!TextUtils.isEmpty("Retry")) {
                  snackbar.B = true;
                  actionView.setVisibility(0);
                  actionView.setText("Retry");
                  actionView.setOnClickListener(new ActionClickListener(snackbar, 5, retryAction));
               } else {
                  actionView.setVisibility(8);
                  actionView.setOnClickListener(null);
                  snackbar.B = false;
               }
               snackbar.g();
            }
            return unit;
         }
         case 15 -> {
            List nodes = (List) value;
            FileTreePanelView fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               e3.g_2.g("fileTreePanel");
               throw null;
            }
            e3.g_2.e(nodes, "nodes");
            fileTreePanel.adapter.setNodes(nodes);
            return unit;
         }
         case 16 -> {
            String path = (String) value;
            FileTreePanelView fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               e3.g_2.g("fileTreePanel");
               throw null;
            }
            fileTreePanel.setCurrentPath(path);
            return unit;
         }
         case 17 -> {
            boolean loading = (Boolean) value;
            FileTreePanelView fileTreePanel = activity.fileTreePanel;
            if (fileTreePanel == null) {
               e3.g_2.g("fileTreePanel");
               throw null;
            }
            ((ProgressBar) fileTreePanel.binding.progressBar).setVisibility(loading ? 0 : gone);
            return unit;
         }
         case 18 -> {
            List items = (List) value;
            Listener treeListener = activity.treeListener;
            if (treeListener != null) {
               treeListener.update(items);
            }
            return unit;
         }
         // Branch 18 and every other branch value outside 0–17 end here and behave the same.
         // Nothing happens while treeListener is null.
         default -> {
            List items = (List) value;
            Listener treeListener = activity.treeListener;
            if (treeListener != null) {
               treeListener.update(items);
            }
            return unit;
         }
      }
   }
}
