package com.rentatix.claptz.common.wizard;

import de.obvara.processor.model.IProcessor;

/**
 * A wizard working on a processor (the document or application subject it edits).
 */
public interface IProcessorWizard {

	@SuppressWarnings("rawtypes")
	public IProcessor getProcessor();

}
