/*
 * Returns the API registered for an id, or creates a new one, which registers itself under that
 * id.
 */
package com.rentatix.api;

public class GenericAPITools {

	public static GenericAPI getGenericAPI(String id) {
		GenericAPI api = GenericAPIRegistry.get().lookupGenericAPI(id);
		if (api == null) {
			api = new GenericAPI(id);
		}
		return api;
	}

}
