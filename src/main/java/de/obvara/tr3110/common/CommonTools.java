package de.obvara.tr3110.common;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tr3110.asn1.CardVerifiableCertificate;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.CertificateReference;
import de.obvara.tr3110.asn1.SecurityInfos;
import de.obvara.tr3110.eac.CaOid;
import de.obvara.tr3110.pace.PaceOid;
import de.obvara.tr3110.ri.RiOid;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Values read from the card are cached as attributes on the card object, so later calls on any
 * connection to the same card skip the read.
 */
public class CommonTools {

	private static final ILogger Log = PACKAGE.Log;

	private static final Attribute ATTR_SECURITY_INFOS = new Attribute("SecurityInfos");

	private static final Attribute ATTR_EF_CARD_ACCESS = new Attribute("EFCardAccess");

	/**
	 * Build a certificate chain by recursively traversing the provided list of
	 * {@link CardVerifiableCertificate}s starting with the one whose
	 * certification authority reference is sourceCvCa.
	 * 
	 * This method is intended to be used with a previously retrieved list of
	 * CVCertificates for a card. Call this method with the
	 * {@link CertificateReference} that points to an already used Terminal CVCA
	 * and see if certificates are ready on the card for the verification of
	 * your terminals.
	 * 
	 * @param csCvCaDeviceCertificates
	 * @param sourceCvCa
	 * @return the chain of certificates, empty if no certificate references
	 *         sourceCvCa
	 */
	public static List<CardVerifiableCertificate> buildCertificateChain(
			List<CardVerifiableCertificate> csCvCaDeviceCertificates,
			CertificateReference sourceCvCa) {
		// Only the first certificate issued by sourceCvCa is followed, then the chain continues
		// from its holder reference; self-signed certificates are skipped, but a longer reference
		// cycle in the list would recurse without end.
		List<CardVerifiableCertificate> csCvDevCertificates = new ArrayList<CardVerifiableCertificate>();
		for (Iterator<CardVerifiableCertificate> it = csCvCaDeviceCertificates.iterator(); it.hasNext();) {
			CardVerifiableCertificate nexCv = it.next();
			if (nexCv.getCertificateBody().getCertificationAuthorityReference()
					.equals(sourceCvCa)
					&& !nexCv.getCertificateBody().getCertificateHolderReference()
							.equals(sourceCvCa)) {
				csCvDevCertificates.add(nexCv);
				csCvDevCertificates.addAll(buildCertificateChain(csCvCaDeviceCertificates,
						nexCv.getCertificateBody().getCertificateHolderReference()));
				break;
			}
		}
		return csCvDevCertificates;
	}

	/**
	 * Only public fields are inspected; non-static or non-string fields throw and are ignored, and
	 * the first field whose value equals pOID wins.
	 */
	protected static String findFieldNameWithValue(Class pClass, String pOID) {
		Field[] fields = pClass.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field toCheckField = fields[i];
			try {
				String fieldValue = (String) toCheckField.get(null);
				if (pOID.equals(fieldValue)) {
					return toCheckField.getName();
				}
			} catch (Exception ex) {
				// skip fields that are not readable static strings
			}
		}
		return null;
	}

	/**
	 * This method returns the {@link CardVerifiableCertificate} with the CHAT
	 * role basic, of the specified list of certificates, if such a certificate
	 * exists.
	 * 
	 * @param pCertificateList
	 *            the list of certificates, which is intended to be tested
	 * @return the certificate with the basic role or <code>null</code> if none
	 *         of the certificates is of the basic role
	 * 
	 */
	public static CardVerifiableCertificate getCertificateTerminalRoleBasic(
			List<CardVerifiableCertificate> pCertificateList) {
		//
		// traverse the list of certificates, find the first
		// certificate, which is TA role basic
		//
		for (Iterator<CardVerifiableCertificate> i = pCertificateList.iterator(); i
				.hasNext();) {
			CardVerifiableCertificate cert = i.next();
			CertificateHolderAuthorizationTemplate chat = cert
					.getCertificateBody().getChat();
			// Certificates without a CHAT are skipped rather than failing.
			if ((chat != null) && chat.getTerminalRoleRole() == TerminalRoleRole.BASIC) {
				return cert;
			}
		}
		return null;
	}

	public static byte[] getCompressedPublicKey(byte[] key) {
		return null;
	}

	public static byte[] getEFCardAccess(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// Lazy load: the file is read only if no cached copy exists, and the value is looked up
		// again so the stored attribute is what is returned.
		byte[] data = lookupEFCardAccess(connection);
		if (data == null) {
			initEFCardAccess(product, connection);
		}
		return lookupEFCardAccess(connection);
	}

	public static SecurityInfos getSecurityInfos(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// Same lazy pattern as the card access file; parsing happens at most once per card while
		// the attribute stays set.
		SecurityInfos scurityInfos = lookupSecurityInfos(connection);
		if (scurityInfos == null) {
			initSecurityInfos(product, connection);
		}
		return lookupSecurityInfos(connection);
	}

	public static void initEFCardAccess(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		IFileSystemApplication fsApp = cardProduct.createCardApplication(connection,
				IFileSystemApplication.class);
		byte[] data = fsApp.readBinaryCached(cardProduct.getCardInfo().lookupFileSelector(
				"EF.CardAccess"));
		// The raw bytes are stored even when null, in which case a later call reads the file
		// again.
		connection.getCard().setAttribute(ATTR_EF_CARD_ACCESS, data);
	}

	public static void initSecurityInfos(ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// Goes through the cached getter so the file is not read twice.
		byte[] data = getEFCardAccess(product, connection);
		SecurityInfos infos;
		try {
			infos = (SecurityInfos) ASN1BasedTools.create(SecurityInfos.FACTORY, data);
		} catch (IOException e) {
			// Parse errors are reported as card application errors so callers handle one exception
			// type.
			throw CardApplicationException.create(e);
		}
		connection.getCard().setAttribute(ATTR_SECURITY_INFOS, infos);
	}

	protected static byte[] lookupEFCardAccess(ICardConnection connection) {
		return (byte[]) connection.getCard().getAttribute(ATTR_EF_CARD_ACCESS);
	}

	protected static SecurityInfos lookupSecurityInfos(ICardConnection connection) {
		return (SecurityInfos) connection.getCard().getAttribute(ATTR_SECURITY_INFOS);
	}

	/**
	 * Resolves a given OID to a descriptive constant name
	 * 
	 * @param pOID
	 *            the OID to resolve
	 * @return descriptive constant name if found, else "&lt;unknown&gt;"
	 */
	public static String resolveOid(String pOID) {
		// Lookup order decides the result when the same OID appears in several constant classes.
		Class[] classconstants2lookup = new Class[] { CommonOid.class, CaOid.class,
				RiOid.class,
				PaceOid.class };
		for (int j = 0; j < classconstants2lookup.length; j++) {
			String name = findFieldNameWithValue(classconstants2lookup[j], pOID);
			if (name != null) {
				return name;
			}
		}
		return "<unknown>";
	}
}
