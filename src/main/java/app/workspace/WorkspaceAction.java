/*
 * Maps an integer id to one no-argument operation on a WorkspaceActivity. The operations show the
 * menu, send Escape, Backspace or Enter to the editor or terminal, paste, refresh sessions, show
 * the connections list, open or close the side panel and editor split, and start or stop speech
 * recognition. All state lives on the activity. Panel branches change its flags first and then
 * call applyPanelLayout, and they skip the layout when a flag already has the wanted value. The
 * connections branch wires its list with further instances of this class and of WorkspaceCallback
 * that call back into the same activity. The voice branches share the activity's speechRecognizer
 * and voiceDialog fields.
 */
package app.workspace;

import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwnerKt;

import com.sytator.R;
import com.sytator.ui.connection.ConnectionActivity;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.SessionTabBar;
import com.sytator.ui.workspace.WorkspaceActivity;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.terminal.VoiceInputDialog;
import app.terminal.SpecialKey;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Parameterless workspace actions, selected by {@code actionId}.
 */
public final class WorkspaceAction implements Function0 {
    /**
     * Chooses the branch that invoke runs. Ids 0 to 18 each have their own case, and any other id
     * takes the default branch.
     */
    public final int actionId;
    /**
     * Activity whose views, flags and methods every branch reads or changes.
     */
    public final WorkspaceActivity activity;

    public WorkspaceAction(WorkspaceActivity activity, int actionId) {
        super();
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        WorkspaceActivity activity = this.activity;
        switch (actionId) {
            case 0: {
                // Ids 0 and 5 both just show the menu.
                activity.showMenu();
                return unit;
            }

            case 1: {
                // Escape, Backspace and Enter follow focus. The editor gets the KeyEvent codes for
                // Escape, Delete and Enter. Otherwise the terminal gets the matching SpecialKey.
                if (activity.isEditorFocused()) {
                    EditorPanelView editorPanel = activity.editorPanel;
                    if (editorPanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                        // Never reached, because throwUninitializedPropertyAccessException always
                        // throws; the statement only ends the branch for flow analysis.
                        throw null;
                    }
                    editorPanel.sendKeyPress(KeyEvent.KEYCODE_ESCAPE);
                } else {
                    TerminalView terminal = activity.terminalView;
                    if (terminal == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    terminal.sendKey(SpecialKey.ESCAPE);
                }
                return unit;
            }

            case 2: {
                // Same focus routing as id 1: the editor gets KEYCODE_DEL, and the terminal gets
                // BACKSPACE.
                if (activity.isEditorFocused()) {
                    EditorPanelView editorPanel = activity.editorPanel;
                    if (editorPanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                        throw null;
                    }
                    editorPanel.sendKeyPress(KeyEvent.KEYCODE_DEL);
                } else {
                    TerminalView terminal = activity.terminalView;
                    if (terminal == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    terminal.sendKey(SpecialKey.BACKSPACE);
                }
                return unit;
            }

            case 3: {
                // Same focus routing again, with KEYCODE_ENTER for the editor and ENTER for the
                // terminal.
                if (activity.isEditorFocused()) {
                    EditorPanelView editorPanel = activity.editorPanel;
                    if (editorPanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                        throw null;
                    }
                    editorPanel.sendKeyPress(KeyEvent.KEYCODE_ENTER);
                } else {
                    TerminalView terminal = activity.terminalView;
                    if (terminal == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    terminal.sendKey(SpecialKey.ENTER);
                }
                return unit;
            }

            case 4: {
                // Paste always goes to the terminal, whichever panel has focus.
                TerminalView terminal = activity.terminalView;
                if (terminal == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                terminal.paste();
                return unit;
            }

            case 5: {
                activity.showMenu();
                return unit;
            }

            case 6: {
                // Ids 6, 10 and the default branch all do nothing but refresh sessions.
                activity.refreshSessions();
                return unit;
            }

            case 7: {
                // Show the connections list in place of the terminal and editor panels
                if (!activity.connectionsShown) {
                    // The flag is set before any view work, so a second call while the list is
                    // already shown does nothing.
                    activity.connectionsShown = true;
                    SessionTabBar sessionTabBar = activity.sessionTabBar;
                    if (sessionTabBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sessionTabBar");
                        throw null;
                    }
                    // The tab bar marks its connections tab active and is then given the current
                    // session list and active id from the session view model. Either value may be
                    // whatever the view model holds at that moment.
                    sessionTabBar.setConnectionsTabActive(true);
                    SessionTabBar tabBar = activity.sessionTabBar;
                    if (tabBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sessionTabBar");
                        throw null;
                    }
                    tabBar.setSessions(activity.getSessionViewModel().sessions.getValue(), activity.getSessionViewModel().activeSessionId.getValue());
                    // The list view is built and attached only on the first show and is then kept
                    // on the activity. Later calls only make it visible again.
                    if (activity.connectionListView == null) {
                        ConnectionListView connectionListView = new ConnectionListView(activity);
                        // The connect and edit handlers receive a profile id and are
                        // WorkspaceCallback ids 13 and 14. Add-new uses this class's id 9, which
                        // opens the connection form.
                        connectionListView.setOnConnect(new WorkspaceCallback(activity, 13));
                        connectionListView.setOnAddNew(new WorkspaceAction(activity, 9));
                        connectionListView.setOnEdit(new WorkspaceCallback(activity, 14));
                        activity.connectionListView = connectionListView;
                        // The same list object is also stored as the activity's
                        // profileListListener.
                        activity.profileListListener = connectionListView;
                        View container = activity.sessionTabBar;
                        if (container == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sessionTabBar");
                            throw null;
                        }
                        ViewParent parent = container.getParent();
                        // If the tab bar has no ViewGroup parent, the list is never attached, yet
                        // it is still stored and made visible below.
                        ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                        if (parentGroup != null) {
                            SessionTabBar anchor = activity.sessionTabBar;
                            if (anchor == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sessionTabBar");
                                throw null;
                            }
                            // Inserted directly after the tab bar with width MATCH_PARENT (-1),
                            // height 0 and weight 1.0, so in a vertical LinearLayout parent it
                            // takes the remaining height.
                            parentGroup.addView(activity.connectionListView, parentGroup.indexOfChild(anchor) + 1, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                        }
                    }
                    View listView = activity.connectionListView;
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    // The earlier connectionsJob is cancelled before the field is
                    // replaced. The field therefore only ever holds the job started here.
                    Job job = activity.connectionsJob;
                    if (job != null) {
                        job.cancel(null);
                    }
                    // The job runs in the activity's lifecycle scope, so it also ends when that
                    // scope is cancelled.
                    activity.connectionsJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, (scope, cont) -> ConnectionsTabCoroutineKt.ConnectionsTabCoroutine(activity, cont));
                    // The compact layout hides its own toolbar, while the wide
                    // layout hides the terminal's parent container and the split handle instead.
                    // The keyboard toolbar is hidden in both.
                    if (activity.compactLayout) {
                        View compactToolbar = activity.findViewById(R.id.compact_toolbar);
                        if (compactToolbar != null) {
                            compactToolbar.setVisibility(View.GONE);
                        }
                        View keyboardToolbar = activity.keyboardToolbar;
                        if (keyboardToolbar == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("keyboardToolbar");
                            throw null;
                        }
                        keyboardToolbar.setVisibility(View.GONE);
                    } else {
                        View terminalView = activity.terminalView;
                        if (terminalView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                            throw null;
                        }
                        ViewParent terminalViewParent = terminalView.getParent();
                        // The terminal's parent is hidden only if it is a View; a non-View parent
                        // is left alone.
                        View terminalParent = terminalViewParent instanceof View ? (View) terminalViewParent : null;
                        if (terminalParent != null) {
                            terminalParent.setVisibility(View.GONE);
                        }
                        View handle = activity.splitHandle;
                        if (handle != null) {
                            handle.setVisibility(View.GONE);
                        }
                        View keyboardToolbar = activity.keyboardToolbar;
                        if (keyboardToolbar == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("keyboardToolbar");
                            throw null;
                        }
                        keyboardToolbar.setVisibility(View.GONE);
                    }
                    // The status bar, bottom panel and side panel are hidden in both layouts. Each
                    // may be absent, so a missing one is skipped rather than thrown on.
                    View statusBar = activity.findViewById(R.id.compact_status_bar);
                    if (statusBar != null) {
                        statusBar.setVisibility(View.GONE);
                    }
                    View bottomPanel = activity.bottomPanel;
                    if (bottomPanel != null) {
                        bottomPanel.setVisibility(View.GONE);
                    }
                    View sidePanel = activity.sidePanel;
                    if (sidePanel != null) {
                        sidePanel.setVisibility(View.GONE);
                    }
                }
                return unit;
            }

            case 8: {
                // Hides the editor split; when the split is already hidden, no layout pass runs.
                if (activity.editorSplitShown) {
                    activity.editorSplitShown = false;
                    activity.applyPanelLayout();
                }
                return unit;
            }

            case 9: {
                // Opens ConnectionActivity with open_form set to true. This is the same action the
                // list's add-new handler uses.
                activity.startActivity(new Intent(activity, ConnectionActivity.class).putExtra("open_form", true));
                return unit;
            }

            case 10: {
                activity.refreshSessions();
                return unit;
            }

            case 11: {
                if (activity.sidePanelShown) {
                    activity.sidePanelShown = false;
                    activity.applyPanelLayout();
                }
                return unit;
            }

            case 12: {
                // Releases the recognizer and drops the dialog. Id 13 requires voiceDialog to be
                // non-null, so a dialog must be set again before the next start.
                activity.releaseRecognizer();
                activity.voiceDialog = null;
                return unit;
            }

            case 13: {
                VoiceInputDialog voiceDialog = activity.voiceDialog;
                // checkNotNull throws NullPointerException if no dialog is set, before any
                // recognizer is created.
                Intrinsics.checkNotNull(voiceDialog);
                WorkspaceActivity workspaceActivity = activity;
                // A fresh buffer is made on every start and is shared only with this start's
                // listener, so text from an earlier session does not carry over.
                StringBuilder partialText = new StringBuilder();
                // Any earlier recognizer is released before the new one is created and stored, so
                // speechRecognizer refers only to the newest one.
                workspaceActivity.releaseRecognizer();
                SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                // The listener is handed the dialog, the activity and the buffer that it fills.
                recognizer.setRecognitionListener(new WorkspaceSpeechListener(0, voiceDialog, activity, partialText));
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
                // 600000 ms is ten minutes. The same value is used for the complete-silence,
                // possibly-complete-silence and minimum-length extras, so the recognizer is asked
                // not to stop on a short pause.
                long silenceMillis = 600000;
                intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", silenceMillis);
                intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", silenceMillis);
                intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", silenceMillis);
                recognizer.startListening(intent);
                // Stored so that id 14 can stop listening and id 12 can release it.
                activity.speechRecognizer = recognizer;
                return unit;
            }

            case 14: {
                VoiceInputDialog voiceDialog = activity.voiceDialog;
                if (voiceDialog != null) {
                    // Both the dialog and the recognizer are null-checked, so stopping when
                    // nothing is running does nothing.
                    voiceDialog.stop();
                }
                SpeechRecognizer speechRecognizer = activity.speechRecognizer;
                if (speechRecognizer != null) {
                    speechRecognizer.stopListening();
                }
                return unit;
            }

            case 15: {
                // Opens the editor split; when it is already open, no layout pass runs.
                if (!activity.editorSplitShown) {
                    activity.editorSplitShown = true;
                    activity.applyPanelLayout();
                }
                return unit;
            }

            case 16: {
                // Opens the side panel with the same guard against a redundant layout.
                if (!activity.sidePanelShown) {
                    activity.sidePanelShown = true;
                    activity.applyPanelLayout();
                }
                return unit;
            }

            case 17: {
                boolean sidePanelShown = activity.sidePanelShown;
                // Opens whichever of side panel and editor split is closed. When both are already
                // open nothing changes and no layout runs.
                if (!sidePanelShown && !activity.editorSplitShown) {
                    activity.sidePanelShown = true;
                    activity.editorSplitShown = true;
                    activity.applyPanelLayout();
                } else if (sidePanelShown && !activity.editorSplitShown) {
                    activity.editorSplitShown = true;
                    activity.applyPanelLayout();
                } else if (!sidePanelShown && activity.editorSplitShown) {
                    activity.sidePanelShown = true;
                    activity.applyPanelLayout();
                }
                return unit;
            }

            case 18: {
                // Closes both panels together with a single layout pass. When both are already
                // closed, nothing runs.
                if (activity.sidePanelShown || activity.editorSplitShown) {
                    activity.sidePanelShown = false;
                    activity.editorSplitShown = false;
                    activity.applyPanelLayout();
                }
                return unit;
            }

            default: {
                // Unknown ids refresh sessions, just like ids 6 and 10.
                activity.refreshSessions();
                return unit;
            }
        }
    }
}
