package zte.com.cn.camera.objectErease;

import android.app.ProgressDialog;

public class ProgressDialogHandler {
    /**
     * Switches the dialog to an indeterminate spinner with the given message before showing it.
     */
    public static void show(ProgressDialog progressDialog, String diplayMessage) {
        progressDialog.setMessage(diplayMessage);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);      
        progressDialog.show();
    }

    public static void dismiss(ProgressDialog progressDialog) {
        progressDialog.dismiss();
    }
}
