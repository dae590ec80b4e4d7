package com.rentatix.report.base;

import de.obvara.processor.document.model.IDocumentProcessor;

/**
 * A processor creating a report on a document; its result is the report document (or, for a
 * model creator, the report model).
 */
public interface IDocumentReportCreator extends IDocumentProcessor {

}
