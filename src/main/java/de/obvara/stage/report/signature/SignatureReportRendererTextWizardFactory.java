/*
 * Creates the text signature report wizard and names SignatureReportRendererTextFactory's ID as
 * its target factory, which links the wizard to that renderer.
 */
package de.obvara.stage.report.signature;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignatureReportRendererTextWizardFactory extends CommonWizardFactory {

	public SignatureReportRendererTextWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new SignatureReportRendererTextWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return SignatureReportRendererTextFactory.ID;
	}

}
