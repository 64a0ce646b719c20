/*
 * Packs many unrelated deferred actions into one Runnable type, chosen by the kind given at
 * construction and applied to the captured target. Most branches cast target to the expected type
 * and make a single call, so a kind paired with the wrong target throws ClassCastException. A few
 * branches carry real logic: recreating an activity through reflection, finishing a font load and
 * reporting it to a callback, settling a side sheet, and dispatching lifecycle pause and stop.
 */
package app.dispatch;

import E0.h_2;

import G1.LayoutState;

import I2.j;
import I2.k_2;
import I2.u_2;
import I2.x_2;
import I2.z_2;

import L1.ProfileResult;

import M.i;

import W.s_2;

import a0.S_2;
import a0.b0_2;
import a0.w_2;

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

import androidx.lifecycle.G_2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.sytator.ui.terminal.TerminalView;
import com.sytator.ui.workspace.WorkspaceActivity;

import e3.NullChecks;

import i0.m_2;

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

import p3.StateFlowHolder;
import p3.q_2;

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
            case 0: {
                AgentForwardedChannel.W((AgentForwardedChannel) target);
                return;
            }
            case 1: {
                AgentServer.I((AgentServer) target);
                return;
            }
            case 2: {
                AgentServerProxy.I((AgentServerProxy) target);
                return;
            }
            case 3: {
                ChannelAgentForwarding.U((ChannelAgentForwarding) target);
                return;
            }
            // Finishing activities are left alone, and from SDK 28 on a plain recreate is used.
            case 4: {
                Activity activity = (Activity) target;
                if (activity.isFinishing()) {
                    return;
                }
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 28) {
                    activity.recreate();
                    return;
                }
                // On SDK 26 and 27 the reflective path needs the Method in E.c_2.f. For example,
                // on SDK 27 with f null the condition below is false and the code drops straight
                // to a plain recreate.
                boolean needsRelaunch = sdk == 26 || sdk == 27;
                Method relaunchMethod = E.c_2.f;
                if ((!needsRelaunch || relaunchMethod != null) && (E.c_2.e != null || E.c_2.d != null)) {
                    try {
                        // If either value read through E.c_2.c or E.c_2.b is null, the method
                        // skips the callback setup and falls through to the plain recreate below.
                        Object token = E.c_2.c.get(activity);
                        if (token != null) {
                            Object activityThread = E.c_2.b.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                // The callbacks are registered before the restart and the posted
                                // cleanup runs in finally, so the second E.a_2 is queued even if
                                // the relaunch throws.
                                final E.b_2 callbacks = new E.b_2(activity);
                                application.registerActivityLifecycleCallbacks(callbacks);

                                Handler handler = E.c_2.g;
                                handler.post(new E.a_2(callbacks, 0, token));

                                try {
                                    if (needsRelaunch) {
                                        Integer zero = 0;
                                        Boolean no = Boolean.FALSE;
                                        // The relaunch is invoked reflectively with nine arguments
                                        // in this fixed order, so the Method in E.c_2.f must
                                        // accept exactly this list.
                                        relaunchMethod.invoke(activityThread, token, null, null, zero, no, null, null, no, no);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new E.a_2(application, callbacks, 1, false));
                                }
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                        // any reflective failure falls back to a plain recreate
                    }
                }
                activity.recreate();
                return;
            }
            case 5: {
                ((z_2) target).b();
                return;
            }
            case 6: {
                ((CodeEditor) target).c0();
                return;
            }
            case 7: {
                CodeEditor editor = (CodeEditor) ((WeakReference) ((C.ActionHost) target).b).get();
                return;
            }
            case 8: {
                ((CarouselLayoutManager) target).l0();
                return;
            }
            // Clears the owner's H flag and hides the progress bar held in B.c.
            case 9: {
                k_2 owner = ((j) target).m;
                owner.H = false;
                ((ProgressBar) owner.B.c).setVisibility(View.GONE);
                return;
            }
            case 10: {
                u_2 popup = (u_2) target;
                C2.CursorPosition position = popup.y;
                CodeEditor editor = popup.e;
                // While the popup is showing, A suppresses the refresh; when it is hidden, any
                // non-null position triggers getDiagnostics and g().
                if (popup.b.isShowing()) {
                    if (!popup.A && position != null) {
                        editor.getDiagnostics();
                        popup.g();
                    }
                    return;
                }
                if (position != null) {
                    editor.getDiagnostics();
                    popup.g();
                }
                return;
            }
            case 11: {
                ((x_2) target).f();
                return;
            }
            case 12: {
                View view = (View) target;
                view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 13: {
                q_2 state = ((ProfileResult) target).g;
                ((StateFlowHolder) state).i(Boolean.FALSE);
                return;
            }
            case 14: {
                s_2 loader = (s_2) target;
                boolean cancelled;
                // A null h, read under loader.d, means no one is waiting, so the load is skipped
                // entirely.
                synchronized (loader.d) {
                    cancelled = loader.h == null;
                }
                if (cancelled) return;
                try {
                    i fontInfo = loader.c();
                    int result = fontInfo.e;
                    if (result == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Only result 0 builds the typeface. Every other code, as well as any failure
                    // while building, ends in the catch, which hands the error to a0.
                    if (result == 0) {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        LayoutState metadata;
                        try {
                            Y0.e fontProvider = loader.c;
                            Context context = loader.a;
                            fontProvider.getClass();
                            i[] fonts = {fontInfo};
                            g0.u_2.a("TypefaceCompat.createFromFontInfo");
                            Typeface typeface;
                            try {
                                typeface = H.f_2.a.o(context, fonts, 0);
                            } finally {
                                Trace.endSection();
                            }
                            MappedByteBuffer buffer = org.slf4j.helpers.f_2.q0(loader.a, fontInfo.a);
                            // A missing mapped buffer or typeface is turned into an exception so
                            // that it too reaches the error callback.
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                metadata = new LayoutState(typeface, a.a_2.L(buffer));
                            } finally {
                                Trace.endSection();
                            }
                        } finally {
                            Trace.endSection();
                        }
                        // h is read again under the lock, because it may have been cleared while
                        // the font was being built; in that case the metadata is dropped.
                        synchronized (loader.d) {
                            n4.ReflectionAccessor callback = loader.h;
                            if (callback != null) {
                                callback.b0(metadata);
                            }
                        }
                        // b() is called once on the success path and once in the catch. A throw
                        // from b0 also lands in the catch, so a0 and b() still run.
                        loader.b();
                        return;
                    }
                    throw new RuntimeException("fetchFonts result is not OK. (" + result + ")");
                } catch (Throwable error) {
                    synchronized (loader.d) {
                        n4.ReflectionAccessor callback = loader.h;
                        if (callback != null) {
                            callback.a0(error);
                        }
                    }
                    loader.b();
                    return;
                }
            }
            case 15: {
                // Clears the pending flag first. While the drag helper reports f() as true,
                // tracker.a is called again with the same b; otherwise s is applied only when the
                // behavior's h equals 2.
                h_2 tracker = (h_2) target;
                tracker.c = false;
                SideSheetBehavior behavior = (SideSheetBehavior) tracker.e;
                U.e dragHelper = behavior.i_2;
                if (dragHelper != null && dragHelper.f()) {
                    tracker.a(tracker.b);
                    return;
                }
                if (behavior.h == 2) {
                    behavior.s(tracker.b);
                }
                return;
            }
            case 16: {
                w_2 fragment = (w_2) target;
                b0_2 manager = fragment.W;
                Bundle savedState = fragment.g;
                // The saved bundle is passed to the manager and then cleared, so the same state is
                // never handed over twice.
                manager.h.d(savedState);
                fragment.g = null;
                return;
            }
            case 17: {
                S_2 container = (S_2) target;
                for (m_2 entry : (ArrayList<m_2>) container.n) {
                    entry.getClass();
                }
                return;
            }
            // Clears X, then needs a non-null terminal view. A missing view goes through
            // NullChecks.g and then throw null, which raises a NullPointerException.
            case 18: {
                WorkspaceActivity activity = (WorkspaceActivity) target;
                activity.X = false;
                TerminalView terminal = activity.n0;
                if (terminal == null) {
                    NullChecks.g("terminalView");
                    throw null;
                }

                int columns = terminal.a();
                TerminalView terminalAgain = activity.n0;
                if (terminalAgain != null) {
                    int rows = terminalAgain.b();
                    // A size with a zero or negative side is never sent. For example, 80 columns
                    // by 0 rows returns here and the listener is not called.
                    if (columns <= 0 || rows <= 0) {
                        return;
                    }

                    S1.TerminalSizeListener listener = (S1.TerminalSizeListener) activity.G().k.h();
                    if (listener != null) {
                        listener.a(columns, rows);
                        return;
                    }
                    return;
                }
                NullChecks.g("terminalView");
                throw null;
            }
            case 19: {
                G_2 owner = (G_2) target;

                NullChecks.e(owner, "this$0");
                // With no resumed count, ON_PAUSE is dispatched and f is set. ON_STOP follows only
                // when b is also 0, so e=0 and b=0 dispatch both, in that order.
                int resumedCount = owner.e;
                androidx.lifecycle.w_2 registry = owner.k;
                if (resumedCount == 0) {
                    owner.f = true;
                    registry.d(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (owner.b == 0 && owner.f) {
                    registry.d(androidx.lifecycle.m_2.ON_STOP);
                    owner.g = true;
                    return;
                }
                return;
            }

            case 20: {
                ((h.h_2) target).invalidateOptionsMenu();
                return;
            }
            case 21: {
                b.h_2 holder = (b.h_2) target;
                // The stored runnable is cleared only after it returns, so if it throws, e is left
                // set.
                Runnable pending = holder.e;
                if (pending != null) {
                    pending.run();
                    holder.e = null;
                }
                return;
            }
            case 22: {
                b.j.b((b.j) target);
                return;
            }
            case 23: {
                ((c1.ReadLoop) target).t(true);
                return;
            }
            case 24: {
                c1.SessionController controller = (c1.SessionController) target;
                // t is called before m is assigned, so t runs while m still holds the previous
                // popup state.
                boolean popupShowing = controller.h.isPopupShowing();
                controller.t(popupShowing);
                controller.m = popupShowing;
                return;
            }
            case 25: {
                ((TextInputLayout) target).g.requestLayout();
                return;
            }
            case 26: {
                ((com.google.android.material.timepicker.e) target).m();
                return;
            }
            case 27: {
                org.apache.sshd.agent.local.ChannelAgentForwarding.T((org.apache.sshd.agent.local.ChannelAgentForwarding) target);
                return;
            }
            case 28: {
                ((ClientConnectionService) target).sendHeartBeat();
                return;
            }
            // Every kind outside 0 to 28, including negative values, reaches this branch.
            default: {
                AbstractChannel.Q((AbstractChannel) target);
                return;
            }
        }
    }
}
