/*
 * Keeps one shared map from id to GenericAPI, kept current by GenericAPI.setId. Lookups of unknown
 * ids return null, and registering a second instance under an existing id replaces the first.
 */
package com.rentatix.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The center for the registration of all generic APIs.
 *
 */
public class GenericAPIRegistry {

	private static final GenericAPIRegistry ACTIVE = new GenericAPIRegistry();

	public static GenericAPIRegistry get() {
		return ACTIVE;
	}

	private Map<String, GenericAPI> apis = new HashMap<String, GenericAPI>();

	public GenericAPI[] getGenericAPIs() {
		return apis.values().toArray(new GenericAPI[apis.size()]);
	}

	public GenericAPI lookupGenericAPI(String id) {
		return apis.get(id);
	}

	public void registerGenericAPI(GenericAPI api) {
		apis.put(api.getId(), api);
	}

	public void unregisterGenericAPI(GenericAPI api) {
		apis.remove(api.getId());
	}

}
