/*
 * Runs chip authentication with a card. generalAuthenticate first sends an ISO 7816 Manage
 * Security Environment Set AT naming a fixed protocol OID. It then sends General Authenticate
 * carrying the terminal's public key and parses the card's reply. The nonce and token from that
 * reply are kept in fields and returned by getNonce and getAuthenticationToken, which give null
 * until generalAuthenticate has succeeded.
 */
package de.obvara.tr3110.eac;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tr3110.asn1.Asn1Tools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ChipAuthenticationApplication extends CardApplicationAdapter {

	private static final ILogger Log = PACKAGE.Log;

	private byte[] nonce;

	private byte[] authenticationToken;

	public void generalAuthenticate(byte[] terminalPublicKey) throws CardApplicationException {
		Log.log(Level.TRACE, "general authenticate", new Object[0]);
		try {
			// Only the OID content from Asn1Tools.getElementContent goes under tag 0x80. Any
			// exception in this step, a card error included, is rethrown through
			// CardApplicationException.create.
			byte[] asnEncodedOid = Asn1Tools.getElementContent(new ASN1ObjectIdentifier(
					"0.4.0.127.0.7.2.2.3.2.2"));
			TlvTemplate mseAt = new TlvTemplate();
			mseAt.addElement(new Iso7816BerElement(0x80, asnEncodedOid));
			cmd(0x00, 0x22, 0x41, 0xa4, mseAt.getEncoded(), -1);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
		//
		TlvElement xPk = new Iso7816BerElement(0x80, EcTools
				.sanitizeECPointX9Uncompressed(terminalPublicKey));
		// The key is first brought to X9 uncompressed form and tagged 0x80, then wrapped in the
		// 0x7C dynamic authentication data template.
		TlvElement gaData = new Iso7816BerElement(0x7c, xPk.getEncoded());
		byte[] resp = cmd(0x00, 0x86, 0x00, 0x00, gaData.getEncoded(), 0).getData();

		try {
			// The reply is parsed as one element whose template holds tag 0x81 for the nonce and
			// 0x82 for the token. A parse failure is wrapped as CardApplicationException.
			TlvElement respTlv = (TlvElement) Iso7816BerElement.parseElement(resp, 0, resp.length);
			TlvTemplate tmpl = respTlv.getTemplate();
			TlvElement auth = tmpl.getElementTagged(0x81);
			nonce = auth.getValue();
			TlvElement token = tmpl.getElementTagged(0x82);
			authenticationToken = token.getValue();
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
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
		// Returns null, so this application describes no authentication PIN.
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ChipAuthenticationApp";
	}

	public byte[] getAuthenticationToken() {
		return authenticationToken;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.smartcard.model.app.CardApplicationAdapter#getCardApplicationType()
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ChipAuthenticationApplication.class;
	}

	public byte[] getNonce() {
		return nonce;
	}

}
