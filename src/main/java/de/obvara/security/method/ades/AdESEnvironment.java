/*
 * Keeps one shared AdES environment that, when installed, registers two signature-policy qualifier
 * factories with the shared outlet and an AdES validation decorator under the key "AdES". get()
 * builds and installs it lazily, while a container can call install through @PostConstruct.
 */
package de.obvara.security.method.ades;

import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.commonpki.ades.AdESValidationContextDecorator;
import de.obvara.security.signature.policy.common.SPURIQualifierFactory;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifierFactory;
import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;

import javax.annotation.PostConstruct;

/**
 * Global configuration environment for AdES.
 * <p>
 * Register the factories and object structures used in the context of AdES.
 */
public class AdESEnvironment {

	static private AdESEnvironment Active;

	static public AdESEnvironment get() {
		if (Active == null) {
			Active = new AdESEnvironment();
			// Install runs only when get() builds the instance itself; an instance made directly
			// with new must have install called by its creator or container.
			Active.install();
		}
		return Active;
	}

	/**
	 * Default constructor.
	 */
	public AdESEnvironment() {
		Active = this;
	}

	@PostConstruct
	public void install() {
		IOutlet outlet = Outlet.get();
		//
		outlet.registerFactory(new SPURIQualifierFactory());
		outlet.registerFactory(new SPUserNoticeQualifierFactory());
		//
		ValidationContextDecoratorRegistry.get().registerDecorator("AdES",
				new AdESValidationContextDecorator());
	}

}
