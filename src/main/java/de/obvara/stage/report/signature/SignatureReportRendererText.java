/*
 * Text report renderer that requires the validation license and carries a detail level set from
 * outside. renderReport checks the license before delegating to the inherited rendering, then
 * calls withdrawValidate once the document exists.
 */
package de.obvara.stage.report.signature;

import com.rentatix.report.renderer.ReportRendererText;
import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.license.LicenseException;

public class SignatureReportRendererText extends ReportRendererText {

	private SignatureReportDetailLevel detailLevel;

	public SignatureReportRendererText(IFactory factory) {
		super(factory);
	}

	@Override
	protected void checkLicense() throws LicenseException {
		if (!ValidationProduct.isAuthorizedValidate()) {
			throw new LicenseException(
					"Validation report creation requires validation license!");
		}
	}

	public SignatureReportDetailLevel getDetailLevel() {
		return detailLevel;
	}

	@Override
	protected IDocument renderReport(Object model) throws Exception {
		// A LicenseException here stops rendering before any output is produced.
		checkLicense();
		IDocument rc = super.renderReport(model);
		// Reached only when super.renderReport returns normally; an exception skips it.
		ValidationProduct.withdrawValidate();
		return rc;
	}

	public void setDetailLevel(SignatureReportDetailLevel detailLevel) {
		this.detailLevel = detailLevel;
	}
}
