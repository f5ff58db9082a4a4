/*
 * Checks each signing certificate of a package in turn. Each certificate must name an issuer whose
 * distinguished name contains three fixed organization, state and country substrings, and it must
 * be within its validity dates. The loop stops at the first certificate that fails and returns a
 * Result naming the reason; it returns NO_ERROR only when every certificate passes.
 */
package zte.com.cn.camera.morphopanorama;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

public class CertificateChecker {

    private static final String CHECK_STR_C = "C=JP";
    private static final String CHECK_STR_O = "O=Morpho";
    private static final String CHECK_STR_ST = "ST=Tokyo";

    public enum Result {
        NO_ERROR,

        ERROR_ISSUER_DN,

        ERROR_EXPIRED,

        ERROR_NOT_YET_VALID,

        ERROR_INTERNAL,
    }

    public static Result check(PackageInfo pkg_info) {
        for (Signature signature : pkg_info.signatures) {
            X509Certificate cert = null;
            try {
                // A signature that cannot be parsed as an X.509 certificate ends the whole check
                // with ERROR_INTERNAL.
                cert = X509Certificate.getInstance(signature.toByteArray());
            } catch (CertificateException e) {
                e.printStackTrace();
                return Result.ERROR_INTERNAL;
            }
            String check_str = cert.getIssuerDN().toString();
            // Matching is by substring anywhere in the issuer string, so the field order and any
            // extra fields do not matter.
            if (check_str == null
                    || check_str.indexOf(CHECK_STR_O) == -1
                    || check_str.indexOf(CHECK_STR_ST) == -1
                    || check_str.indexOf(CHECK_STR_C) == -1) {
                return Result.ERROR_ISSUER_DN;
            } else {
                try {
                    cert.checkValidity();
                } catch (CertificateExpiredException e) {
                    return Result.ERROR_EXPIRED;
                } catch (CertificateNotYetValidException e) {
                    return Result.ERROR_NOT_YET_VALID;
                }
            }
        }
        // Also reached when the package has no signatures, because the loop body then never runs.
        return Result.NO_ERROR;
    }
}
