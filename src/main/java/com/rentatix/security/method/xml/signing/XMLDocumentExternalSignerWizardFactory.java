/*
 * Creates the external XML signer wizard and gives XMLDocumentExternalSignerFactory.ID as its
 * target factory id.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class XMLDocumentExternalSignerWizardFactory extends
		CommonWizardFactory {

	final public static String ID = XMLDocumentExternalSignerWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new XMLDocumentExternalSignerWizard(this,
				args);
	}

	@Override
	protected String getTargetFactoryId() {
		return XMLDocumentExternalSignerFactory.ID;
	}

}
