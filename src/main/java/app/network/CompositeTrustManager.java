/*
 * Wraps two trust managers that are fixed at construction. Server checks stop at the system
 * manager when it accepts, and the issuer list merges both managers.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * Combines two X509TrustManagers. A server certificate is accepted if
 * EITHER trust manager accepts it; client certificates are checked by the
 * first one only.
 */
public final class CompositeTrustManager implements X509TrustManager {

    public final X509TrustManager systemTrust;
    public final X509TrustManager customTrust;

    public CompositeTrustManager(@NonNull X509TrustManager system,
                                 @NonNull X509TrustManager custom) {
        this.systemTrust = system;
        this.customTrust = custom;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates,
                                   @Nullable String s) throws CertificateException {
        systemTrust.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates,
                                   @Nullable String s) throws CertificateException {
        try {
            systemTrust.checkServerTrusted(x509Certificates, s);
        } catch (CertificateException systemX) {
            try {
                customTrust.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException customX) {
                // When both managers reject, the system exception is thrown with the custom one
                // attached as suppressed, so both reasons reach the caller.
                systemX.addSuppressed(customX);
                throw systemX;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Union of both managers' issuers, without duplicates.
        Set<X509Certificate> merged = new LinkedHashSet<>();
        // System issuers come first and keep their order; a custom issuer equal to one already
        // added is dropped.
        Collections.addAll(merged, systemTrust.getAcceptedIssuers());
        Collections.addAll(merged, customTrust.getAcceptedIssuers());
        return merged.toArray(new X509Certificate[0]);
    }
}
