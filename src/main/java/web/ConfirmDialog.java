/*
 * Shows an OK/Cancel dialog and reports the choice together with the original message.
 */
package web;

import android.app.AlertDialog;
import android.content.Context;

public class ConfirmDialog {
    public interface Listener {
        void onResult(boolean yes, String msg);
    }

    private final Context context;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show(String msg, Listener listener) {
        // Dismissing without a button, for example with a back press, calls neither listener
        // branch.
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onResult(true, msg))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onResult(false, msg))
                .show();
    }
}
