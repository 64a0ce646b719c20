/*
 * Reuses one class and four untyped fields for several unrelated roles: the constructor decides
 * what callback, context, state and cache hold, and each method casts them back. As an action-mode
 * adapter (type 5) it keeps the platform callback, a context, a list of mode wrappers and a map of
 * menu wrappers. As a snackbar manager (type 4, the getInstance object), callback is a lock,
 * context a main-looper Handler, state the shown record and cache the queued one. It also checks
 * HMAC key parameters, resolves match locations from a MatchIndex (type 3) and looks up
 * definitions by key. Each method assumes the field contents of its own role.
 */
package app.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;

import actionmode.CompatActionMode;
import actionmode.ModeWrapper;

import collections.ArrayBackedMap;

import functions.KeyedFunction;

import mac.HmacKey;
import mac.OutputVariant;

import matching.Candidate;
import matching.EntryFilter;
import matching.EntryLoader;
import matching.Location;
import matching.MatchIndex;

import menu.MenuItemWrapper;
import menu.MenuWrapper;
import menu.MicLongPressRunnable;

import sinks.Definition;

import snackbar.BottomBar;
import snackbar.ManagerCallback;
import snackbar.SnackRecord;
import snackbar.TimeoutCallback;

import suppliers.FieldSupplier;

import support.CompatMenuItem;

import util.LayoutState;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class MenuActionHelper {

    /**
     * Set by each constructor: 5 for action mode, 3 for match index, 4 for snackbar manager, or
     * chosen by the caller. Only toString reads it, and it describes the object through
     * LayoutState when the value is 0.
     */
    public final int type;
    public static MenuActionHelper instance;
    public Object callback;
    public Object context;
    public Object state;
    public Object cache;

    public MenuActionHelper(int n) {
        this.type = n;
    }
    public MenuActionHelper(Context context, ActionMode.Callback callback) {
        this.type = 5;
        this.context = context;
        this.callback = callback;
        this.state = new ArrayList();
        this.cache = new ArrayBackedMap(0);
    }
    /**
     * This is the HMAC parameter role. build reads callback as the key size, context as the tag
     * size, state as the hash type and cache as the output variant.
     */
    public MenuActionHelper(  Object callback,   Object context,   Object state,   Object cache, int type) {
       this.type = type;
       this.callback = callback;
       this.context = context;
       this.state = state;
       this.cache = cache;
    }

    public MenuActionHelper(MatchIndex index) {
        this.type = 3;
        this.callback = new HashMap();
        this.context = new HashMap();
        this.state = new HashMap();
        this.cache = index;
    }

    public MenuActionHelper() {
        this.type = 4;
       this.callback = new Object();
       // Timeout messages run on the main looper and go to a TimeoutCallback that holds this
       // instance.
       this.context = new Handler(Looper.getMainLooper(), new TimeoutCallback(this));
    }

    /**
     * Creates the type-4 snackbar manager on the first call and returns that same object on later
     * calls.
     */
    public static MenuActionHelper getInstance() {
      if (instance == null) {
         instance = new MenuActionHelper();
      }

      return instance;
   }

    /**
     * The checks run in order: key size, tag size, hash type, then variant must be set, and each
     * missing one throws its own message. The key size must be at least 16 bytes and the tag size
     * at least 10. The tag size may not exceed the hash's digest length: 20 for SHA1, 28 for
     * SHA224, 32 for SHA256, 48 for SHA384, 64 for SHA512. E.g. SHA256 with tag 33 throws and with
     * tag 32 passes. Any other hash type throws. HmacKey receives the variant before the hash
     * type.
     */
    public HmacKey build() throws GeneralSecurityException {
        if (!((Integer) callback == null)) {
            if (!((Integer) context == null)) {
                if (!(((OutputVariant) state == null))) {
                    if (!(((OutputVariant) cache == null))) {
                        {
                            if (((Integer) callback) < 16) {
                                throw new InvalidAlgorithmParameterException(
                                        String.format(
                                                "Invalid key size in bytes %d; must be at least 16 bytes", (Integer) callback));
                            }
                            {
                                int tagSize = (Integer) context;
                                OutputVariant hashType = (OutputVariant) state;
                                if (tagSize < 10) {
                                    throw new GeneralSecurityException(String.format(
                                            "Invalid tag size in bytes %d; must be at least 10 bytes",
                                            tagSize));
                                }

                                if (hashType == OutputVariant.SHA1) {
                                    if (tagSize > 20) {
                                        throw new GeneralSecurityException(String.format(
                                                "Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                                                tagSize));
                                    }
                                } else if (hashType == OutputVariant.SHA224) {
                                    if (tagSize > 28) {
                                        throw new GeneralSecurityException(String.format(
                                                "Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                                                tagSize));
                                    }
                                } else if (hashType == OutputVariant.SHA256) {
                                    if (tagSize > 32) {
                                        throw new GeneralSecurityException(String.format(
                                                "Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                                                tagSize));
                                    }
                                } else if (hashType == OutputVariant.SHA384) {
                                    if (tagSize > 48) {
                                        throw new GeneralSecurityException(String.format(
                                                "Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                                                tagSize));
                                    }
                                } else if (hashType == OutputVariant.SHA512) {
                                    if (tagSize > 64) {
                                        throw new GeneralSecurityException(String.format(
                                                "Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                                                tagSize));
                                    }
                                } else {
                                    throw new GeneralSecurityException(
                                            "unknown hash type; must be SHA256, SHA384 or SHA512");
                                }
                                return new HmacKey(((Integer) callback),
                                        ((Integer) context),
                                        ((OutputVariant) cache),
                                        ((OutputVariant) state));
                            }
                        }
                    }
                    throw new GeneralSecurityException("variant is not set");
                }
                throw new GeneralSecurityException("hash type is not set");
            }
            throw new GeneralSecurityException("tag size is not set");
        }
        throw new GeneralSecurityException("key size is not set");

    }


    /**
     * Handles a record whose callback reference still resolves: it clears that record's pending
     * timeouts, then posts message 1, carrying reason and the callback's bar, to
     * BottomBar.handler. Returns false and does nothing when the reference is empty.
     */
    public boolean postDismiss(SnackRecord record, int reason) {
        ManagerCallback managerCallback = (ManagerCallback)record.callback.get();
        if (managerCallback != null) {
            ((Handler)this.context).removeCallbacksAndMessages(record);
            Handler handler = BottomBar.handler;
            handler.sendMessage(handler.obtainMessage(1, reason, 0, managerCallback.bar));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches the list in state for the wrapper whose mode is this same object. On a miss it
     * creates and appends one, so later calls for that mode get the same wrapper.
     */
    public ModeWrapper getMenuWrapper(CompatActionMode mode) {
        ArrayList wrappers = (ArrayList)this.state;
        int size = wrappers.size();

        for(int index = 0; index < size; ++index) {
            ModeWrapper wrapper = (ModeWrapper)wrappers.get(index);
            if (wrapper != null && wrapper.mode == mode) {
                return wrapper;
            }
        }

        ModeWrapper created = new ModeWrapper((Context)this.context, mode);
        wrappers.add(created);
        return created;
    }

    /**
     * True only when a record is shown and its callback reference points to this exact
     * managerCallback. A null argument always gives false.
     */
    public boolean isCurrent(ManagerCallback managerCallback) {
        SnackRecord current = (SnackRecord)this.state;
        return current != null && managerCallback != null && current.callback.get() == managerCallback;
    }

    /**
     * Looks up the key as given and, if it is missing, the part before its first '@'. E.g. name@2
     * falls back to name. Returns null when neither is found, or when a key without '@' is
     * missing.
     */
    public Definition findByKey(String key) {
        HashMap definitions = (HashMap)this.context;
        Definition found = (Definition)definitions.get(key);
        if (found != null) {
            return found;
        } else {
            // Fall back to the key without its '@' suffix
            int atIndex = key.indexOf('@');
            String baseKey = key;
            if (atIndex != -1) {
                baseKey = key.substring(0, atIndex);
            }

            if (!baseKey.equals(key)) {
                found = (Definition)definitions.get(baseKey);
            }

            return found;
        }
    }

    /**
     * Passes the callback the cached wrapper for the mode and a new wrapper around item. item must
     * be a CompatMenuItem or the cast fails.
     */
    public boolean onMenuItemClicked(CompatActionMode rawCallback, MenuItem item) {
        return ((ActionMode.Callback)this.callback)
                .onActionItemClicked(this.getMenuWrapper(rawCallback), new MenuItemWrapper((Context)this.context, (CompatMenuItem) item));
    }

    /**
     * The menu wrapper is cached per menu model in cache, so repeated create calls for one model
     * reuse the same wrapper.
     */
    public boolean onCreateMenu(CompatActionMode mode, MicLongPressRunnable menuModel) {
        ModeWrapper wrapper = this.getMenuWrapper(mode);
        ArrayBackedMap menus = (ArrayBackedMap)this.cache;
        Menu menu = (Menu)menus.get(menuModel);
        if (menu == null) {
            menu = new MenuWrapper((Context)this.context, menuModel);
            menus.put(menuModel, menu);
        }
        return ((ActionMode.Callback)this.callback).onCreateActionMode(wrapper, menu);
    }

    /**
     * Under the lock, marks the shown record for this callback as paused and drops its pending
     * timeout. An already paused record, or a callback that is not current, is left alone.
     * restartTimeout undoes this.
     */
    public final void cancelTimeout(ManagerCallback managerCallback) {
        Object lock = this.callback;
        synchronized (lock) {
            if (this.isCurrent(managerCallback)) {
                SnackRecord current = (SnackRecord)this.state;
                if (!current.paused) {
                    current.paused = true;
                    ((Handler)this.context).removeCallbacksAndMessages(current);
                }
            }
        }
    }

    /**
     * Feeds the list a synthetic down at y 0, a move to y distance, and a cancel, all with the
     * same timestamp. The list sees a drag of distance pixels that ends with a cancel rather than
     * an up. Each event is recycled after dispatch.
     */
    public final void simulateScroll(int distance) {
        ListView listView = (ListView)this.callback;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, 0, 0.0F, 0.0F, 0);
        listView.onTouchEvent(event);
        event.recycle();
        float y = (float)distance;
        event = MotionEvent.obtain(now, now, 2, 0.0F, y, 0);
        listView.onTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(now, now, 3, 0.0F, y, 0);
        listView.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Resumes a paused shown record for this callback by clearing paused and scheduling a new full
     * timeout. Records that are not paused or not current are left as they are.
     */
    public final void restartTimeout(ManagerCallback managerCallback) {
        Object lock = this.callback;
        synchronized (lock) {
            if (this.isCurrent(managerCallback)) {
                SnackRecord current = (SnackRecord)this.state;
                if (current.paused) {
                    current.paused = false;
                    this.scheduleTimeout(current);
                }
            }
        }
    }

    /**
     * Durations: -2 never times out, -1 becomes 1500 ms, 0 or any other negative becomes 2750 ms,
     * and positive values are used as ms. Earlier messages for the record are removed first, so
     * only one timeout is pending. The message has what 0 and the record as obj.
     */
    public final void scheduleTimeout(SnackRecord record) {
        int duration = record.duration;
        // -2 never times out; other non-positive durations use a default
        if (duration == -2) {
            return;
        } else {
            if (duration <= 0) {
                int fallback;
                if (duration == -1) {
                    fallback = 1500;
                } else {
                    fallback = 2750;
                }

                duration = fallback;
            }

            Handler handler = (Handler)this.context;
            handler.removeCallbacksAndMessages(record);
            Message message = Message.obtain(handler, 0, record);
            handler.sendMessageDelayed(message, (long)duration);
            return;
        }
    }

    /**
     * Promotes the queued record in cache to the shown one in state and empties the queue. It then
     * posts message 0 with the bar to BottomBar.handler, or resets state to null when the record's
     * callback is gone. Nothing changes when no record is queued.
     */
    public final void showNext() {
        SnackRecord next = (SnackRecord)this.cache;
        if (next != null) {
            this.state = next;
            this.cache = null;
            ManagerCallback managerCallback = (ManagerCallback)next.callback.get();
            if (managerCallback != null) {
                Handler handler = BottomBar.handler;
                handler.sendMessage(handler.obtainMessage(0, managerCallback.bar));
            } else {
                this.state = null;
            }
        }
    }

    /**
     * Loads the entries for request.key once per key through the loader and caches them in
     * entriesByKey, then takes the first entry the filter accepts. Returns null when no entry
     * matches. A candidate with line -1, column 0 and offset 0 maps to the shared Location.EMPTY
     * instead of a new Location.
     */
    public Location resolveMatch(LookupRequest request) {
        MatchIndex index = (MatchIndex)this.cache;
        ConcurrentHashMap entriesByKey = index.entriesByKey;
        EntryLoader loader = index.loader;
        KeyedFunction loadEntries = new KeyedFunction(5, loader);
        // computeIfAbsent on the ConcurrentHashMap is atomic, so concurrent lookups for one key
        // share a single loaded list.
        List entries = (List)entriesByKey.computeIfAbsent((String)request.key, loadEntries);
        EntryFilter filter = new EntryFilter(index, 0, request);
        Iterator iterator = entries.iterator();
        Object match = null;
        while (iterator.hasNext()) {
            Object entry = iterator.next();
            if (filter.test(entry)) {
                match = entry;
                break;
            }
        }
        Candidate candidate = (Candidate)match;
        Location result = null;
        if (candidate != null) {
            int line = candidate.line;
            int column = candidate.column;
            int offset = candidate.offset;
            result = line == -1 && column == 0 && offset == 0 ? Location.EMPTY : new Location(line, column, offset);
        }
        return result;
    }

    @Override
    public String toString() {
        switch(this.type) {
            case 0:
                return LayoutState.describe(this, new FieldSupplier(9, this));
            default:
                return super.toString();
        }
    }
}
