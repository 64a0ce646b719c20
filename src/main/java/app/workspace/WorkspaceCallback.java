/*
 * Maps an integer id to a one-argument handler on a WorkspaceActivity. Each branch casts the
 * argument to the type it expects: String, Float, Boolean, byte array or SpecialKey. A mismatched
 * argument therefore fails with ClassCastException. The branches route typed text and modifier
 * state to the terminal, turn drag deltas into clamped split ratios, open files, switch, close or
 * connect sessions, and place speech results in the editor or terminal. Ratios and panel flags are
 * written on the activity before applyPanelLayout applies them. Three branches hand a path to
 * DelayedFileAction on the UI thread, each with a different third argument.
 */
package app.workspace;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.sytator.R;
import com.sytator.ui.connection.ConnectionActivity;
import com.sytator.ui.editor.EditorPanelView;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.WorkspaceActivity;

import io.github.rosemoe.sora.widget.CodeEditor;

import app.editor2.SessionViewModel;
import app.terminal.SpecialKey;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.text.Content;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.math.MathUtils;
import kotlin.text.Charsets;
import kotlin.Unit;
import kotlin.collections.ArraysKt;

/**
 * Single-argument workspace callbacks, selected by {@code actionId}.
 */
public final class WorkspaceCallback implements Function1 {
    /**
     * Chooses the branch that invoke runs. Ids 0 to 16 each have a case, and any other id goes to
     * the default, which treats the argument as a path.
     */
    public final int actionId;
    public final WorkspaceActivity activity;

    public WorkspaceCallback(WorkspaceActivity activity, int actionId) {
        super();
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        WorkspaceActivity activity = this.activity;

        switch (actionId) {
            case 0: {
                String text = (String) argument;
                // A null text throws here, before the transcript view is touched.
                Intrinsics.checkNotNullParameter(text, "text");
                TextView textView = activity.transcriptView;
                // A missing transcript view is skipped. Otherwise the text replaces any earlier
                // transcript, and the view is made visible if it was not.
                if (textView != null) {
                    textView.setText(text);
                    if (textView.getVisibility() != View.VISIBLE) {
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                return unit;
            }

            case 1: {
                // dx is a horizontal drag delta in pixels, added to a pixel position below.
                // Nothing changes unless the side panel is shown.
                float dx = (Float) argument;
                if (activity.sidePanelShown) {
                    View sidePanelFrame = activity.findViewById(R.id.side_chat_frame);
                    if (sidePanelFrame != null) {
                        ViewParent parent = sidePanelFrame.getParent();
                        View parentView = parent instanceof View ? (View) parent : null;
                        if (parentView != null) {
                            View view = activity.sidePanelHandle;
                            // A missing handle counts as zero width.
                            int width = view != null ? view.getWidth() : 0;
                            // Parent width minus its left and right padding and the handle width.
                            // A zero or negative result skips the update, which also prevents
                            // dividing by zero.
                            float availableWidth = (parentView.getWidth() - parentView.getPaddingLeft() - parentView.getPaddingRight()) - width;
                            if (!(availableWidth <= 0.0f)) {
                                // The drag delta dx is added to the current split position in
                                // pixels, which is sidePanelRatio times availableWidth. 80dp and
                                // availableWidth minus 200dp are passed to clamp, and the result
                                // is divided back into a fraction. Example: width 1000 px, density
                                // 2, ratio 0.3 and dx 50 give a position of 350 with bounds 160 and
                                // 600.
                                activity.sidePanelRatio = MathUtils.clamp((dx + (activity.sidePanelRatio * availableWidth))
                                        , 80.0f * activity.getResources().getDisplayMetrics().density,
                                        
                                        availableWidth
                                                - (200.0f * activity.getResources().getDisplayMetrics().density)) / availableWidth;
                                // Example continued: 350 lies within 160 to 600, so sidePanelRatio
                                // becomes 0.35 before the layout pass.
                                activity.applyPanelLayout();
                            }
                        }
                    }
                }
                return unit;
            }

            case 2: {
                byte[] output = (byte[]) argument;
                Intrinsics.checkNotNullParameter(output, "data");

                // The bytes go to the session view model unchanged, without passing through the
                // terminal view.
                SessionViewModel terminal = activity.getSessionViewModel();
                terminal.send(output);
                return unit;
            }

            case 3: {
                SpecialKey key = (SpecialKey) argument;
                Intrinsics.checkNotNullParameter(key, "key");
                TerminalView terminalView = activity.terminalView;
                if (terminalView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                // Special keys go straight to the terminal view, whatever has focus.
                terminalView.sendKey(key);
                return unit;
            }

            case 4: {
                String ch = (String) argument;
                Intrinsics.checkNotNullParameter(ch, "ch");
                TerminalView terminalView = activity.terminalView;
                if (terminalView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }

                // A control byte is tried only while Ctrl is held and the text is a single
                // character. Longer text with Ctrl held falls through to the Alt and plain paths.
                boolean flag = terminalView.getCtrlDown() && ch.length() == 1;
                if (flag) {
                    // Ctrl + letter sends the matching control byte
                    int code = ch.charAt(0);
                    Byte controlCode = null;
                    // a to z (97 to 122) and A to Z (65 to 90) both map to 1 to 26. Example: 'c'
                    // is 99 − 96 = 3, and 'C' is 67 − 64 = 3.
                    if (97 <= code && code < 123) {
                        controlCode = (byte) (code - 96);
                    } else if (65 <= code && code < 91) {
                        controlCode = (byte) (code - 64);
                    }

                    // Any other single character typed with Ctrl held, such as a digit, is sent as
                    // plain text, and Alt is not checked.
                    if (controlCode != null) {
                        SessionViewModel viewModel = activity.getSessionViewModel();
                        viewModel.send(new byte[]{controlCode});
                    } else {
                        TerminalView terminalView2 = activity.terminalView;
                        if (terminalView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                            throw null;
                        }
                        terminalView2.sendText(ch);
                    }
                } else {
                    TerminalView terminalView2 = activity.terminalView;
                    if (terminalView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }

                    // Alt is only checked when the Ctrl path was not taken.
                    if (terminalView2.getAltDown()) {
                        // Alt prefixes the text with ESC
                        byte[] data = ch.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(data, "getBytes(...)");

                        SessionViewModel viewModel = activity.getSessionViewModel();
                        viewModel.send(ArraysKt.plus(new byte[]{27}, data));
                    } else {
                        TerminalView terminalView3 = activity.terminalView;
                        if (terminalView3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                            throw null;
                        }
                        terminalView3.sendText(ch);
                    }
                }
                return unit;
            }

            case 5: {
                boolean down = ((Boolean) argument).booleanValue();
                TerminalView terminalView = activity.terminalView;
                if (terminalView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                // Only the flag on the terminal view is set; case 4 reads it when the next text
                // arrives.
                terminalView.setCtrlDown(down);
                return unit;
            }

            case 6: {
                boolean down = ((Boolean) argument).booleanValue();
                TerminalView terminalView = activity.terminalView;
                if (terminalView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                // Sets the Alt flag that case 4 checks on its non-Ctrl path.
                terminalView.setAltDown(down);
                return unit;
            }

            case 7: {
                // dy is a vertical drag delta in pixels. Nothing changes unless the editor split
                // is shown.
                float dy = (Float) argument;
                if (activity.editorSplitShown) {
                    View editorTerminalFrame = activity.editorTerminalFrame;
                    if (editorTerminalFrame != null) {
                        ViewParent parent = editorTerminalFrame.getParent();
                        View parentView = parent instanceof View ? (View) parent : null;
                        if (parentView != null) {
                            View handle = activity.editorSplitHandle;
                            // A missing handle counts as zero height, and the parent's top and
                            // bottom padding are excluded as well.
                            int height = handle != null ? handle.getHeight() : 0;
                            float availableHeight = (parentView.getHeight() - parentView.getPaddingTop() - parentView.getPaddingBottom()) - height;
                            if (!(availableHeight <= 0.0f)) {
                                // This uses the same scheme as the side panel, but vertically and
                                // with 60dp bounds at both ends. Example: height 800 px, density
                                // 2, ratio 0.5 and dy -100 give a position of 300 with bounds 120
                                // and 680.
                                activity.editorSplitRatio = MathUtils.clamp((dy + (activity.editorSplitRatio * availableHeight))
                                        , 60.0f * activity.getResources().getDisplayMetrics().density,
                                        
                                        availableHeight
                                                - (60.0f * activity.getResources().getDisplayMetrics().density)) / availableHeight;
                                // Example continued: 300 lies within 120 to 680, so
                                // editorSplitRatio becomes 300 / 800 = 0.375.
                                activity.applyPanelLayout();
                            }
                        }
                    }
                }
                return unit;
            }

            case 8: {
                String path = (String) argument;
                Intrinsics.checkNotNullParameter(path, "path");
                // The path is wrapped in DelayedFileAction with 0. runOnUiThread runs it at once
                // when already on the UI thread and posts it otherwise.
                activity.runOnUiThread(new DelayedFileAction(activity, path, 0));
                return unit;
            }

            case 9: {
                String filePath = (String) argument;
                Intrinsics.checkNotNullParameter(filePath, "filePath");
                // The file is opened with null for both extra arguments.
                activity.getEditorViewModel().openFile(filePath, null, null);
                // In the compact layout the editor appears as the split, with a layout pass only
                // if the split was hidden. The wide layout calls showEditor instead.
                if (activity.compactLayout) {
                    if (!activity.editorSplitShown) {
                        activity.editorSplitShown = true;
                        activity.applyPanelLayout();
                    }
                } else {
                    activity.showEditor();
                }
                return unit;
            }

            case 10: {
                String sessionId = (String) argument;
                Intrinsics.checkNotNullParameter(sessionId, "sessionId");
                // The connections list is hidden first, and then the session is switched.
                activity.hideConnections();
                activity.switchSession(sessionId);
                return unit;
            }

            case 11: {
                String sessionId = (String) argument;
                Intrinsics.checkNotNullParameter(sessionId, "sessionId");
                // Closing is left entirely to the activity.
                activity.closeSession(sessionId);
                return unit;
            }

            case 12: {
                String sessionId = (String) argument;
                Intrinsics.checkNotNullParameter(sessionId, "sessionId");
                // If activeSessionId is null, equals returns false and sessions are refreshed.
                // Nothing happens when the id is already the active one.
                String active = activity.getSessionViewModel().activeSessionId.getValue();
                if (!sessionId.equals(active)) {
                    activity.refreshSessions();
                }
                return unit;
            }

            case 13: {
                String profileId = (String) argument;
                Intrinsics.checkNotNullParameter(profileId, "profileId");
                activity.hideConnections();
                TerminalView terminalView = activity.terminalView;
                if (terminalView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                // Columns are floored at 20 and rows at 5, so a small or zero terminal size still
                // connects. Example: 0 columns and 3 rows become 20 and 5.
                int termCols = terminalView.getColumns();
                if (termCols < 20) termCols = 20;

                TerminalView terminalView2 = activity.terminalView;
                if (terminalView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }
                int termRows = terminalView2.getRows();
                if (termRows < 5) termRows = 5;

                SessionViewModel terminal = activity.getSessionViewModel();
                // connect takes columns first, then the profile id, then rows.
                terminal.connect(termCols, profileId, termRows);
                return unit;
            }

            case 14: {
                String profileId = (String) argument;
                Intrinsics.checkNotNullParameter(profileId, "profileId");
                // Opens ConnectionActivity with the profile id under edit_profile_id.
                Intent intent = new Intent(activity, ConnectionActivity.class)
                        .putExtra("edit_profile_id", profileId);
                activity.startActivity(intent);
                return unit;
            }

            case 15: {
                String path = (String) argument;
                Intrinsics.checkNotNullParameter(path, "path");
                // Same as id 8, but DelayedFileAction gets 1.
                activity.runOnUiThread(new DelayedFileAction(activity, path, 1));
                return unit;
            }

            case 16: {
                String text = (String) argument;
                Intrinsics.checkNotNullParameter(text, "text");

                EditorPanelView editorPanel = activity.editorPanel;
                if (editorPanel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                    throw null;
                }

                // Recognized text goes into the focused editor, otherwise to the terminal
                boolean editorAccepted = false;
                // The editor takes the text only when it is both visible and
                // focused.
                if (editorPanel.getVisibility() == View.VISIBLE && editorPanel.editor.hasFocus()) {
                    EditorPanelView editorPanel2 = activity.editorPanel;
                    if (editorPanel2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editorPanel");
                        throw null;
                    }

                    // A newline is appended and the text is inserted at the cursor's left
                    // position, so each result ends its own line.
                    String textPayload = text + "\n";
                    Intrinsics.checkNotNullParameter(textPayload, "text");
                    CodeEditor editor = editorPanel2.editor;
                    Content editorText = editor.getText();
                    CharPosition start = editor.getCursor().left();
                    editorText.insert(start.line, start.column, textPayload);
                    editorAccepted = true;
                }

                if (!editorAccepted) {
                    TerminalView terminalView = activity.terminalView;
                    if (terminalView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                        throw null;
                    }
                    // The terminal gets a carriage return instead, the byte a terminal's Enter
                    // sends.
                    terminalView.sendText(text + "\r");
                }

                // The dialog reference is cleared on both paths.
                activity.voiceDialog = null;
                return unit;
            }

            default: {
                String path = (String) argument;
                Intrinsics.checkNotNullParameter(path, "path");
                // Same as ids 8 and 15, but DelayedFileAction gets 3.
                activity.runOnUiThread(new DelayedFileAction(activity, path, 3));
                return unit;
            }
        }
    }
}
