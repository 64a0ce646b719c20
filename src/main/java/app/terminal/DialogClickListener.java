package app.terminal;

import android.view.View;
import android.widget.EditText;

import e3.g_2;

import l3.h_2;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final RecognitionSession session;

    public DialogClickListener(RecognitionSession recognitionSession, int mode) {
        this.mode = mode;
        this.session = recognitionSession;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 cancels. Any other mode submits the edited text.
        switch (this.mode) {
            case 0:
                this.session.onCancel.invoke();
                this.session.dismiss();
                break;
            default:
                RecognitionSession recognitionSession = this.session;
                EditText editText = recognitionSession.editText;
                if (editText == null) {
                    g_2.g("editText");
                    throw null;
                }
                String string = h_2.T(editText.getText().toString()).toString();
                // An empty result is not delivered, but the dialog is still dismissed either way.
                if (string.length() > 0) {
                    recognitionSession.onResult.invoke(string);
                }
                this.session.dismiss();
                break;
        }
    }
}
