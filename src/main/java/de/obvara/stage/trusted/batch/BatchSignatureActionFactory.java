/*
 * Supplies the signing batch action under the signing batch-action category, using the same label
 * message as the action itself; each call creates a new BatchSignatureAction and does not read the
 * settings element.
 */
package de.obvara.stage.trusted.batch;

import de.obvara.batch.kernel.BatchActionFactory;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;

public class BatchSignatureActionFactory extends BatchActionFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IBatchAction createBatchAction(IElement settings)
			throws BatchException {
		return new BatchSignatureAction(this);
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory(
				"de.obvara.category.batchaction.signing");
	}

	@Override
	public String getLabel() {
		return Msg.getString("BatchSignatureAction.Label");
	}

}
