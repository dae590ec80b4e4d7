/*
 * Reads the PKCS#11 slot that the certificate provider stored on a certificate wrapper under its
 * slot attribute.
 */
package de.obvara.security.device.pkcs11.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.pkcs11.certificate.PKCS11CertificateProviderImpl;
import de.obvara.security.pkcs11.PKCS11Slot;

public class PKCS11Tools {

    /**
     * The cast fails if the attribute holds something other than a slot.
     */
    public static PKCS11Slot getSlot(IX509Certificate certificateWrapper) {
        return (PKCS11Slot) certificateWrapper.getAttribute(PKCS11CertificateProviderImpl.ATTR_SLOT);
    }

}
