/*
 * Hands content committed by an input method, such as an image given by content URI, to the
 * editor's receive-content handler before the wrapped connection sees it. commitContent wraps the
 * InputContentInfo in a holder and requests read permission when the flags ask for it. It then
 * builds ClipData from the info's description and URI and packs the clip, link URI and extras into
 * a payload. The builder used depends on SDK level. The payload goes to performReceiveContent on
 * the dispatcher's target.
 */
package R;

import app.compat.ActionHost;

import app.editor.CallbackDispatcher;

import app.util.ActivityHolder;

import app.view.ContentBuilder;
import app.view.LegacyContentBuilder;
import app.view.ViewCompatTags;

import app.widget.EditorInput;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final CallbackDispatcher dispatcher;

    public ContentCommitConnection(InputConnection inputConnection, CallbackDispatcher callbackDispatcher) {
        // Passing false makes the wrapper immutable, so setTarget cannot swap out the wrapped
        // connection later.
        super(inputConnection, false);
        this.dispatcher = callbackDispatcher;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        ActionHost contentInfo;
        Bundle extras;
        if (inputContentInfo == null) {
            contentInfo = null;
        } else {
            contentInfo = new ActionHost(new ActivityHolder(11, inputContentInfo));
        }
        CallbackDispatcher callbackDispatcher = this.dispatcher;
        // Bit 1 is the grant-read-URI-permission flag, and permission is requested before the URI
        // is put into the clip.
        if ((i & 1) != 0) {
            try {
                ((InputContentInfo) ((ActivityHolder) contentInfo.delegate).value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If the permission request throws, nothing reaches the editor and the wrapped
                // connection handles the call with the original arguments.
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo permittedInfo = (InputContentInfo) ((ActivityHolder) contentInfo.delegate).value;
            // The caller's bundle is copied rather than changed; a null bundle becomes an empty
            // one holding only the content info.
            Bundle extrasCopy = bundle == null ? new Bundle() : new Bundle(bundle);
            extrasCopy.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", permittedInfo);
            extras = extrasCopy;
        } else {
            extras = bundle;
        }
        ActivityHolder holder;
        ClipData clipData = new ClipData(((InputContentInfo) ((ActivityHolder) contentInfo.delegate).value).getDescription(), new ClipData.Item(((InputContentInfo) (holder = (ActivityHolder) contentInfo.delegate).value).getContentUri()));
        int source = 2;
        ContentBuilder builder;
        // On SDK 31 and later ActionHost takes the clip and source in its constructor; below that,
        // LegacyContentBuilder gets them as fields.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ActionHost(clipData, source);
        } else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = source;
        }
        builder.setLinkUri(((InputContentInfo) holder.value).getLinkUri());
        builder.setExtras(extras);
        // A null result from the handler makes this return true; any other result defers to the
        // wrapped connection.
        if (ViewCompatTags.performReceiveContent((EditorInput) callbackDispatcher.target, builder.build()) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
