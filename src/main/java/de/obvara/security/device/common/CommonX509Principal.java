/*
 * Backs a principal with an X.509 public key certificate that subclasses supply. The certificate
 * and the issuer principal are made by the abstract factory methods on first request, under the
 * lock inherited from CommonPrincipal, and cached. Most getters read the cached certificate,
 * directly or through CertificateTools. Failures in Java conversion or in the qualification check
 * come back as null or false rather than as exceptions.
 */
package de.obvara.security.device.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.standard.validation.QCTools;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public abstract class CommonX509Principal extends CommonPrincipal implements
        IX509Principal {

    /**
     * Cached issuer principal; null until getIssuer creates it or setIssuer supplies it.
     */
    private CommonX509Principal issuer;

    /**
     * Cached certificate; null until first access or until setX509PublicKeyCertificate supplies
     * one.
     */
    private IX509PublicKeyCertificate certificate;

    public CommonX509Principal(IDevice device, String id) {
        super(device, id);
    }

    /**
     * Create the underlying {@link IX509PublicKeyCertificate}.
     * 
     * @return The underlying {@link IX509PublicKeyCertificate}.
     */
    abstract protected IX509PublicKeyCertificate createCertificate();

    /**
     * Create a {@link CommonX509Principal} for the certificates issuer.
     * 
     * @return An {@link CommonX509Principal} for the certificates issuer.
     */
    abstract protected CommonX509Principal createIssuer();

    @Override
    public Map<String, String> getAttributeLabels() {
        // Attribute labels become keys, so if two attributes share a label, the one later in
        // getX509Attributes overwrites the earlier.
        Map<String, String> attrs = new HashMap<String, String>();
        for (IX509Attribute attributeValue : getX509PublicKeyCertificate()
                .getX509Attributes()) {
            attrs.put(attributeValue.getLabel(),
                    attributeValue.getStringValue());
        }
        return attrs;
    }

    @Override
    public String getCertificateUsageLabel() {
        return getX509PublicKeyCertificate().getCertificateUsage().getLabel();
    }

    @Override
    public byte[] getEncodedCertificate() throws CertificateEncodingException {
        return getX509PublicKeyCertificate().getEncoded();
    }

    @Override
    final public IX509Principal getIssuer() {
        // Holding the lock means concurrent callers get the same cached issuer; if createIssuer
        // returns null, the next call tries again.
        synchronized (lock) {
            if (issuer == null) {
                issuer = createIssuer();
            }
            return issuer;
        }
    }

    @Override
    public String getIssuerLabel() {
        return CertificateTools.getIssuerLabel(getX509PublicKeyCertificate());
    }

    @Override
    public X509Certificate getJavaCertificate() {
        try {
            return getX509PublicKeyCertificate().toJavaCertificate();
        } catch (CertificateException e) {
            // A failed conversion yields null, so callers must check the result instead of
            // catching an exception.
            return null;
        }
    }

    @Override
    public String getMonetaryLimit() {
        return CertificateTools.getMonetaryLimit(getX509PublicKeyCertificate());
    }

    @Override
    public String getSerialNumber() {
        return CertificateTools.getSerialNumber(getX509PublicKeyCertificate());
    }

    @Override
    public String getSubjectLabel() {
        return CertificateTools.getSubjectLabel(getX509PublicKeyCertificate());
    }

    /**
     * The key usage flags of the underlying certificate.
     */
    public boolean[] getX509KeyUsage() {
        return getX509PublicKeyCertificate().getCertificateUsage()
                .getX509KeyUsage();
    }

    @Override
    public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
        synchronized (lock) {
            if (certificate == null) {
                certificate = createCertificate();
            }
            return certificate;
        }
    }

    /**
     * Whether the internal private key is made available to external modules.
     * By default false.
     */
    @Override
    public boolean isKeyOwner() {
        return false;
    }

    @Override
    public boolean isKeyUsage(String selector) {
        // The selector is trimmed before lookup, so surrounding whitespace is ignored; a null
        // selector throws NullPointerException from trim. An unknown selector gives false, and a
        // known one picks its flag from the certificate's key usage array by index.
        Integer indexInt = CertificateUsage.KEYUSAGE_INDICES.get(selector
                .trim());
        if (indexInt == null) {
            return false;
        } else {
            return getX509KeyUsage()[indexInt.intValue()];
        }
    }

    /**
     * Is this certificate postulating the qualification (legally binding) of
     * it's user?
     */
    @Override
    public boolean isQualified() {
        try {
            return QCTools.isQualificationPostulated(getX509PublicKeyCertificate());
        } catch (IOException e) {
            // An IOException while reading the certificate's qualification data is reported as not
            // qualified.
            return false;
        }
    }

    /**
     * Lets a subclass inject the issuer, so getIssuer returns it without calling createIssuer.
     */
    protected void setIssuer(CommonX509Principal issuer) {
        synchronized (lock) {
            this.issuer = issuer;
        }
    }

    /**
     * A certificate set here is returned by getX509PublicKeyCertificate without calling
     * createCertificate; setting null makes the next access create one again.
     */
    protected void setX509PublicKeyCertificate(
            IX509PublicKeyCertificate certificate) {
        this.certificate = certificate;
    }

}
