/*
 * Maps pool ids to pools in one process-wide instance, and every method synchronizes on it. Pools
 * register themselves by id, so registering a second pool under an existing id replaces the first
 * but keeps its place in the LinkedHashMap order that getPools returns.
 */
package de.obvara.security.device.pool.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of the signer pools by id.
 */
public class PoolRegistry {

	private static final PoolRegistry ACTIVE = new PoolRegistry();

	public static PoolRegistry get() {
		return ACTIVE;
	}

	private final Map<String, CommonPool> pools = new LinkedHashMap<String, CommonPool>();

	protected PoolRegistry() {
		super();
	}

	public synchronized CommonPool[] getPools() {
		return pools.values().toArray(new CommonPool[pools.size()]);
	}

	public synchronized CommonPool lookupPool(String id) {
		return pools.get(id);
	}

	public synchronized void registerPool(CommonPool pool) {
		pools.put(pool.getId(), pool);
	}

	public synchronized void unregisterPool(CommonPool pool) {
		pools.remove(pool.getId());
	}

}
