/*
 * Routes many unrelated callback interfaces through one class. The int kind, fixed at
 * construction, picks the behavior, and target is cast to whatever type that behavior needs.
 * onEvent uses kind to keep a tracked text range aligned with edits, refresh a dispatcher,
 * schedule host work after typing, steer a popup on touch, or forward the event. createInstance
 * only tells kind 13 from the rest, while the other methods ignore kind. A kind paired with a
 * target of the wrong type fails with ClassCastException on first use.
 */
package app.editor;

import android.content.Context;
import android.view.Menu;

import com.google.crypto.tink.shaded.protobuf.m_2;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;

import reflection.ConstructorUtils;
import app.dispatch.DispatchRunnable;
import host.ActionHost;
import model.EventResult;
import model.TextRange;
import popup.PopupController;
import menu.MenuItemAction;
import menu.MenuItemModel;
import selection.ActionSource;
import selection.SelectionContext;
import selection.Selection2;
import event.ContentChangeEvent;
import event.EditorEventListener;
import event.EventSink;
import event.PopupMenuEvent;
import event.TouchEvent;
import event.TypingEvent;
import session.SessionHandler;
import holder.ActivityHolder;
import factory.ConnectionHandler;
import factory.InstanceCreators;

import org.apache.sshd.client.auth.hostbased.HostKeyIdentityProvider;
import org.apache.sshd.common.channel.AbstractChannel;
import org.apache.sshd.common.session.SessionContext;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.sftp.server.SftpSubsystem;

public final class CallbackDispatcher implements EditorEventListener, EventSink, ActionSource, SessionHandler, HostKeyIdentityProvider,
        ExitCallback, AbstractChannel.PacketValidator, ConnectionHandler {

    /**
     * Selects the branch in onEvent and createInstance; 0 to 3 and 13 have their own cases, and
     * any other value takes the default branch.
     */
    public final int    kind;
    /**
     * Its type depends on kind and on which method is called, for example LayoutState for kind 0,
     * a Constructor for kind 13 and a Class for the createInstance default.
     */
    public final Object target;

    public CallbackDispatcher(final int kind, final Object target) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public void onEvent(final m_2 event, final EventResult result) {
        switch (this.kind) {

            case 0: {
                final ContentChangeEvent changeEvent = (ContentChangeEvent) event;
                final LayoutState        layoutState = (LayoutState) this.target;
                // Calling getClass() only makes a null target throw NullPointerException here,
                // before the range is read.
                layoutState.getClass();

                final int       changeType = changeEvent.action;
                final TextRange ownRange   = layoutState.range;
                final boolean   case1      = changeType == 2;
                final boolean   case2      = changeType == 3;

                // Insertion: extend or shift the tracked range
                if (case1) {
                    final int start  = changeEvent.start.index;
                    final int delta  = changeEvent.end.index - start;
                    final int rStart = ownRange.start;

                    // Text inserted at or inside the range grows it, so an insertion exactly at
                    // the range start is absorbed. With 3 characters inserted at 5, range 3..10
                    // becomes 3..13, and inserting at 3 also gives 3..13 rather than a shift.
                    if (rStart <= start && ownRange.end >= start) {
                        ownRange.end += delta;
                    }

                    // An insertion wholly before the range shifts both ends: with 3 characters
                    // inserted at 5, range 6..10 becomes 9..13.
                    if (rStart > start) {
                        ownRange.start = rStart + delta;
                        ownRange.end += delta;
                    }
                }

                // Deletion: remove the overlapping part and shift what follows
                if (case2) {
                    final int start = changeEvent.start.index;
                    final int end   = changeEvent.end.index;
                    final int delta = end - start;
                    final int overlapStart = Math.max(start, ownRange.start);
                    final int overlapEnd   = Math.min(end, ownRange.end);

                    // With no overlap, a range ending at or before the deleted span stays put. One
                    // starting at or after the span's end shifts left by the deleted length, so
                    // deleting 4..7 moves 10..15 to 7..12.
                    if (overlapEnd <= overlapStart) {
                        if (ownRange.start >= end) {
                            ownRange.start -= delta;
                            ownRange.end -= delta;
                        }
                    } else {
                        // With overlap, the range first loses the overlapping characters, then its
                        // start is pulled back to the deletion start if it began inside the span.
                        // Deleting 4..7 from range 5..10 drops 2 characters to give 5..8, then
                        // shifts by 1 to give 4..7.
                        ownRange.end -= overlapEnd - overlapStart;
                        if (ownRange.start > start) {
                            final int consumed = ownRange.start - start;
                            ownRange.start -= consumed;
                            ownRange.end -= consumed;
                        }
                    }
                }
                return;
            }

            case 1: {
                final ContentChangeEvent changeEvent = (ContentChangeEvent) event;
                final ActionDispatcher   dispatcher  = (ActionDispatcher) this.target;
                // The dispatcher is refreshed only while it has a current entry; the change event
                // itself is not read.
                if (dispatcher.current != null)
                    dispatcher.update();
                return;
            }

            case 2: {
                final TypingEvent typingEvent = (TypingEvent) event;
                final ActionHost  host        = (ActionHost) this.target;
                host.getClass();
                // Only typing without a selection schedules a DispatchRunnable built with 7 on the
                // host; with a selection nothing happens.
                if (!typingEvent.isSelected()) {
                    host.schedule(new DispatchRunnable(7, host));
                    return;
                }
                return;
            }

            case 3: {
                final TouchEvent touchEvent  = (TouchEvent) event;
                final PopupController controller = (PopupController) this.target;
                // A disabled controller marks the result intercepted and skips all popup handling.
                if (!controller.enabled) {
                    result.intercepted = true;
                    return;
                }
                final int action = touchEvent.action;
                // For touch actions 2 to 5 with flag 4 set, a drag over 80 along either axis
                // dismisses a showing popup and returns, skipping the flag-1 hide below. A move
                // from x 100 to 190 has width 90 and qualifies.
                if ((action == 2 || action == 3 || action == 4 || action == 5)
                        && controller.hasFlag(4)) {
                    final int width  = Math.abs(touchEvent.endX - touchEvent.startX);
                    final int height = Math.abs(touchEvent.endY - touchEvent.startY);
                    if (width > 80 || height > 80) {
                        if (controller.popupWindow.isShowing()) {
                            controller.dismiss();
                            return;
                        }
                    }
                }
                // Reached for small drags, other actions, or a popup that is not showing; flag 1
                // then hides the popup with false.
                if (controller.hasFlag(1))
                    controller.hide(false);
                return;
            }

            default: {
                ((EventSink) this.target).handle(event);
                return;
            }
        }
    }

    @Override
    public void onResults(final Object[] selections, final int count) {
        final SelectionContext context = (SelectionContext) this.target;
        final CodeEditor       editor  = context.editor;
        if (editor == null)
            return;
        final ArrayList<Selection2> list = new ArrayList<Selection2>();
        for (final Object s : selections)
            list.add((Selection2) s);
        // Selections are put in Selection2's natural order before the editor receives them wrapped
        // in a SelectionRunnable. An element that is not a Selection2 fails the cast above.
        Collections.sort(list);
        editor.a0(new SelectionRunnable(context, editor, list));
    }

    @Override
    public void handle(final m_2 event) {
        final PopupMenuEvent popupEvent = (PopupMenuEvent) event;
        final ActivityHolder holder     = (ActivityHolder) this.target;
        holder.getClass();

        final Menu menu     = popupEvent.menu;
        // The holder's editor is cast to CodeEditor to get the Context each MenuItemModel is built
        // with.
        final Context context = ((CodeEditor) holder.editor).getContext();

        final ArrayList<MenuItemModel> items = new ArrayList<MenuItemModel>();

        // Each MenuItemAction, built with index 0, 1 or 2, fills in one fresh model, and the three
        // models go to the menu in that order.
        final MenuItemAction firstAction = new MenuItemAction(holder, 0);
        final MenuItemModel  firstItem   = new MenuItemModel(context);
        firstAction.invoke(firstItem);
        items.add(firstItem);

        final MenuItemAction secondAction = new MenuItemAction(holder, 1);
        final MenuItemModel  secondItem   = new MenuItemModel(context);
        secondAction.invoke(secondItem);
        items.add(secondItem);

        final MenuItemAction thirdAction = new MenuItemAction(holder, 2);
        final MenuItemModel  thirdItem   = new MenuItemModel(context);
        thirdAction.invoke(thirdItem);
        items.add(thirdItem);

        for (final MenuItemModel item : items) {
            item.getClass();
            // Every entry uses group, id and order 0, and takes its title, enabled state and click
            // listener from the model.
            menu.add(0, 0, 0, item.title).setEnabled(item.enabled).setOnMenuItemClickListener(item.clickListener);
        }
    }

    @Override
    public Object createInstance() {
        final Object target = this.target;
        switch (this.kind) {
            case 13: {
                final Constructor<?> constructor = (Constructor<?>) target;
                try {
                    return constructor.newInstance((Object[]) null);
                } catch (final InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ConstructorUtils.describe(constructor) + "' with no args", e);
                } catch (final InvocationTargetException e) {
                    // The wrapper's cause is the constructor's own exception, unwrapped from the
                    // reflection wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ConstructorUtils.describe(constructor) + "' with no args", e.getCause());
                } catch (final IllegalAccessException e) {
                    throw new RuntimeException(
                            "Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                            e);
                }
            }
            default: {
                // In the default case target is a Class allocated through
                // InstanceCreators.DEFAULT, and any exception is wrapped with the class named in
                // the message.
                final Class<?> cls = (Class<?>) target;
                try {
                    return InstanceCreators.DEFAULT.allocate(cls);
                } catch (final Exception e2) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e2);
                }
            }
        }
    }

    @Override
    public boolean isValid(final long a, final long b, final boolean c) {
        // Passes the SftpSubsystem target and the three arguments unchanged to the static helper.
        return SftpSubsystem.O((SftpSubsystem) this.target, a, b, c);
    }

    @Override
    public Iterable loadHostKeys(final SessionContext context) {
        final Iterable source = (Iterable) this.target;
        return HostKeyIdentityProvider.a(source, context);
    }

    @Override
    public void onExit(final int code, final String msg, final boolean flag) {
        // Passes the exit code, message and flag together with the ChannelSession target to its
        // static helper.
        ChannelSession.T((ChannelSession) this.target, code, msg, flag);
    }
}
