/*
 * Signature-entry reviewer whose only change to its base is reporting QES_Basic as validity
 * policy; the severity constructor passes the level through to the base reviewer.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESSignatureEntryReviewer;

public class QESBasicSignatureEntryReviewer extends QESSignatureEntryReviewer {
	public QESBasicSignatureEntryReviewer() {
		super();
	}

	public QESBasicSignatureEntryReviewer(int severity) {
		super(severity);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_Basic;
	}

}
