/*
 * Creates MultisignDigestSignerWizard instances for the factory registered under
 * MultisignDigestSignerFactory.ID. While configuring a wizard, it supplies that factory's stored
 * password when the args do not define one.
 */
package de.obvara.stage.security.device.multisign;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class MultisignDigestSignerWizardFactory extends
		CommonWizardFactory<MultisignDigestSignerWizard> {

	@Override
	protected MultisignDigestSignerWizard basicCreateInstance(IArgs args) {
		return new MultisignDigestSignerWizard(this, args);
	}

	@Override
	protected void basicCreateInstanceConfig(MultisignDigestSignerWizard wizard,
			IArgs args) throws ObjectCreationException {
		if (!args.isDefined("password")) {
			// Works on a copy so the added password stays out of the args the caller passed in.
			args = args.copy();
			args.put("password", getTargetFactory().getPassword());
		}
		super.basicCreateInstanceConfig(wizard, args);
	}

	@Override
	public MultisignDigestSignerFactory getTargetFactory() {
		return (MultisignDigestSignerFactory) super.getTargetFactory();
	}

	@Override
	protected String getTargetFactoryId() {
		return MultisignDigestSignerFactory.ID;
	}
}
