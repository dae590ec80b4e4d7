/*
 * Abstract base for renderers that turn a validated signed-document model into a report document.
 * basicRun checks the validation license first, then casts the model to IVSSignedDocument and
 * passes it to the subclass's renderReport. It stores the returned document as the result before
 * signalling ok, so a license failure leaves no result.
 */
package de.obvara.stage.report.signature;

import com.rentatix.report.base.IReportRenderer;
import com.rentatix.report.renderer.CommonReportRenderer;
import com.rentatix.security.document.validation.IVSSignedDocument;
import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.license.LicenseException;

/**
 * A generic report rendering Report
 * 
 */
public abstract class CommonSignatureReportRenderer
		extends CommonReportRenderer implements IReportRenderer {

	protected CommonSignatureReportRenderer(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		checkLicense();
		setResult(renderReport(getSignedDocument()));
		ok();
	}

	protected void checkLicense() throws LicenseException {
		if (!ValidationProduct.isAuthorizedValidate()) {
			throw new LicenseException(
					"Validation report creation requires validation license!");
		}
	}

	/**
	 * Casts whatever model was set on this renderer; any model that is not an IVSSignedDocument
	 * throws ClassCastException.
	 */
	public IVSSignedDocument getSignedDocument() {
		return (IVSSignedDocument) getModel();
	}

	protected abstract IDocument renderReport(IVSSignedDocument model)
			throws Exception;

}
