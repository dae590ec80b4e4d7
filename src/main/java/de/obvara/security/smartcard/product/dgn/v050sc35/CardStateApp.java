/*
 * Builds a readable card label from the serial number, which comes from Starcos35Tools, and from
 * the signing counter of the QES PIN. The label joins an optional profession word chosen by the
 * serial's prefix, a card type chosen by the digits after that prefix, and a signature-mode
 * suffix. A failure while reading the counter only drops the suffix.
 */
package de.obvara.security.smartcard.product.dgn.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;

/**
 * Application to implement the {@link ICardState} interface.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getLabel() throws CardApplicationException {
		StringBuilder result = new StringBuilder();
		String serialNumber = getSerialNumber();
		String nested = ""; //$NON-NLS-1$
		// If the serial matches none of the four prefixes, nested stays empty, so no profession
		// word is added and the card type falls through to "Service Card".
		if (serialNumber.startsWith(CardProduct.PREFIX_ARZT)) {
			nested = serialNumber.substring(CardProduct.PREFIX_ARZT.length());
			result.append("Arzt ");
		} 
		else if (serialNumber.startsWith(CardProduct.PREFIX_PT)) {
			nested = serialNumber.substring(CardProduct.PREFIX_PT.length());
			result.append("Psychotherapeut ");
		} 
		else if (serialNumber.startsWith(CardProduct.PREFIX_ZA)) {
			nested = serialNumber.substring(CardProduct.PREFIX_ZA.length());
			result.append("Zahnarzt ");
		} 
		else if (serialNumber.startsWith(CardProduct.PREFIX_SERVICE)) {
			nested = serialNumber.substring(CardProduct.PREFIX_SERVICE.length());
		}
		// Example: serial "802760010815100..." loses PREFIX_ARZT, leaving nested "15100...", which
		// gives "Arzt Heilberufsausweis (DGN)".
		if (nested.startsWith("15100")) {
			result.append("Heilberufsausweis (DGN)");
		} else if (nested.startsWith("1599")) {
			result.append("TEST Heilberufsausweis (DGN)");
		} else if (nested.startsWith("16100")) {
			result.append("Heilberufsausweis (medisign)");
		} else if (nested.startsWith("1699")) {
			result.append("TEST Heilberufsausweis (medisign)");
		} else if (nested.startsWith("110")) {
			result.append("dgnserviceCard 3.0");
		} else if (nested.startsWith("111")) {
			result.append("dgnserviceCard 3.0");
		} else if (nested.startsWith("1999")) {
			result.append("TEST dgnserviceCard");
		} else if (nested.startsWith("210")) {
			result.append("medisignCard 2.0");
		} else if (nested.startsWith("211")) {
			result.append("medisign ZOD Card 2.0");
		} else if (nested.startsWith("2990")) {
			result.append("TEST medisignCard");
		} else if (nested.startsWith("2991")) {
			result.append("TEST medisign ZOD Card");
		} else {
			// NB we do not know anything about nested == "927600353 1xx 2xxx 910"
			result.append("Service Card");
		}
		try {
			IPinInfo pinInfo = getCardInfo().lookupPinInfo("PIN.CH.QES");
			int qsigCount = Starcos35Tools.getSecurityStatusEvaluationCounter(
					getCardProduct(), getCardConnection(), pinInfo, 0xa4);
			// A counter of -1 marks mass signature, and a counter of 5 appends " Batchsignatur 5".
			// A counter of 0 or 1 counts as single signature.
			if (qsigCount == -1) {
				result.append(" Massensignatur");
			} else if (qsigCount > 1) {
				result.append(" Batchsignatur ");
				result.append(qsigCount);
			} else {
				result.append(" Einzelsignatur");
			}
		} catch(Exception ex) {
		}
		return result.toString();
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		return Starcos35Tools.getSerialNumber(getCardProduct(),
				getCardConnection());
	}

}
