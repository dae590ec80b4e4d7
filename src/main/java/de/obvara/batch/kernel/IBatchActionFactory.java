/*
 * Creates batch actions from configuration elements and turns an action back into an element,
 * while also offering presentation, category and file environment support.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.presentation.IPresentationSupport;

public interface IBatchActionFactory extends IPresentationSupport, ICategorySupport, IFileEnvironment {

	IBatchAction createBatchAction(IElement elem) throws BatchException;

	IElement createElement(IBatchAction action) throws BatchException;

}
