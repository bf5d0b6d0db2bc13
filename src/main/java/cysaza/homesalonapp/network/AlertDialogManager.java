package cysaza.homesalonapp.network;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogManager {

    /**
     * Shows an alert with an OK button.
     * @param status true for a success icon, false for a failure icon, null for none
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (status != null) {
            builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        }
        // The dialog needs a context that can show windows, such as an Activity context.
        builder.show();
    }
}
