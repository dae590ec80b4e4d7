/*
 * Creates SignatureReportRendererHTMLWizard instances and names the HTML renderer factory's id as
 * the target factory.
 */
package de.obvara.stage.report.signature;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignatureReportRendererHTMLWizardFactory extends
		CommonWizardFactory {
	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new SignatureReportRendererHTMLWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return SignatureReportRendererHTMLFactory.ID;
	}
}
