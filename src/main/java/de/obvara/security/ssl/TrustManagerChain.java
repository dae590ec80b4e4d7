/*
 * Combines several X509 trust managers into one and tries them in the order they were added. A
 * chain is trusted once any manager accepts it, and the accepted issuers are the concatenation of
 * every manager's issuers.
 */
package de.obvara.security.ssl;

import de.obvara.tools.yalf.api.ILogger;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.X509TrustManager;

public class TrustManagerChain implements X509TrustManager {

    private static final ILogger Log = PACKAGE.Log;

    /**
     * Insertion order is the order of consultation, so managers added earlier decide first.
     */
    private List<X509TrustManager> trustManagers = new ArrayList<>();

    public TrustManagerChain() {
        super();
    }

    public void addTrustManager(final X509TrustManager trustManager) {
        trustManagers.add(trustManager);
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // trusted as soon as one manager accepts; otherwise the first failure is thrown
        CertificateException e = null;
        // Iterates over a copy, so managers added during a check do not affect it; with no
        // managers the loop does nothing and throwing the still-null exception raises a
        // NullPointerException.
        for (final X509TrustManager trustManager : getTrustManagers()) {
            try {
                trustManager.checkClientTrusted(chain, authType);
                return;
            } catch (final CertificateException be) {
                if (e == null) {
                    e = be;
                }
            }
        }
        throw e;
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // trusted as soon as one manager accepts; otherwise the first failure is thrown
        CertificateException e = null;
        // Same order and failure handling as the client check, including the NullPointerException
        // when no managers are registered.
        for (final X509TrustManager trustManager : getTrustManagers()) {
            try {
                trustManager.checkServerTrusted(chain, authType);
                return;
            } catch (final CertificateException be) {
                if (e == null) {
                    e = be;
                }
            }
        }
        throw e;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Issuers appear grouped by manager in insertion order, and duplicates across managers are
        // kept.
        return getTrustManagers().stream()
                .flatMap(tm -> Stream.of(tm.getAcceptedIssuers()))
                .toArray(size -> new X509Certificate[size]);
    }

    /**
     * Returns a copy, so callers cannot change the registered managers through it.
     */
    public List<X509TrustManager> getTrustManagers() {
        return new ArrayList<>(trustManagers);
    }
}
