/*
 * Creates the report-renderer configuration wizard, passing itself and the given args.
 * getTargetFactoryId links this wizard factory to the renderer's processor factory through
 * SignatureReportRendererOASISXMLFactory.ID.
 */
package de.obvara.stage.report.signature.oasis.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.report.signature.oasis.SignatureReportRendererOASISXMLFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignatureReportRendererOASISXMLWizardFactory extends
		CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new SignatureReportRendererOASISXMLWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return SignatureReportRendererOASISXMLFactory.ID;
	}

}
