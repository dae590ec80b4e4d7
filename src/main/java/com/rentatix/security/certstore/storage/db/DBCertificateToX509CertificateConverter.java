/*
 * Converts a database Certificate record into an IX509Certificate. The parsed object is cached on
 * the record under ATTR_X509CERTIFICATE. The record is also stored on the parsed object under
 * ATTR_DBCERTIFICATE, and X509CertificateToDBCertificateConverter uses that link for the reverse
 * conversion without a query. Repeated conversions of the same record therefore return the same
 * instance.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;

public class DBCertificateToX509CertificateConverter implements
        IConverter<Certificate, IX509Certificate> {

    /**
     * Attribute key on a database Certificate that holds its parsed X509 object.
     */
    public static final Attribute ATTR_X509CERTIFICATE = new Attribute(
            "X509Certificate");

    private static final ILogger Log = PACKAGE.Log;

    @Override
	public IX509Certificate convert(Certificate source)
            throws ConversionException {
        IX509Certificate answer = (IX509Certificate) source
                .getAttribute(ATTR_X509CERTIFICATE);
        // On a cache miss the record is parsed.
        if (answer == null) {
            answer = parseCertificate(source);
            // Failed parses are not cached, so a non-X509 or unparsable record is parsed again on
            // every call and keeps returning null.
            if (answer != null) {
                answer.setAttribute(
                        X509CertificateToDBCertificateConverter.ATTR_DBCERTIFICATE,
                        source);
                source.setAttribute(ATTR_X509CERTIFICATE, answer);
            }
        }
        return answer;
    }

	public Class<Certificate> getSourceType() {
        return Certificate.class;
    }

	public Class<IX509Certificate> getTargetType() {
        return IX509Certificate.class;
    }

    protected IX509Certificate parseCertificate(Certificate source) {
        // Non-X509 records return null instead of throwing.
        if (!Certificate.TYPE_X509.equals(source.getType())) {
            // only support X509 certificates
            return null;
        }
        IX509Certificate answer = null;
        ByteArrayInputStream is = new ByteArrayInputStream(source
                .getCertificate());
        try {
            // A parse failure is logged at WARN level and yields null.
            answer = X509CertificateFactory.get().createCertificate(is);
        } catch (CertificateException e) {
            // this should not really happend, anyway
            Log.log(Level.WARN, e.getMessage(), new Object[] {e}); //$NON-NLS-1$
        } finally {
            // The stream is closed in finally, whether or not the parse succeeds.
            StreamTools.close(is);
        }
        return answer;
    }
}
