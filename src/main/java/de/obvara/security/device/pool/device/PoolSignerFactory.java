package de.obvara.security.device.pool.device;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The digest signer of a signer pool: a signer from the pool of arg <code>pool</code> (its id in
 * the {@link PoolRegistry}), made with the other args.
 */
public class PoolSignerFactory extends CommonInstantiatingFactory<ISigner> {

	public static final String ARG_POOL = "pool"; //$NON-NLS-1$

	@Override
	protected ISigner basicCreateInstance(IArgs args) throws ObjectCreationException {
		String id = ArgTools.getString(args, ARG_POOL, null);
		// A missing pool arg and an unknown id both end in the exception below; a missing arg
		// shows as 'null' in the message.
		CommonPool pool = id == null ? null : PoolRegistry.get().lookupPool(id);
		if (pool == null) {
			throw new ObjectCreationException("no pool '" + id + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// All args, including the pool arg, are passed on to the pool.
		return pool.createSigner(args);
	}

	@Override
	public Class getResultType() {
		return ISigner.class;
	}
}
