package de.obvara.security.method.pkcs7.decryption;

import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.KeyAgreeRecipientIdentifier;
import de.obvara.asn1.cms.RecipientEncryptedKeys;
import de.obvara.asn1.cms.RecipientIdentifier;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterLiteral;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterTools;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of tools to use while decrypting PKCS7 data.
 */
public class PKCS7DecryptionTools {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Create the selector for suitable recipient keys for <code>envelopedData
	 * </code>.
	 * 
	 * @param envelopedData
	 *            The envelopedData to create the selector for.
	 * @return A filter accepting certificates of any of the recipients.
	 * @throws IOException
	 */
	public static IX509CertificateFilter createCertificateSelector(
			EnvelopedData envelopedData) throws IOException {
		// Starts from REJECT and ORs in one filter per recipient, so with no recipients nothing
		// matches. With three recipients the result nests as Or(Or(Or(REJECT,a),b),c).
		IX509CertificateFilter result = X509CertificateFilterLiteral.REJECT;
		RecipientInfos recipientInfos = envelopedData.getRecipientInfos();
		for (int i = 0; i < recipientInfos.size(); i++) {
			RecipientInfo recipientInfo = recipientInfos.get(i);
			IX509CertificateFilter selector = createCertificateSelector(recipientInfo);
			result = new X509CertificateFilterOr(result, selector);
		}
		return result;
	}

	/**
	 * Create the filter for suitable recipient keys for <code>recipientInfo
	 * </code>.
	 * 
	 * @param recipientInfo
	 *            The {@link RecipientInfo} to create the filter for.
	 * @return A filter to find suitable recipient certificates.
	 * @throws IOException
	 */
	public static IX509CertificateFilter createCertificateSelector(
			RecipientInfo recipientInfo) throws IOException {
		List<IX509CertificateSelector> selectors = createCertificateSelectors(recipientInfo);
		// With an empty selector list, as for unsupported recipient kinds, the result is whatever
		// X509CertificateFilterTools.or gives for no filters.
		return X509CertificateFilterTools.or(selectors
				.toArray(new IX509CertificateFilter[selectors.size()]));
	}

	/**
	 * Create the list of selectors for suitable recipient keys for
	 * <code>recipientInfo</code>
	 * 
	 * @param recipientInfo
	 *            The recipientInfo to create the selectors for.
	 * @return A list of selectors, providing suitable certificates.
	 * @throws IOException
	 */
	public static List<IX509CertificateSelector> createCertificateSelectors(
			RecipientInfo recipientInfo) throws IOException {
		// Key transport yields one selector and key agreement one per encrypted key; other kinds
		// only log and yield an empty list.
		List<IX509CertificateSelector> result = new ArrayList<>();
		if (recipientInfo.isKeyTransRecipientInfo()) {
			X509CertificateSelector certificateSelector = new X509CertificateSelector();
			certificateSelector.setSecurityApplication("decryption");
			// Only certificates with a usable private key can decrypt, so others are excluded up
			// front.
			certificateSelector.setHasPrivateKey(true);
			RecipientIdentifier rid = recipientInfo.getKeyTransRecipientInfo()
					.getRecipientIdentifier();
			if (rid.isIssuerAndSerialNumber()) {
				IssuerAndSerialNumber issuerAndSerialNumber = rid
						.getIssuerAndSerialNumber();
				certificateSelector.setSerialNumber(issuerAndSerialNumber
						.getSerialNumber().getValue());
				// The issuer is matched by its DER encoding together with the serial number.
				certificateSelector.setIssuer(issuerAndSerialNumber.getIssuer()
						.getDEREncoded());
			} else {
				// The subject key identifier is passed as the DER encoding of the identifier
				// object.
				certificateSelector.setSubjectKeyIdentifier(rid
						.getSubjectKeyIdentifier().getDEREncoded());
			}
			result.add(certificateSelector);
		} else if (recipientInfo.isKeyAgreeRecipientInfo()) {
			RecipientEncryptedKeys recipientEncryptedKeys = recipientInfo
					.getKeyAgreeRecipientInfo().getRecipientEncryptedKeys();
			// A key agreement recipient info may address several recipients, one encrypted key
			// each, so each gets its own selector.
			for (int i = 0; i < recipientEncryptedKeys.size(); ++i) {
				KeyAgreeRecipientIdentifier rid = recipientEncryptedKeys
						.get(i).getRid();
				X509CertificateSelector certificateSelector = new X509CertificateSelector();
				certificateSelector.setSecurityApplication("decryption");
				certificateSelector.setHasPrivateKey(true);
				if (rid.isIssuerAndSerialNumber()) {
					IssuerAndSerialNumber issuerAndSerialNumber = rid
							.getIssuerAndSerialNumber();
					certificateSelector.setSerialNumber(issuerAndSerialNumber
							.getSerialNumber().getValue());
					certificateSelector.setIssuer(issuerAndSerialNumber
							.getIssuer().getDEREncoded());
				} else {
					// Here the raw identifier bytes are used, unlike the DER encoding in the key
					// transport branch.
					certificateSelector.setSubjectKeyIdentifier(rid
							.getRecipientKeyIdentifier().getSubjectKeyIdentifier()
							.getBytes());
				}
				result.add(certificateSelector);
			}
		} else if (recipientInfo.isKEKRecipientInfo()) {
			Log.log(Level.WARN, "KEKRecipientInfo not supported");
		} else if (recipientInfo.isPasswordRecipientInfo()) {
			Log.log(Level.WARN, "PasswordRecipientInfo not supported");
		} else if (recipientInfo.isOtherRecipientInfo()) {
			Log.log(Level.WARN, "OtherRecipientInfo not supported");
		} else {
			Log.log(Level.WARN, "unknown RecipientInfo type");
		}
		return result;
	}

	/**
	 * Return all certificates from <code>certificateProvider</code> that match
	 * <code>envelopedData</code>.
	 * 
	 * @param envelopedData
	 *            The search criteria.
	 * @param certificateProvider
	 *            The {@link ICertificateProvider} to use for certificate search.
	 * @return An iterator to iterate all matching certificates
	 */
	public static Iterator<IX509Certificate> lookupCertificates(
			EnvelopedData envelopedData, ICertificateProvider certificateProvider) {
		// One lookup iterator per recipient; they are chained lazily, so certificates appear
		// grouped by recipient in recipient order.
		Collection<Iterator<IX509Certificate>> result = new ArrayList<>();
		RecipientInfos recipientInfos = envelopedData.getRecipientInfos();
		for (int i = 0; i < recipientInfos.size(); i++) {
			RecipientInfo recipientInfo = recipientInfos.get(i);
			Iterator<IX509Certificate> it;
			try {
				// An IOException while building a recipient's selector only drops that recipient;
				// the remaining ones are still searched.
				it = certificateProvider
						.lookupCertificates(createCertificateSelector(recipientInfo));
				result.add(it);
			} catch (IOException e) {
				// skip recipients whose selector cannot be created
			}
		}
		return new NestedIterator<IX509Certificate>(result.iterator());
	}

}
