/*
 * PDF report renderer carrying a detail level set by its factory. It does not override
 * checkLicense. Instead, renderPDF stamps a watermark onto the produced PDF when validation is not
 * authorized. renderReport calls withdrawValidate after the inherited rendering returns.
 */
package de.obvara.stage.report.signature;

import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.report.renderer.ReportRendererPDF;
import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

public class SignatureReportRendererPDF extends ReportRendererPDF {

	private SignatureReportDetailLevel detailLevel;

	public SignatureReportRendererPDF(IFactory factory) {
		super(factory);
	}

	public SignatureReportDetailLevel getDetailLevel() {
		return detailLevel;
	}

	@Override
	protected IDocument renderPDF(ILocator htmlLocator) throws Exception {
		// The watermark is applied to the finished PDF, after the inherited rendering from the
		// HTML locator.
		IDocument rc = super.renderPDF(htmlLocator);
		if (!ValidationProduct.isAuthorizedValidate()) {
			// watermark in this case
			WaterMarkCreator.get().doMark(rc);
		}
		return rc;
	}

	@Override
	protected IDocument renderReport(Object model) throws Exception {
		IDocument rc = super.renderReport(model);
		// Runs only when super.renderReport returns normally; an exception skips it.
		ValidationProduct.withdrawValidate();
		return rc;
	}

	public void setDetailLevel(SignatureReportDetailLevel detailLevel) {
		this.detailLevel = detailLevel;
	}
}
