/*
 * Recognizes the identity card by adding one test to the generic product check: EF.DIR must list a
 * fixed application identifier. When certificate-extraction or signing applications are set up, it
 * opens a PACE channel with the CAN and binds the card holder certificates from PKCS#15 to the
 * certificate-extraction, sign and qualified-sign applications. The PIN id constants name the CAN,
 * eID PIN and QSig PIN entries that are looked up in the card info. The credential applications of
 * this package use the same constants.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.security.smartcard.model.CardApplicationInfo;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;
import de.obvara.tr3110.pace.IPaceApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * CardProduct implementation for the Personalausweis.
 * 
 */
public class CardProduct extends CiCardProduct {

	public static final String PIN_CAN = "PIN.CAN";

	public static final String PIN_PIN = "PIN.PIN";

	public static final String PIN_QSIG = "PIN.QSIG";

	@Override
	public boolean accept(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
		// The EF.DIR read runs only when the generic check passes, so a card rejected there never
		// gets the extra file access.
		if (super.accept(factory, connection)) {
			return isEIDApplicationSupported(factory, connection);
		}
		return false;
	}

	private boolean isEIDApplicationSupported(ICardProductFactory factory, ICardConnection connection) {
		CardFileSelector fileId = getCardInfo().lookupFileSelector("EF.DIR"); //$NON-NLS-1$
		byte[] AID = HexTools.hexStringToBytes("E80704007F00070302"); //$NON-NLS-1$
		try {
			IFileSystemApplication fileSystem = createCardApplication(connection, IFileSystemApplication.class);
			byte[] bytes = fileSystem.readBinary(fileId);
			try (TlvInputStream crtIn = new Iso7816SimpleInputStream(bytes, 0, bytes.length)) {
				// Each top-level EF.DIR element is read as a template whose first inner element
				// holds the application identifier. Iteration stops when readElement returns null,
				// and the first matching identifier returns true.
				for (TlvElement t_aid = crtIn.readElement(); t_aid != null; t_aid = crtIn.readElement()) {
					byte[] aid = t_aid.getTemplate().getElementAt(0).getValue();
					if (Arrays.equals(AID, aid)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// errors reading EF.DIR mean the eID application is not supported
		}
		return false;
	}

	@Override
	protected void updateCardApplicationInfo(ICardConnection connection, CardApplicationInfo cardApplicationInfo)
			throws CardApplicationException {
		super.updateCardApplicationInfo(connection, cardApplicationInfo);
		// The binding step runs only for application types assignable to certificate extraction or
		// signing. Other applications keep what the superclass set up.
		if (IExtractCertificateApplication.class.isAssignableFrom(cardApplicationInfo.getCardApplicationType())
				|| ISignApplication.class.isAssignableFrom(cardApplicationInfo.getCardApplicationType())) {
			// bind the signature certificates to the certificate and sign applications
			IPinInfo canInfo = getCardInfo().lookupPinInfo(PIN_CAN);
			// this establishes a secure channel (before certificates are listed)
			NPATools.establishPaceChannel(connection, canInfo, null, "0.4.0.127.0.7.3.1.2.3", IPaceApplication.DD_SIGNATURE_TERMINAL);
			// Qualified certificates are preferred, and the plain signature certificates are used
			// only when there are none. The binding list can therefore be empty if neither kind
			// exists.
			Collection<ICardHolderCertificateInfo> authCertificateInfos = NPATools.getPkcs15(this, connection)
					.getCardHolderCertificateInfosQes();
			if (authCertificateInfos.size() == 0) {
				authCertificateInfos = NPATools.getPkcs15(this, connection).getCardHolderCertificateInfosSignature();
			}
			List bindings = new ArrayList<>();
			for (ICardHolderCertificateInfo authCertificateInfo : authCertificateInfos) {
				CardApplicationBinding binding = new CardApplicationBinding();
				binding.setCardHolderCertificateInfo(authCertificateInfo);
				bindings.add(binding);
			}
			// The same binding list goes to all three application infos, so each sees identical
			// certificate bindings. The casts assume the lookups return CardApplicationInfo
			// instances.
			setBindings((CardApplicationInfo) getCardInfo().lookupCardApplicationInfo(IExtractCertificateApplication.class), bindings);
			setBindings((CardApplicationInfo) getCardInfo().lookupCardApplicationInfo(ISignApplication.class), bindings);
			setBindings((CardApplicationInfo) getCardInfo().lookupCardApplicationInfo(IQSignApplication.class), bindings);
		}
	}
}
