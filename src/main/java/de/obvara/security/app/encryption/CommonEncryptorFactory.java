/*
 * Base for factories that produce CommonEncryptor subclasses; getResultType reports the
 * CommonEncryptor class itself through an unchecked cast, not the concrete type T.
 */
package de.obvara.security.app.encryption;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.IDevice;

/**
 * An abstract base class for {@link IEncryptor} factories.
 * 
 */
public abstract class CommonEncryptorFactory<D extends IDevice, T extends CommonEncryptor>
		extends CommonSecurityApplicationFactory<D, T> {

	protected CommonEncryptorFactory() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<T> getResultType() {
		return (Class<T>) CommonEncryptor.class;
	}

}
