/*
 * Launch activity. With demonstration mode on, it checks the app's own signing certificates and
 * then either shows a blocking error dialog or forwards to ResultApp; with demonstration mode off,
 * it forwards directly. Forwarding reuses the incoming intent with only its target class changed,
 * so the action, data and extras pass to ResultApp. The activity finishes itself once it stops, so
 * it does not stay behind ResultApp.
 */
package zte.com.cn.camera.morphopanorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import zte.com.cn.camera.R;

public class PanoramaViewer extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppSetting.isDemonstration()) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            // Not cancelable, so OK, which finishes the activity, is the only way to close the
            // dialog.
            alert.setCancelable(false);
            
            PackageInfo pkg_info = null;
            try {
                pkg_info = getPackageManager().getPackageInfo(getPackageName(),
                                                              PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            CertificateChecker.Result cert_check = CertificateChecker.check(pkg_info);
            if (cert_check != CertificateChecker.Result.NO_ERROR) {
                // Expired and not-yet-valid both fall outside the evaluation period; any other
                // failure, including a parse error, is shown as an invalid signature.
                if (cert_check == CertificateChecker.Result.ERROR_EXPIRED || cert_check == CertificateChecker.Result.ERROR_NOT_YET_VALID) {
                    alert.setMessage(getString(R.string.ERROR_MSG_CERTIFICATE_EVALUATION_PERIOD));
                } else {
                    alert.setMessage(getString(R.string.ERROR_MSG_CERTIFICATE_INVALID_SIGNATURE));
                }
                alert.show();
            } else {
                startPanoramaViewer();
            }
        } else {
            startPanoramaViewer();
        }
    }

    private void startPanoramaViewer() {
        Intent intent = getIntent();
        intent.setClass(this, ResultApp.class);
        startActivity(intent);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

}
