package com.rentatix.trusted.assessment;

import de.obvara.processor.model.IProcessor;

/**
 * The TrustedAssessment processor interface.
 * 
 */
public interface ITrustedAssessment extends IProcessor {
}
