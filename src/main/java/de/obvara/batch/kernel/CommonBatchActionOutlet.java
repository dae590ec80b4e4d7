/*
 * Keeps a registry of action factories by id and creates an action by looking up the factory for
 * an id and passing it the configuration element.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonBatchActionOutlet implements IBatchActionOutlet {

	/**
	 * One factory may be registered under several ids, and registering an id again replaces the
	 * earlier factory.
	 */
	private Map<String,IBatchActionFactory> factories = new HashMap();

	public CommonBatchActionOutlet() {
		super();
	}

	public IBatchAction createBatchAction(String id, IElement elem)
			throws BatchException {
		IBatchActionFactory factory = null;
		factory = lookupBatchActionFactory(id);
		if (factory == null) {
			// An unknown id raises the unchecked IllegalArgumentException, not BatchException.
			throw new IllegalArgumentException("IBatchActionFactory '" + id
					+ "' not found");
		}
		return factory.createBatchAction(elem);
	}

	public List<IBatchActionFactory> getBatchActionFactories() {
		// A snapshot copy in no defined order; a factory registered under two ids appears twice.
		return new ArrayList<IBatchActionFactory>(factories.values());
	}

	public IBatchActionFactory lookupBatchActionFactory(String id) {
		return factories.get(id);
	}

	public void registerBatchActionFactory(String id, IBatchActionFactory f) {
		factories.put(id, f);
	}

	public void unregisterBatchActionFactory(IBatchActionFactory f) {
		// Removes every id mapped to this exact factory instance, compared by identity.
		for (Iterator it = factories.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() == f) {
				it.remove();
			}
		}
	}

}
