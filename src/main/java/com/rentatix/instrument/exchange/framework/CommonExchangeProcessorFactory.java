/*
 * Shared abstract base for import and export processor factories that adds category support. Every
 * such factory is placed in the standard OTHER category unless a subclass overrides getCategory.
 */
package com.rentatix.instrument.exchange.framework;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.category.StandardCategoryRegistry;

public abstract class CommonExchangeProcessorFactory extends
		CommonProcessorFactory implements ICategorySupport {

	public CommonExchangeProcessorFactory(){
		super();
	}

	/**
	 * @see de.obvara.tools.category.ICategorySupport#getCategory()
	 */
	@Override
	public ICategory getCategory() {
		return StandardCategoryRegistry.OTHER;
	}
	

	
}
