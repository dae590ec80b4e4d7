package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.common.X509V3PublicKeyCertificate;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A public key certificate read from a card file.
 */
public class CardCertificate extends X509V3PublicKeyCertificate implements ICardPublicKeyCertificate {

	/**
	 * Reads and parses the certificate file of <code>info</code>; <code>null</code> when the
	 * file cannot be read or holds no certificate.
	 */
	public static CardCertificate create(ICardProduct product, ICardConnection connection, ICardCertificateInfo info) {
		X509Certificate certificate = readCertificate(product, connection, info);
		return certificate == null ? null : new CardCertificate(certificate, info);
	}

	/**
	 * Parses the DER certificate at the start of <code>data</code> (card files are often padded
	 * behind the certificate).
	 */
	protected static X509Certificate parseCertificate(byte[] data) throws CertificateException {
		int length = data.length;
		// A DER SEQUENCE with a two-byte length (30 82 hi lo) spans 4 + length bytes. For example,
		// 30 82 05 1A gives 4 + 0x051A = 1310 bytes, so any padding after it is cut off. Other
		// length forms pass the whole array.
		if (data.length > 4 && (data[0] & 0xff) == 0x30 && (data[1] & 0xff) == 0x82) {
			// Capped at the data length, so a truncated file is passed whole and the factory
			// reports the error.
			length = Math.min(data.length, 4 + (((data[2] & 0xff) << 8) | (data[3] & 0xff)));
		}
		return (X509Certificate) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
				.generateCertificate(new ByteArrayInputStream(data, 0, length));
	}

	protected static X509Certificate readCertificate(ICardProduct product, ICardConnection connection,
			ICardCertificateInfo info) {
		if (info == null || info.getSelector() == null) {
			return null;
		}
		try {
			IFileSystemApplication fs = product.createCardApplication(connection, IFileSystemApplication.class);
			byte[] data = fs.readBinaryCached(info.getSelector());
			// Empty files, or files that do not start with a SEQUENCE tag, count as "no
			// certificate" and are not reported as a parse error.
			if (data == null || data.length == 0 || (data[0] & 0xff) != 0x30) {
				return null;
			}
			return parseCertificate(data);
		} catch (CardApplicationException | CertificateException | RuntimeException e) {
			return null;
		}
	}

	private final ICardCertificateInfo info;

	public CardCertificate(X509Certificate certificate, ICardCertificateInfo info) {
		super(certificate);
		this.info = info;
	}

	@Override
	public ICardCertificateInfo getInfo() {
		return info;
	}
}
