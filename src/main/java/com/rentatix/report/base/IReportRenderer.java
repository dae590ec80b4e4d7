package com.rentatix.report.base;

import de.obvara.processor.model.IProcessor;

/**
 * A processor rendering a report model into a report document (its result).
 */
@SuppressWarnings("rawtypes")
public interface IReportRenderer extends IProcessor {

}
