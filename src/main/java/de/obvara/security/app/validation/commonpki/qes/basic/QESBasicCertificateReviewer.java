/*
 * Binds the QES certificate review to the QES_Basic profile: both constructors defer to the base
 * reviewer, with or without a severity, and getValidityPolicy returns QES_Basic.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESCertificateReviewer;

public class QESBasicCertificateReviewer extends QESCertificateReviewer {
	public QESBasicCertificateReviewer() {
	}

	public QESBasicCertificateReviewer(int severity) {
		super(severity);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_Basic;
	}
}
