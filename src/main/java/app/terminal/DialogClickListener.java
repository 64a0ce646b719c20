/*
 * Handles the two buttons of a VoiceInputDialog. Mode 0 runs the dialog's onCancel callback. Any
 * other mode trims the edit text and passes it to onResult when it is not empty. Both paths then
 * dismiss the dialog.
 */
package app.terminal;

import android.view.View;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final VoiceInputDialog session;

    public DialogClickListener(VoiceInputDialog voiceDialog, int mode) {
        this.mode = mode;
        this.session = voiceDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.session.onCancel.invoke();
                this.session.dismiss();
                break;
            default:
                VoiceInputDialog voiceDialog = this.session;
                EditText editText = voiceDialog.editText;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("editText");
                    throw null;
                }
                String string = StringsKt.trim(editText.getText().toString()).toString();
                // Input that is only whitespace trims to empty, so onResult is skipped but the
                // dialog still closes.
                if (string.length() > 0) {
                    voiceDialog.onResult.invoke(string);
                }
                this.session.dismiss();
                break;
        }
    }
}
