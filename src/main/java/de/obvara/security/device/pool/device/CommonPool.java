package de.obvara.security.device.pool.device;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import javax.annotation.PostConstruct;

/**
 * The common base of a signer pool: a named set of signers that requests are
 * spread over.
 */
public abstract class CommonPool {

	/**
	 * This is the key in the PoolRegistry; changing it after install leaves the pool registered
	 * under the old id.
	 */
	private String id;

	protected CommonPool() {
		super();
	}

	protected CommonPool(String id) {
		super();
		this.id = id;
	}

	/**
	 * Create a signer from the pool for one request.
	 */
	public abstract ISigner createSigner(IArgs args) throws ObjectCreationException;

	public String getId() {
		return id;
	}

	/**
	 * Register this pool in the {@link PoolRegistry} (a pool declared as a bean when installed).
	 */
	@PostConstruct
	public void install() {
		// A second pool with the same id replaces the first one in the registry.
		PoolRegistry.get().registerPool(this);
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "pool " + id; //$NON-NLS-1$
	}

	public void uninstall() {
		PoolRegistry.get().unregisterPool(this);
	}

}
