/*
 * Gathers unrelated helpers in one class that implements several callback and factory interfaces,
 * and the final kind field picks the branch some overrides take. The static helpers build a
 * calendar item style from a style resource, build a back-stack entry with a fresh random id,
 * build a two-point path, and delete whole glyph spans around a collapsed cursor in editable text.
 * The instance methods pick a value sink for a key path, create JCA engines, sync a card
 * drawable's padding with the card's shadow padding, and return fixed token-name lists. The
 * methods share no state other than kind.
 */
package app.calendar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import access.ReflectionAccessor;

import capability.Capability;

import card.CardHost;

import cardview.CardFrame;
import cardview.RoundedDrawable;
import cardview.ShadowMath;

import checks.NullChecks;

import crypto.EngineFactory;

import editor.EditorText;

import emoji.GlyphSpan;

import flags.FlagCheck;

import input.EditConnection;

import lists.ListSink;

import logging.Log;
import logging.LogFactory;

import menu.MenuCloseCallback;
import menu.MicLongPressRunnable;

import messaging.MessageListener;

import navigation.BackStackEntry;
import navigation.Destination;
import navigation.StoreProvider;

import shape.FixedCornerSize;
import shape.ShapeModel;

import sinks.CapturesSink;
import sinks.ObjectSink;
import sinks.RepositorySink;
import sinks.RootSink;

import styles.Styleables;

import tokens.TokenNameSource;

import app.yaml.KeyPath;
import app.yaml.KeyPathIterable;
import app.yaml.SinkFactory;
import app.yaml.ValueSink;

import java.io.Serializable;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

import javax.crypto.KeyAgreement;

public class ItemStyle implements MessageListener, FlagCheck, SinkFactory, TokenNameSource, Capability, MenuCloseCallback, LogFactory, EngineFactory {
   /**
    * Selects behaviour: createCryptoInstance treats 25 and 26 specially and getTokenNames treats 4
    * specially, and every other value takes each method's default branch. The array-and-animator
    * constructor fixes it at 7, the View constructor at 6, and createStyle uses 16.
    */
   public final int kind;
   public static volatile ItemStyle instance;

   public ItemStyle(int kind) {
      this.kind = kind;
   }

   public ItemStyle(int[] values, ValueAnimator animator) {
      this.kind = 7;
   }

   public ItemStyle(View view) {
      this.kind = 6;
   }

   /**
    * Reads one calendar item style resource and returns a kind-16 instance. The valid flag and the
    * message about a zero id are passed on before any attribute is read. Insets come from indices
    * 0 to 3, colors from 4, 9 and 7, a dimension from 8, and shape appearance ids from 5 and 6.
    * Every read happens before recycle, because a recycled TypedArray must not be read again.
    */
   public static ItemStyle createStyle(Context context, int styleResId) {
      boolean valid;
      if (styleResId != 0) {
         valid = true;
      } else {
         valid = false;
      }

      org.slf4j.helpers.f_2.e("Cannot create a CalendarItemStyle with a styleResId of 0", valid);
      TypedArray attributes = context.obtainStyledAttributes(styleResId, Styleables.calendarItem);
      // The index order is left 0, right 1, top 2, bottom 3. So top comes from 2 and right from 1,
      // although the Rect takes left, top, right, bottom.
      int left = attributes.getDimensionPixelOffset(0, 0);
      int top = attributes.getDimensionPixelOffset(2, 0);
      int right = attributes.getDimensionPixelOffset(1, 0);
      int bottom = attributes.getDimensionPixelOffset(3, 0);
      Rect insets = new Rect(left, top, right, bottom);
      ReflectionAccessor.loadColors(context, attributes, 4);
      ReflectionAccessor.loadColors(context, attributes, 9);
      ReflectionAccessor.loadColors(context, attributes, 7);
      attributes.getDimensionPixelSize(8, 0);
      ShapeModel.builder(context, attributes.getResourceId(5, 0), attributes.getResourceId(6, 0), new FixedCornerSize(0)).build();
      attributes.recycle();
      ItemStyle style = new ItemStyle(16);
      org.slf4j.helpers.f_2.f(insets.left);
      org.slf4j.helpers.f_2.f(insets.top);
      org.slf4j.helpers.f_2.f(insets.right);
      org.slf4j.helpers.f_2.f(insets.bottom);
      return style;
   }

   /**
    * Each entry gets a new random UUID string as its id, so two entries for the same destination
    * and arguments still differ. destination and hostLifecycleState are checked for null before
    * the entry is built. args and the store provider are passed as given, and the last constructor
    * argument is always null.
    */
   public static BackStackEntry createNavEntry(Context context, Destination destination, Bundle args, Lifecycle.State hostLifecycleState, StoreProvider navViewModelStoreProvider) {
      String id = UUID.randomUUID().toString();
      NullChecks.checkExpressionNotNull(id, "randomUUID().toString()");
      NullChecks.checkParameterNotNull(destination, "destination");
      NullChecks.checkParameterNotNull(hostLifecycleState, "hostLifecycleState");
      return new BackStackEntry(context, destination, args, hostLifecycleState, navViewModelStoreProvider, id, null);
   }

   /**
    * Returns a new Path with one straight segment, e.g. from (0,0) to (10,5).
    */
   public static Path makeLinePath(float startX, float startY, float endX, float endY) {
      Path path = new Path();
      path.moveTo(startX, startY);
      path.lineTo(endX, endY);
      return path;
   }

   /**
    * Deletes text around a collapsed cursor, n units before it and s units after, widened to cover
    * every GlyphSpan the range touches. Returns true only when at least one span was found and the
    * text deleted. A null editable, a negative n or s, no selection or a non-empty selection
    * returns false and changes nothing. With codePoints false the units are chars clamped to the
    * text: cursor 5, n 2, s 3 and length 6 give the range 3 to 6.
    */
   public static boolean deleteSpansInRange(EditConnection connection, Editable editable, int n, int s, boolean codePoints) {
      boolean deleted = false;
      if (editable != null && n >= 0 && s >= 0) {
         int start = Selection.getSelectionStart(editable);
         int end = Selection.getSelectionEnd(editable);
         if (start != -1 && end != -1 && start == end) {
            int rangeEnd;
            if (codePoints) {
               // Step back over n code points; a broken surrogate pair gives -1
               int remaining = Math.max(n, 0);
               int textLength = editable.length();
               findStart: {
                  // start steps back one char at a time. After a low surrogate, expectHigh
                  // requires the next char back to be its high half, and a finished pair counts as
                  // one code point. Example: text a followed by a pair at 1 and 2, cursor 3, n 1:
                  // start goes to 2 (low), then to 1 (high), the count reaches 0 and start stays
                  // at 1.
                  if (start >= 0 && textLength >= start && remaining >= 0) {
                     invalidStart: while (true) {
                        boolean expectHigh = false;
                        while (true) {
                           if (remaining == 0) {
                              break findStart;
                           }
                           if (--start < 0) {
                              if (expectHigh) {
                                 break invalidStart;
                              }
                              // Running off the front with code points still to count clamps start
                              // to 0 instead of failing, as long as no pair is half read.
                              start = 0;
                              break findStart;
                           }
                           char ch = editable.charAt(start);
                           if (expectHigh) {
                              if (!Character.isHighSurrogate(ch)) {
                                 break invalidStart;
                              }
                              remaining--;
                              break;
                           }
                           if (!Character.isSurrogate(ch)) {
                              remaining--;
                              continue;
                           }
                           // A high surrogate reached before its low half means a lone or split
                           // pair, so the start is invalid.
                           if (Character.isHighSurrogate(ch)) {
                              break invalidStart;
                           }
                           expectHigh = true;
                        }
                     }
                  }
                  // Reached from every break out of invalidStart and when the initial bounds test
                  // fails. The -1 makes the method return false below.
                  start = -1;
               }

               // Step forward over s code points; a broken surrogate pair gives -1
               int remainingAfter = Math.max(s, 0);
               rangeEnd = editable.length();
               findEnd: {
                  // Mirrors the backward walk. A high surrogate moves end past it and sets
                  // expectLow, the next char must then be a low surrogate, and a lone low
                  // surrogate is invalid. Reaching the text end with no half pair pending leaves
                  // rangeEnd at the text length.
                  if (end >= 0 && rangeEnd >= end && remainingAfter >= 0) {
                     invalidEnd: while (true) {
                        boolean expectLow = false;
                        while (true) {
                           if (remainingAfter == 0) {
                              rangeEnd = end;
                              break findEnd;
                           }
                           if (end >= rangeEnd) {
                              if (expectLow) {
                                 break invalidEnd;
                              }
                              break findEnd;
                           }
                           char ch = editable.charAt(end);
                           if (expectLow) {
                              if (!Character.isLowSurrogate(ch)) {
                                 break invalidEnd;
                              }
                              remainingAfter--;
                              end++;
                              break;
                           }
                           if (!Character.isSurrogate(ch)) {
                              remainingAfter--;
                              end++;
                              continue;
                           }
                           if (Character.isLowSurrogate(ch)) {
                              break invalidEnd;
                           }
                           end++;
                           expectLow = true;
                        }
                     }
                  }
                  rangeEnd = -1;
               }
               // If either walk fails, nothing is deleted, so a malformed pair near the cursor
               // leaves the text untouched.
               if (start == -1 || rangeEnd == -1) {
                  return deleted;
               }
            } else {
               start = Math.max(start - n, 0);
               rangeEnd = Math.min(end + s, editable.length());
            }

            // Each span that overlaps the range pulls start down and rangeEnd up to its own
            // bounds, so a glyph is deleted whole. E.g. the range 3 to 4 with a span at 2 to 6
            // becomes 2 to 6.
            GlyphSpan[] spans = editable.getSpans(start, rangeEnd, GlyphSpan.class);
            if (spans != null && spans.length > 0) {
               for (GlyphSpan span : spans) {
                  int spanStart = editable.getSpanStart(span);
                  int spanEnd = editable.getSpanEnd(span);
                  start = Math.min(spanStart, start);
                  rangeEnd = Math.max(spanEnd, rangeEnd);
               }

               // Clamped again because the code-point bounds and the span ends are not clamped to
               // the text. The batch edit groups the delete into one change for the connection.
               int deleteStart = Math.max(start, 0);
               int deleteEnd = Math.min(rangeEnd, editable.length());
               connection.beginBatchEdit();
               editable.delete(deleteStart, deleteEnd);
               connection.endBatchEdit();
               deleted = true;
            }
         }
      }

      return deleted;
   }

   @Override
   public ValueSink createChild(KeyPathIterable path, Class type) {
      KeyPath keyPath = (KeyPath) path;
      if (keyPath.isEmpty()) {
         throw new NoSuchElementException();
      }

      // The sink is chosen by the last key of the path
      String key = keyPath.get(keyPath.size() - 1).toString();
      ValueSink sink;
      switch (key) {
         case "whileCaptures":
         case "endCaptures":
         case "captures":
         case "beginCaptures":
            sink = new CapturesSink();
            break;
         case "repository":
            sink = new RepositorySink();
            break;
         default:
            sink = List.class.isAssignableFrom(type) ? new ListSink((byte) 0, 1) : new ObjectSink();
            break;
      }
      return sink;
   }

   @Override
   public Object createCryptoInstance(String type, Provider provider) throws NoSuchAlgorithmException {
      switch(this.kind) {
         case 25:
            if (provider == null) {
               return KeyAgreement.getInstance(type);
            }

            return KeyAgreement.getInstance(type, provider);
         case 26:
            if (provider == null) {
               return KeyPairGenerator.getInstance(type);
            }

            return KeyPairGenerator.getInstance(type, provider);
         default:
            if (provider == null) {
               return MessageDigest.getInstance(type);
            }

            return MessageDigest.getInstance(type, provider);
      }
   }

   @Override
   public void onStateChanged(MicLongPressRunnable menu, boolean closing) {
   }

   @Override
   public void onMessage(int code, Serializable payload) {
   }

   @Override
   public Log getLogger(String name) {
      return org.slf4j.helpers.b_2.b;
   }

   @Override
   public ValueSink createRoot() {
      return new RootSink();
   }

   @Override
   public boolean isFlagSet(EditorText text) {
      return text.getFlags().isSet();
   }

   @Override
   public boolean isSupported(MicLongPressRunnable menu) {
      return false;
   }

    public boolean acceptsText(CharSequence charSequence) {
        return false;
    }

    /**
     * Copies the elevation and the card's compat-padding and corner-overlap settings into the
     * background drawable. It recomputes the bounds and redraws only when one of the three
     * changed. The shadow padding is then zero when compat padding is off. Otherwise it is the
     * ShadowMath padding for the drawable's padding and radius, rounded up: 3.2 horizontal and 4.7
     * vertical give 4 on left and right and 5 on top and bottom. host.background must be a
     * RoundedDrawable and host.card a CardFrame.
     */
    public void updateCardPadding(CardHost host, float elevation) {
        RoundedDrawable drawable = (RoundedDrawable) ((Drawable) host.background);
        boolean useCompatPadding = ((CardFrame) host.card).getUseCompatPadding();
        boolean preventCornerOverlap = ((CardFrame) host.card).getPreventCornerOverlap();
        if (elevation != drawable.padding || drawable.insetForPadding != useCompatPadding || drawable.insetForRadius != preventCornerOverlap) {
            drawable.padding = elevation;
            drawable.insetForPadding = useCompatPadding;
            drawable.insetForRadius = preventCornerOverlap;
            drawable.updateBounds(null);
            drawable.invalidateSelf();
        }
        if (!((CardFrame) host.card).getUseCompatPadding()) {
            host.setShadowPadding(0, 0, 0, 0);
            return;
        }
        RoundedDrawable current = (RoundedDrawable) ((Drawable) host.background);
        float padding = current.padding;
        float radius = current.radius;
        int horizontal = (int) Math.ceil(ShadowMath.horizontalPadding(padding, radius, ((CardFrame) host.card).getPreventCornerOverlap()));
        int vertical = (int) Math.ceil(ShadowMath.verticalPadding(padding, radius, ((CardFrame) host.card).getPreventCornerOverlap()));
        host.setShadowPadding(horizontal, vertical, horizontal, vertical);
    }

   @Override
   public String[] getTokenNames() {
      switch(this.kind) {
         case 4:
            return new String[]{"LINE_COMMENT", "BLOCK_COMMENT_START", "BLOCK_COMMENT_END"};
         default:
            return new String[]{"RANDOM", "RANDOM_HEX", "UUID"};
      }
   }
}
