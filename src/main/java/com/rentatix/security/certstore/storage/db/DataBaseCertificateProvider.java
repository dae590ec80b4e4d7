/*
 * Serves certificates and private keys from the certificate database. lookupCertificates runs
 * selectCertificates inside a database action. When the filter is an IX509CertificateSelector, the
 * extendCertificateQuery steps add JPQL joins, WHERE conditions and named parameters to shared
 * buffers; any other filter loads all certificates. Each row is converted to an X509 object bound
 * to this provider. Rows that fail conversion are dropped, and the full filter is applied again in
 * memory. Private keys are found through the KeyRef row that points at a certificate's database
 * record, then decrypted with the caller's password.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.jpa.db.JPADB;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.privatekey.IPasswordProtectionSupport;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.virtualkeystore.db.CertificateDBTools;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;

public class DataBaseCertificateProvider extends CommonCertificateProvider implements
    IPresentationSupport, IPrivateKeyProvider, IPasswordProtectionSupport
{

    private static final ILogger Log = PACKAGE.Log;

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Attached around each query in selectCertificates.
     */
    private final IMonitor monitor = MonitorTools.getMonitor(DataBaseCertificateProvider.class.getName());

    protected void extendCertificateQuery(StringBuilder fromBuf, StringBuilder whereBuf,
        Map<String, Object> map, IX509CertificateSelector selector)
    {
        // The trusted step must stay first, because it appends its condition without an " AND "
        // separator and relies on whereBuf still being empty. Each later step adds " AND " itself
        // when whereBuf already has content.
        extendCertificateQueryTrusted(fromBuf, whereBuf, map, selector);
        extendCertificateQueryPrivateKey(fromBuf, whereBuf, map, selector);
        extendCertificateQuerySubject(fromBuf, whereBuf, map, selector);
        extendCertificateQuerySubjectKeyIdentifier(fromBuf, whereBuf, map, selector);
    }

    protected void extendCertificateQueryPrivateKey(StringBuilder fromBuf, StringBuilder whereBuf,
        Map<String, Object> map, IX509CertificateSelector selector)
    {
        // hasPrivateKey is a Boolean with three states; null means the query gets no key
        // condition.
        if (selector.hasPrivateKey() == null) {
            return;
        }
        if (whereBuf.length() > 0) {
            whereBuf.append(" AND "); //$NON-NLS-1$
        }
        if (selector.hasPrivateKey()) {
            // The KeyRef join is added only once, even if another step already added it.
            if (fromBuf.indexOf("KeyRef") < 0) { //$NON-NLS-1$
                fromBuf.append(", KeyRef k"); //$NON-NLS-1$
            }
            whereBuf.append("k.certificate = c"); //$NON-NLS-1$
        } else {
            // Uses a subquery, so the "no key" case needs no join.
            whereBuf.append("NOT EXISTS (SELECT k FROM KeyRef k WHERE k.certificate = c)"); //$NON-NLS-1$
        }
    }

    protected void extendCertificateQuerySubject(StringBuilder fromBuf, StringBuilder whereBuf,
        Map<String, Object> map, IX509CertificateSelector selector)
    {
        // A non-strict subject match adds no condition here; the in-memory filter in
        // lookupCertificates still checks it.
        if (selector.getSubject() == null) {
            return;
        } else if (selector.isSubjectMatchStrict()) {
            if (whereBuf.length() > 0) {
                whereBuf.append(" AND "); //$NON-NLS-1$
            }
            whereBuf.append("c.subject = :subject"); //$NON-NLS-1$
            // The subject is compared by its string form.
            map.put("subject", selector.getSubject().toString()); //$NON-NLS-1$
        }
    }

    protected void extendCertificateQuerySubjectKeyIdentifier(StringBuilder fromBuf,
        StringBuilder whereBuf, Map<String, Object> map, IX509CertificateSelector selector)
    {
        if (selector.getSubjectKeyIdentifier() == null) {
            return;
        }
        ASN1OctetString asn1;
        try {
            // The identifier is decoded as an ASN.1 OCTET STRING, and its content octets are
            // compared as a hex string.
            asn1 =
                ASN1OctetString.getInstance(ASN1Tools.create(selector.getSubjectKeyIdentifier()));
            String keyIdentifier = HexTools.bytesToHexString(asn1.getOctets());
            if (whereBuf.length() > 0) {
                whereBuf.append(" AND "); //$NON-NLS-1$
            }
            whereBuf.append("c.subjectKeyIdentifier = :keyId"); //$NON-NLS-1$
            map.put("keyId", keyIdentifier); //$NON-NLS-1$
        } catch (IOException e) {
            // If decoding fails, the condition is logged and skipped, so the query returns more
            // rows and the in-memory filter narrows them.
            Log.log(Level.WARN, e.getMessage(), new Object[] {e});
        }
    }

    protected void extendCertificateQueryTrusted(StringBuilder fromBuf, StringBuilder whereBuf,
        Map<String, Object> map, IX509CertificateSelector selector)
    {
        if (selector.isTrusted() == null) {
            return;
        }
        String trustedApplication = selector.getTrustedApplication();
        // Trusted with no application means the "default" application. The four cases are:
        // trusted=false with no application excludes any trustapp tag; trusted=false with an
        // application excludes only a tag with that value; trusted=true joins Tag and requires
        // that value.
        if ((trustedApplication == null) && selector.isTrusted()) {
            trustedApplication = "default"; //$NON-NLS-1$
        }
        if (trustedApplication == null) {
            whereBuf.append("NOT EXISTS (SELECT t.value FROM Tag t WHERE t.entityId = c.id"); //$NON-NLS-1$
            whereBuf.append(" AND t.entityType = 'Certificate' AND t.name = 'trustapp')"); //$NON-NLS-1$
        } else if (!selector.isTrusted()) {
            whereBuf.append("NOT EXISTS (SELECT t.value FROM Tag t WHERE t.entityId = c.id"); //$NON-NLS-1$
            whereBuf.append(" AND t.entityType = 'Certificate' AND t.name = 'trustapp'"); //$NON-NLS-1$
            whereBuf.append(" AND t.value = :trustapp)"); //$NON-NLS-1$
            map.put("trustapp", trustedApplication); //$NON-NLS-1$
        } else {
            // The Tag join is added only once.
            if (fromBuf.indexOf("Tag") < 0) { //$NON-NLS-1$
                fromBuf.append(", Tag t"); //$NON-NLS-1$
            }
            whereBuf.append("t.entityId = c.id"); //$NON-NLS-1$
            whereBuf.append(" AND t.entityType = 'Certificate' AND t.name = 'trustapp'"); //$NON-NLS-1$
            whereBuf.append(" AND t.value = :trustapp"); //$NON-NLS-1$
            map.put("trustapp", trustedApplication); //$NON-NLS-1$
        }
    }

    protected JPADB getCertificateDB()
    {
        // Reads the certificate database from the shared environment on every call.
        return CertificateDBEnvironment.get().getCertificateDB();
    }

    public String getLabel()
    {
        return Msg.getString("DataBaseCertificateProvider.Label"); //$NON-NLS-1$
    }

    @SuppressWarnings("null")
    public PrivateKey getPrivateKey(IX509PublicKeyCertificate publicKeyCertificate,
        IPasswordProvider provider) throws UnrecoverableKeyException, IOException
    {
        // If the certificate cannot be converted or has no key row, keyRef is null and is still
        // passed on.
        @SuppressWarnings("null")
		KeyRef keyRef = lookupKeyRef(publicKeyCertificate);
        // The password is requested from the provider on every call, before decryption is tried.
        Secret password = provider.getPassword();
        try {
            return CertificateDBTools.getPrivateKey(keyRef, password);
        } catch (UnrecoverableKeyException ex) {
            // down: rethrow
            throw ex;
        } catch (GeneralSecurityException ex) {
            // Any other security failure becomes an UnrecoverableKeyException with the original as
            // its cause, so callers only deal with the declared exceptions.
            UnrecoverableKeyException ex2 = new UnrecoverableKeyException(ex.getMessage());
            ex2.initCause(ex);
            throw ex2;
        }
    }

    public String getProviderName()
    {
        // Names the Bouncy Castle JCA provider.
        return "BC";//$NON-NLS-1$
    }

    public boolean hasPrivateKey(IX509PublicKeyCertificate publicKeyCertificate)
    {
        // Returns false both when no KeyRef row exists and when the certificate cannot be mapped
        // to a database record.
        return (lookupKeyRef(publicKeyCertificate) != null);
    }

    public boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate publicKeyCertificate)
    {
        // @TODO : add funtionality
        // Search the KeyRef, return if key is passwordprotected
        return true;
    }

    public Iterator<IX509Certificate> lookupCertificates(final IX509CertificateFilter filter)
    {
        // The query runs inside a database action; only the resulting iterator leaves it.
        Iterator<IX509Certificate> iter =
            CertificateDBEnvironment.get().getCertificateDB().performAction(
                new IFunctor<Iterator<IX509Certificate>>()
                {
                    @Override
                    public Iterator<IX509Certificate> perform(IFunctorCall call)
                        throws FunctorException
                    {
                        return selectCertificates(filter);
                    }
                });
        // Drops the null entries produced by rows that failed conversion.
        iter = new NullFilterIterator<IX509Certificate>(iter);
        // Applies the complete filter again in memory, covering any criteria that the query did
        // not express.
        return new CertificateFilterIterator(iter, filter);
    }

    protected KeyRef lookupKeyRef(IX509PublicKeyCertificate publicKeyCertificate)
    {
        try {
            // A certificate without a database record raises ConversionException, which is logged;
            // the method then returns null.
            final Certificate dbCertificate = CertificateDBTools.getDBCertificate(publicKeyCertificate);
            return CertificateDBEnvironment.get().getCertificateDB().performAction(
                new IFunctor<KeyRef>()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public KeyRef perform(IFunctorCall call) throws FunctorException
                    {
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("certificate", dbCertificate); //$NON-NLS-1$
                        // Looks up the single KeyRef whose certificate parameter matches the
                        // database record.
                        return (KeyRef) KeyRef.META.querySingle(parameters);
                    }
                });
        } catch (ConversionException e) {
            Log.log(Level.WARN, e.getMessage(), new Object[] {e});
        }
        return null;
    }

    protected void refresh()
    {
        // Called by DBBasedVirtualKeyStoreEnvironment when its key store changes; notifies this
        // provider's listeners.
        triggerChanged();
    }

    @SuppressWarnings( {"unchecked", "null"})
    protected Iterator<IX509Certificate> selectCertificates(IX509CertificateFilter filter)
    {
        List<Certificate> collection = null;
        try {
            // detach runs in finally, so the monitor is released even if the query throws.
            monitor.attach();
            if (filter instanceof IX509CertificateSelector) {
                StringBuilder buf = new StringBuilder();
                buf.append("SELECT c FROM "); //$NON-NLS-1$
                // Example: a selector with trusted=true, no application and hasPrivateKey=true
                // yields "SELECT c FROM Certificate c, Tag t, KeyRef k WHERE t.entityId = c.id AND
                // t.entityType = 'Certificate' AND t.name = 'trustapp' AND t.value = :trustapp AND
                // k.certificate = c", with trustapp set to "default".
                StringBuilder fromBuf = new StringBuilder("Certificate c"); //$NON-NLS-1$
                StringBuilder whereBuf = new StringBuilder(""); //$NON-NLS-1$
                HashMap<String, Object> map = new HashMap<String, Object>();
                extendCertificateQuery(fromBuf, whereBuf, map, (IX509CertificateSelector) filter);
                buf.append(fromBuf);
                // When no criteria apply, the WHERE keyword is left out completely.
                if (whereBuf.length() > 0) {
                    buf.append(" WHERE ").append(whereBuf); //$NON-NLS-1$
                }
                if (Log.isLoggable(Level.TRACE)) {
                    Log.log(Level.TRACE,
                        "Querying certificates: " + buf.toString() + "with parameters " + map, //$NON-NLS-1$ //$NON-NLS-2$
                        new Object[] {});
                }
                collection = Certificate.META.query(buf.toString(), map);
            } else {
                if (Log.isLoggable(Level.TRACE)) {
                    Log.log(Level.TRACE, "Querying all certificates", new Object[] {}); //$NON-NLS-1$
                }
                // A filter that is not a selector gives no query criteria, so every certificate is
                // loaded and left to the in-memory filter.
                collection = Certificate.META.all();
            }
        } finally {
            monitor.detach();
        }
        return new ConversionIterator<Certificate, IX509Certificate>(collection.iterator())
        {
            @Override
            protected IX509Certificate createTargetObject(Certificate source)
            {
                try {
                    // A conversion failure is logged and yields null, which NullFilterIterator in
                    // lookupCertificates removes.
                    IX509Certificate answer = CertificateDBTools.getX509Certificate(source);
                    if (answer instanceof CommonX509Certificate) {
                        ((CommonX509Certificate) answer).setCertificateProvider(DataBaseCertificateProvider.this);
                    }
                    return answer;
                } catch (ConversionException e) {
                    Log.log(Level.WARN, e.getMessage(), new Object[] {e});
                }
                return null;
            }
        };
    }

}
