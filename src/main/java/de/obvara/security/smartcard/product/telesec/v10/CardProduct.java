/*
 * Card product that filters which certificates are shown and works out a signature-key restriction
 * value. A certificate is accepted only when the base class accepts it and the environment's show
 * setting allows it. After acceptance it reads the descriptor of every private key. The
 * restriction check reads the first key-descriptor record under the SigG directory and searches it
 * for a fixed byte sequence.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.tcos.KeydObject;
import de.obvara.security.smartcard.os.tcos.Tcos3Tools;
import de.obvara.security.smartcard.product.telesec.common.TelesecEnvironment;
import de.obvara.tools.collection.ByteArrayTools;

public class CardProduct extends CiCardProduct {

	/**
	 * If this byte sequence appears anywhere in the first key-descriptor record, the restriction
	 * result is 1.
	 */
	private static final byte[] KEY_RESTRICTED_KEY_PATTERN = new byte[] { 122,
			12, -109 };

	@Override
	public boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		if (!super.acceptCardHolderCertificate(certificate)) {
			return false;
		}
		// The environment's setting is consulted only when the base check has already passed.
		return TelesecEnvironment.get().isShowCertificate(certificate);
	}

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection)
			throws CardApplicationException {
		super.accepted(factory, connection);
		// Each descriptor is read over the connection passed in. A null descriptor takes the else
		// branch, the same as a key that can sign.
		for (IPrivateKeyInfo privateKeyInfo : getCardInfo().getPrivateKeyInfos()) {
			KeydObject keyd = Tcos3Tools.getKeydObject(connection, this,
					privateKeyInfo);
			if ((keyd != null) && !keyd.supportsDigitalSignature()) {
				if (keyd.supportsEncryption()) {
					Mechanism ct = new Mechanism();
					ct.setId("ct");
					ct.setOperation("CT");
					ct.setAlgorithmRef(10);
				}
			} else {
				Mechanism dst = new Mechanism();
				dst.setId("dst");
				dst.setOperation("DST");
				dst.setAlgorithmRef(2);
			}
		}
	}

	@Override
    protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication app = createCardApplication(connection,
				IFileSystemApplication.class);
		app.selectDf(getCardInfo().lookupFileSelector("SigG"), false);
		// The cached read of record 1 can spare a repeat card round trip when this is called
		// again.
		byte[] buffer = app
				.readRecordCached(Tcos3Tools.EF_KEYD, 1);
		// A search result of -1 means the sequence was not found. That case returns -1, and a
		// match returns 1.
		if (ByteArrayTools.indexOf(buffer, 0, buffer.length,
				KEY_RESTRICTED_KEY_PATTERN, 0, KEY_RESTRICTED_KEY_PATTERN.length,
				0) != -1) {
		    return 1;
		} else {
		    return -1;
		}
    }

}
