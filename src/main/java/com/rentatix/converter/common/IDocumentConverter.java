/*
 * Marks document processors that convert; ARG_LOCATOR names the destination argument.
 */
package com.rentatix.converter.common;

import de.obvara.processor.document.model.IDocumentProcessor;

public interface IDocumentConverter extends IDocumentProcessor {

	static public final String ARG_LOCATOR = "locator";

}
