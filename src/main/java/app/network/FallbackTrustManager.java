/*
 * Wraps a system X509TrustManager so that server chains it rejects get a second, clock-corrected
 * check. On rejection, ClockSync is synced and reloaded, and the check goes on only if ClockSync
 * then reports a trusted clock. The chain is then rebuilt as a CertPath and validated by PKIX at
 * the current time plus ClockSync's offset. Its anchors come from the delegate's issuers, or from
 * Android's CA store when those are empty. Any failure of that second check rethrows the
 * delegate's original exception, and client checks pass straight through.
 */
package app.network;

import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;

import javax.net.ssl.X509TrustManager;

import app.logging.DebugLog;

/**
 * Обёртка над системным trust manager-ом. Если проверка сервера не прошла, часы синхронизируются, и при
 * доверенном времени цепочка перепроверяется через PKIX на дату с поправкой часов.
 */
public final class FallbackTrustManager implements X509TrustManager {
    /**
     * Static, so one issuer array is shared by every instance; it comes from whichever delegate
     * first returned a non-empty one.
     */
    public static volatile X509Certificate[] cachedIssuers;
    public final X509TrustManager delegate;

    public FallbackTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException primary) {
            // Subject of the leaf certificate, used for the log; an empty chain logs a question
            // mark.
            String subject = chain.length > 0
                    ? chain[0].getSubjectX500Principal().getName() : "?";
            Object[] objArr = new Object[]{subject, primary.getMessage()};
            DebugLog.logWarning(objArr);
            ClockSync.syncClock();
            ClockSync.loadClockState();
            if (!ClockSync.clockTrusted) {
                throw primary;
            }
            try {
                ClockSync.loadClockState();
                // Example: if the device clock runs two hours slow and clockOffsetMs is 7200000,
                // validity is judged at a moment two hours after the device time.
                validateChain(chain, new Date(System.currentTimeMillis() + ClockSync.clockOffsetMs));

                // Offsets over five minutes (300000 ms) set the override flag and call
                // notifyClockSynced; smaller offsets are only logged.
                if (Math.abs(ClockSync.clockOffsetMs) > 5 * 60 * 1000) {
                    ClockSync.clockTrustedOverride = true;
                    ClockSync.notifyClockSynced();
                }
                ClockSync.loadClockState();
                Object[] objArr2 = new Object[]{ClockSync.clockOffsetMs};
                DebugLog.logWarning(objArr2);
            } catch (Exception secondary) {
                // The caller always sees the delegate's error, never the PKIX one.
                throw primary;
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] result = cachedIssuers;
        // Double-checked locking on the volatile field. A null or empty result is not stored, so
        // the delegate is asked again next time. A copy is returned so callers cannot change the
        // cached array.
        if (result == null) {
            synchronized (FallbackTrustManager.class) {
                result = cachedIssuers;
                if (result == null) {
                    X509Certificate[] fetched = delegate.getAcceptedIssuers();
                    if (fetched != null && fetched.length > 0) {
                        cachedIssuers = fetched;
                    }
                    result = fetched;
                }
            }
        }
        return result != null ? result.clone() : new X509Certificate[0];
    }

    public final void validateChain(X509Certificate[] chain, Date date) throws CertificateException {
        try {
            CertPath certPath = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain));
            PKIXParameters pkixParams = new PKIXParameters(buildTrustAnchors());
            // With revocation checking off, no revocation lists or OCSP responses are consulted.
            pkixParams.setRevocationEnabled(false);
            pkixParams.setDate(date);
            CertPathValidator.getInstance("PKIX").validate(certPath, pkixParams);
        } catch (CertificateException ce) {
            throw ce;
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    public final HashSet buildTrustAnchors() {
        HashSet anchors = new HashSet<>();
        for (X509Certificate cert : this.delegate.getAcceptedIssuers()) {
            anchors.add(new TrustAnchor(cert, null));
        }
        // без издателей у делегата берём корневые сертификаты из хранилища Android
        if (anchors.isEmpty()) {
            try {
                KeyStore ks = KeyStore.getInstance("AndroidCAStore");
                ks.load(null, null);
                Enumeration<String> aliases = ks.aliases();
                while (aliases.hasMoreElements()) {
                    X509Certificate cert = (X509Certificate) ks.getCertificate(aliases.nextElement());
                    if (cert != null) {
                        anchors.add(new TrustAnchor(cert, null));
                    }
                }
            } catch (Exception e) {
                Object[] objArr = new Object[0];
                DebugLog.logEvent(objArr);
            }
        }
        return anchors;
    }

}
