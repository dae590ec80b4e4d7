/*
 * Wizard factory registered under its own class name; it creates XMLDocumentSignerWizard instances
 * bound to itself and names the XML internal signer factory as its target.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class XMLDocumentSignerWizardFactory extends CommonWizardFactory {

	/**
	 * The service id under which this object is registered.
	 */
	public static final String ID = XMLDocumentSignerWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new XMLDocumentSignerWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return XMLDocumentInternalSignerFactory.ID;
	}

}
