/*
 * Drives terminal authentication against a card. Callers first set the certificate list, the
 * starting certification authority reference, the auxiliary data and the ephemeral public key.
 * perform reads all four, verifies the certificate chain on the card one certificate at a time,
 * and ends with a Set AT naming the last certificate's holder and key. getChallenge fetches and
 * caches the card challenge, and externalAuthenticate sends a signature computed by the caller.
 */
package de.obvara.tr3110.eac;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tr3110.asn1.Asn1Tools;
import de.obvara.tr3110.asn1.CardVerifiableCertificate;
import de.obvara.tr3110.asn1.CertificateReference;
import de.obvara.tr3110.common.CommonTools;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.util.Arrays;

public class TerminalAuthenticationApplication extends CardApplicationAdapter {

	/**
	 * These four fields are filled only by the setters and read by perform. All but the ephemeral
	 * key are stored as given.
	 */
	private List<CardVerifiableCertificate> cvCertificates;
	private CertificateReference certificationAuthority;
	private byte[] auxiliaryData;
	private byte[] ephemeralPublicKey;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Filled on the first getChallenge call and reused for the life of this object.
	 */
	private byte[] challenge;

	protected ResponseAPDU cmdMseVerifyDst(CertificateReference chr)
			throws CardApplicationException {
		// MSE Set DST (P1 0x81, P2 0xB6) carrying the given certification authority reference
		// under tag 0x83.
		Iso7816BerElement cr = new Iso7816BerElement(0x83, chr
				.getEncoded());

		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		return sendRequest(cmd, cmd.createRaw(0x81, 0xB6, cr.getEncoded()));
	}

	protected ResponseAPDU cmdPsoVerifyCertificate(byte[] certificate)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		// perform passes the DER body and signature already joined into one array.
		return sendRequest(cmd, cmd.createVerifyCertificate(certificate));
	}

	/**
	 * Remove the leading point format byte from an uncompressed public key and
	 * keep only the x coordinate.
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	protected byte[] compress(byte[] data) throws IOException {
		final int OFFSET = 1;
		// For a 65-byte uncompressed point (0x04, 32 bytes X, 32 bytes Y) the length is (65 - 1) /
		// 2 = 32, and bytes 1 to 32 of the input are copied, which is the X coordinate.
		byte[] result = new byte[(data.length - OFFSET) / 2];
		// copy the first half of the remaining bytes
		System.arraycopy(data, OFFSET, result, 0, result.length);
		return result;
	}

	public void externalAuthenticate(byte[] signature) throws CardApplicationException {
		Log.log(Level.TRACE, "external authenticate", new Object[0]);
		// Sends the caller's signature unchanged. Nothing here computes or checks it.
		cmd(0x00, 0x82, 0x00, 0x00, signature, -1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#getAuthenticationPinInfo
	 * ()
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "TerminalAuthenticationApp";
	}

	public byte[] getAuxiliaryData() {
		return auxiliaryData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.smartcard.model.app.CardApplicationAdapter#getCardApplicationType()
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return TerminalAuthenticationApplication.class;
	}

	public CertificateReference getCertificationAuthority() {
		return certificationAuthority;
	}

	public byte[] getChallenge() throws CardApplicationException {
		if (challenge == null) {
			Log.log(Level.DEBUG, "TerminalAuthentication get challenge",
					new Object[0]);
			// Get Challenge expecting 8 bytes. Arrays.copyOf makes the cached value exactly 8
			// bytes, truncating a longer reply or zero-padding a shorter one.
			challenge = Arrays.copyOf(cmd(0x00, 0x84, 0x00, 0x00, null, 8).getData(), 8);
		}
		return challenge;
	}

	public List<CardVerifiableCertificate> getCvCertificates() {
		return cvCertificates;
	}

	public byte[] getEphemeralPublicKey() {
		return ephemeralPublicKey;
	}

	public void perform() throws CardApplicationException {
		// The chain starts at the certificate issued by certificationAuthority and follows holder
		// references, so each certificate's issuer is the previous certificate's holder.
		List<CardVerifiableCertificate> cvCerts = CommonTools.buildCertificateChain(
				cvCertificates, getCertificationAuthority());
		// perform verify_certificate command for all certificates
		for (CardVerifiableCertificate cvCert : cvCerts) {
			CertificateReference cAuthRef = cvCert.getCertificateBody()
					.getCertificationAuthorityReference();

			Log.log(Level.DEBUG, "TA verify using " + cAuthRef, new Object[0]);
			// The issuer reference is set before each verify, in chain order.
			cmdMseVerifyDst(cAuthRef);

			byte[] bodyEncoded;
			try {
				bodyEncoded = cvCert.getCertificateBody().getDEREncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			byte[] sigEncoded = cvCert.getSignatureEncoded();

			// Verify Certificate takes the DER body followed directly by the encoded signature.
			// For example, a 200-byte body and a 70-byte signature give 270 bytes.
			byte[] content = new byte[bodyEncoded.length + sigEncoded.length];

			System.arraycopy(bodyEncoded, 0, content, 0, bodyEncoded.length);
			System.arraycopy(sigEncoded, 0, content, bodyEncoded.length,
					sigEncoded.length);

			cmdPsoVerifyCertificate(content);
		}

		// The chain must hold at least one certificate. Its last certificate supplies the key OID
		// and holder reference for Set AT.
		CardVerifiableCertificate lastCert = cvCerts.get(cvCerts.size()
				- 1);
		try {
			byte[] oidBytes = Asn1Tools.getElementContent(lastCert
					.getCertificateBody().getPublicKey().getIdentifierOID());
			CertificateReference chr = lastCert.getCertificateBody()
					.getCertificateHolderReference();

			// This local shadows the field. Only the X coordinate of the stored uncompressed key
			// is sent, under tag 0x91.
			byte[] ephemeralPublicKey = compress(getEphemeralPublicKey());

			TlvTemplate mseAt = new TlvTemplate();
			mseAt.addElement(new Iso7816BerElement(0x80,
					oidBytes));
			mseAt.addElement(new Iso7816BerElement(0x83,
					chr.getEncoded()));
			// The auxiliary data must be non-null and one complete encoded BER element, because it
			// is parsed and inserted as is rather than wrapped in a tag here.
			mseAt.addElement(Iso7816BerElement.parseElement(
					getAuxiliaryData(), 0, getAuxiliaryData().length));
			mseAt.addElement(new Iso7816BerElement(
					0x91, ephemeralPublicKey));

			Log.log(Level.DEBUG, "TA mse set at", new Object[0]);
			// MSE Set AT (P1 0x81, P2 0xA4) carrying the OID, holder reference, auxiliary data and
			// key in that order.
			cmd(0x00, 0x22, 0x81, 0xA4, mseAt.getEncoded(), -1);
		} catch (IOException e2) {
			throw CardApplicationException.create(e2);
		}
	}

	public void setAuxiliaryData(byte[] auxiliaryData) {
		this.auxiliaryData = auxiliaryData;
	}

	public void setCertificationAuthority(CertificateReference certificationAuthority) {
		this.certificationAuthority = certificationAuthority;
	}

	public void setCvCertificates(List<CardVerifiableCertificate> cvCertificates) {
		this.cvCertificates = cvCertificates;
	}

	public void setEphemeralPublicKey(byte[] ephemeralPublicKey) {
		// The key is brought to X9 uncompressed form on entry, so compress can drop the leading
		// byte and keep the first half as X.
		this.ephemeralPublicKey = EcTools
				.sanitizeECPointX9Uncompressed(ephemeralPublicKey);
	}

}
