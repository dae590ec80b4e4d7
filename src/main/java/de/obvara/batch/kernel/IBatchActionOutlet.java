/*
 * Declares a registry where action factories are registered by id and removed by instance, and
 * actions are created from a factory id.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.infoset.IElement;

import java.util.List;

public interface IBatchActionOutlet {

	IBatchAction createBatchAction(String id, IElement elem)
			throws BatchException;

	List<IBatchActionFactory> getBatchActionFactories();

	IBatchActionFactory lookupBatchActionFactory(String id);

	void registerBatchActionFactory(String id, IBatchActionFactory f);

	void unregisterBatchActionFactory(IBatchActionFactory f);

}
