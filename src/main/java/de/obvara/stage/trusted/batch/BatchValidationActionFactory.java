/*
 * Supplies BatchValidationAction to the batch kernel, files it under the signing batch-action
 * category and gives it the same label as the action.
 */
package de.obvara.stage.trusted.batch;

import de.obvara.batch.kernel.BatchActionFactory;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;

public class BatchValidationActionFactory extends BatchActionFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.batch.kernel.IBatchActionFactory#createBatchAction(de.obvara.tools.infoset.IElement)
	 */
	public IBatchAction createBatchAction(IElement element)
			throws BatchException {
		// The element is not read; each call returns a fresh action bound to this factory, whose
		// base directory the action uses to resolve its script templates.
		return new BatchValidationAction(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.batch.kernel.IBatchActionFactory#getCategory()
	 */
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory(
				"de.obvara.category.batchaction.signing");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.category.ILabeledObject#getLabel()
	 */
	public String getLabel() {
		return Msg.getString("BatchValidationAction.Label");
	}

}
