/*
 * Static signer preferences page: shows only the inherited signature settings and finds its signer
 * factory by its registered name.
 */
package de.obvara.stage.security.device.ais.ui;

import de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory;
import de.obvara.tools.factory.Outlet;

import org.eclipse.swt.widgets.Composite;

/**
 * Preferences page for the static Dorvovex signer
 *
 */
public class AisStaticPreferencesPage extends AisAbstractPreferencesPage {

	@Override
	public void createControlContents(Composite composite) {
		createSignatureSettings(composite);
	}

	@Override
	protected AisStaticDigestSignerFactory getFactory() {
		// Looked up by the fully qualified class name string. The cast fails if another type is
		// registered under that name.
		return (AisStaticDigestSignerFactory) Outlet.get().lookupFactory(
				"de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory");
	}
}
