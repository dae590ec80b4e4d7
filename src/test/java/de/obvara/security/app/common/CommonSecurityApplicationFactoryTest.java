/*
 * Tests the security application factory through a minimal application and a factory subclass that
 * remembers the last instance it created. The first test gives the factory a signing licence
 * account and expects the created application to carry an account and to refuse a withdrawal. The
 * second gives the factory a descriptor whose policy always reports an error, and expects creation
 * to fail and the rejected instance to be disposed. The third checks that an application made
 * without the factory has no account.
 */
package de.obvara.security.app.common;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.CommonSecurityApplicationPolicy;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import org.junit.jupiter.api.Test;

/**
 * The factory charges applications to a license account and refuses those the
 * descriptor's policy rejects.
 */
class CommonSecurityApplicationFactoryTest {

	/**
	 * A minimal application: getters return fixed values, setters ignore their input, and validity
	 * depends only on the disposed flag.
	 */
	static class App extends CommonSecurityApplication {
		App() {
			super(null);
		}

		/**
		 * Exposes the protected withdraw so that the test can charge the account directly.
		 */
		void use() throws LicenseException {
			withdraw();
		}

		@Override public String getAuthenticationPrompt() { return null; }
		@Override public IPasswordProvider getPasswordProvider() { return null; }
		@Override public int getRestrictionCount() { return -1; }
		@Override public int getRestrictionTime() { return -1; }
		@Override public int getUseCount() { return 0; }
		@Override public boolean isBatchMode() { return false; }
		/**
		 * Becomes false once the application is disposed.
		 */
		@Override public boolean isValid() { return !isDisposed(); }
		@Override public void setAuthenticationPin(Secret pin) { }
		@Override public void setAuthenticationPrompt(String prompt) { }
		@Override public void setBatchMode(boolean batchMode) { }
		@Override public void setPasswordProvider(IPasswordProvider passwordProvider) { }
		@Override public void setRestrictionCount(int count) { }
		@Override public void setRestrictionTime(int timeout) { }
	}

	static class Factory extends CommonSecurityApplicationFactory<IDevice, App> {
		/**
		 * Set on every basicCreateApp call, so a test can still reach an instance that
		 * createInstance refused to return.
		 */
		App last;

		@Override
		protected App basicCreateApp(IArgs args) {
			last = new App();
			return last;
		}

		@Override
		public Class<App> getResultType() {
			return App.class;
		}
	}

	@Test
	void unlicensedUseIsRefused() throws Exception {
		Factory factory = new Factory();
		// Set before createInstance; the created application is then expected to report a non-null
		// account.
		factory.setLicenseAccount(CommonDevice.getLicenseAccountSign());
		App app = factory.createInstance(Args.create());
		assertNotNull(app.getLicenseAccount());
		// No licence is present in the test run, so withdrawing from the account throws.
		assertThrows(LicenseException.class, app::use);
	}

	@Test
	void policyErrorRefusesApplication() {
		Factory factory = new Factory();
		CommonSecurityApplicationDescriptor<App> descriptor = new CommonSecurityApplicationDescriptor<App>();
		// The policy adds one error for any application, so every creation through this descriptor
		// fails.
		descriptor.setPolicy(new CommonSecurityApplicationPolicy<App>() {
			@Override
			public IValidationResult validate(App application) {
				ValidationResult result = new ValidationResult(application);
				result.addError("weak", "weak algorithm");
				return result;
			}
		});
		factory.setDescriptor(descriptor);
		// The policy error surfaces from createInstance as an ObjectCreationException.
		assertThrows(ObjectCreationException.class, () -> factory.createInstance(Args.create()));
		// last still points at the rejected instance, which the factory is expected to have
		// disposed before throwing.
		assertTrue(factory.last.isDisposed());
	}

	@Test
	void unknownApplicationTypeHasNoAccount() {
		// Built directly with new, so no factory assigned it an account.
		ISecurityApplication app = new App();
		assertTrue(CommonDevice.getLicenseAccount(app) == null);
	}

}
