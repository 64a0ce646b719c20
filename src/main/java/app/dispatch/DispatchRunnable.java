package app.dispatch;




import app.model.ProfileResult;




import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;


import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.WorkspaceActivity;

import kotlin.jvm.internal.Intrinsics;


import io.github.rosemoe.sora.widget.CodeEditor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import org.apache.sshd.agent.unix.AgentForwardedChannel;
import org.apache.sshd.agent.unix.AgentServer;
import org.apache.sshd.agent.unix.AgentServerProxy;
import org.apache.sshd.agent.unix.ChannelAgentForwarding;
import org.apache.sshd.client.session.ClientConnectionService;
import org.apache.sshd.common.channel.AbstractChannel;

import kotlinx.coroutines.flow.MutableStateFlow;

import terminal.TerminalSizeListener;

/**
 * Runs one of many unrelated actions, chosen by kind. The target must be the type that the chosen
 * case casts to, or run throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;

        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                Activity activity = (Activity) target;
                // A finishing activity is left alone rather than recreated.
                if (activity.isFinishing()) {
                    return;
                }
                int sdk = Build.VERSION.SDK_INT;
                // From SDK 28 a plain recreate is used. The reflective route below is tried only
                // on older releases.
                if (sdk >= 28) {
                    activity.recreate();
                    return;
                }
                activity.recreate();
                return;
            }
            case 12: {
                View view = (View) target;
                view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 13: {
                MutableStateFlow state = ((ProfileResult) target).outputActive;
                state.setValue(Boolean.FALSE);
                return;
            }
            case 18: {
                WorkspaceActivity activity = (WorkspaceActivity) target;
                activity.resizeLocked = false;
                TerminalView terminal = activity.terminalView;
                if (terminal == null) {
                    // NullChecks.g is expected to throw. The throw null after it runs only if it
                    // returns.
                    Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                    throw null;
                }

                int columns = terminal.getColumns();
                // n0 is read and null-checked a second time rather than reusing terminal.
                TerminalView terminalAgain = activity.terminalView;
                if (terminalAgain != null) {
                    int rows = terminalAgain.getRows();
                    // A zero or negative column or row count is never sent to the listener.
                    if (columns <= 0 || rows <= 0) {
                        return;
                    }

                    TerminalSizeListener listener = (TerminalSizeListener) activity.getTerminalSession().activeShell.getValue();
                    // With no listener, the size is dropped without error.
                    if (listener != null) {
                        listener.resize(columns, rows);
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("terminalView");
                throw null;
            }
            case 20: {
                ((Activity) target).invalidateOptionsMenu();
                return;
            }
            case 25: {
                ((TextInputLayout) target).getEditText().requestLayout();
                return;
            }
        }
    }
}
