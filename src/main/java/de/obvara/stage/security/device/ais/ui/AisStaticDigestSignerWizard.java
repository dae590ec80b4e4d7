/*
 * Static variant of the digest signer wizard, built entirely from the inherited constructor.
 */
package de.obvara.stage.security.device.ais.ui;

import de.obvara.tools.functor.IArgs;

public class AisStaticDigestSignerWizard extends AisAbstractDigestSignerWizard {

	public AisStaticDigestSignerWizard(
			AisStaticDigestSignerWizardFactory factory, IArgs args) {
		super(factory, args);
	}
}
