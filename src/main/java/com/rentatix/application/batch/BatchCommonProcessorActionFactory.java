package com.rentatix.application.batch;

import de.obvara.batch.kernel.BatchActionFactory;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;

/**
 * A abstract class for actions that process. The nature of the processor depends on
 * concrete implementations
 * 
 */
public abstract class BatchCommonProcessorActionFactory extends BatchActionFactory {

	@Override
	public ICategory getCategory() {
		// Actions from every processor factory share this one category key when grouped.
		return CategoryRegistry.get().lookupCategory("com.rentatix.category.batchaction.processor");
	}

	@Override
	public String getLabel() {
		// Subclasses that need a more specific label must override this.
		return "Processor Factory";
	}

}
