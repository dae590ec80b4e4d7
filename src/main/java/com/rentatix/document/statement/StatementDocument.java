/*
 * Wraps an IStatement implementation as a document of a given type and locator, through the
 * CommonDocument base; only the package and subclasses can construct it.
 */
package com.rentatix.document.statement;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.locator.ILocator;

public class StatementDocument extends CommonDocument<IStatement> {

	protected StatementDocument(IDocumentType type, ILocator locator,
			IStatement impl) {
		super(type, locator, impl);
	}

}
