/*
 * Reports the card label and serial number. The label comes from the token info file found under
 * "EF.TOKEN". If that file is missing, yields no info or any step throws, the base label is used
 * instead. The serial number is read through the Starcos 3.4 helper and rendered as hex.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;
import de.obvara.security.smartcard.pkcs15.CardInfo;
import de.obvara.security.smartcard.pkcs15.PKCS15Tools;
import de.obvara.tools.hex.HexTools;

/**
 * PKCS#15 version of the ICardStateApplication interface.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getLabel() throws CardApplicationException {
		IFileSystemApplication fileSystem = getFileSystem();
		// Every exception in this block, including one from substring, is swallowed and leads to
		// the base label.
		try {
			CardFileSelector ef = getCardInfo().lookupFileSelector(
					"EF.TOKEN");
			if (ef != null) {
				CardInfo tokenInfo = PKCS15Tools.getTokenInfo(fileSystem, ef);
				if (tokenInfo != null) {
					String label = tokenInfo.getLabel();
					// Drops the last character, so "ABCX" becomes "ABC". An empty label throws
					// StringIndexOutOfBoundsException here and falls back to the base label.
					return label.substring(0, label.length() - 1);
				}
			}
		} catch (Exception e) {
			// fall back to the default label
		}
		return super.getLabel();
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		byte[] serialNumber = Starcos34Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
		if (serialNumber.length > 0) {
			// Each serial byte is rendered through HexTools.
			return HexTools.bytesToHexString(serialNumber);
		}
		// An empty serial number is reported as "00".
		return "00";
	}

}
