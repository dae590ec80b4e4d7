/*
 * Describes the statement document type for the CommonDocumentType base. It wraps an existing
 * IStatement object in a StatementDocument, and it supplies fixed base name, base type, default
 * extension, MIME type and label strings. The naming methods ignore the impl argument, so every
 * statement document gets the same strings.
 */
package com.rentatix.document.statement;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

public class StatementDocumentType extends
		CommonDocumentType<StatementDocument, IStatement> {

	/**
	 * Identifier of this document type; it matches the fully qualified class name.
	 */
	public static final String ID = "com.rentatix.document.statement.StatementDocumentType"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.document.common.CommonDocumentType#basicCreateFromImpl(de.obvara.tools.locator.ILocator,
	 *      java.lang.Object)
	 */
	@Override
	protected StatementDocument basicCreateFromImpl(ILocator locator,
			Object impl) {
		// A missing locator is replaced by a fresh one from createLocator(null), so the created
		// document always has a locator.
		if (locator == null) {
			locator = createLocator(null);
		}
		// Any impl that is not an IStatement yields null instead of a document.
		if (impl instanceof IStatement) {
			return new StatementDocument(this, locator, (IStatement) impl);
		}
		return null;
	}

	@Override
	protected StatementDocument basicCreateFromLocator(ILocator locator,
			IArgs args) throws IOException {
		return null;
	}

	@Override
	protected StatementDocument basicCreateNew(IArgs args) {
		return null;
	}

	@Override
	protected String getBaseName(Object impl) {
		return "Statements";
	}

	@Override
	protected String getBaseType(Object impl) {
		return "statements";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.document.common.CommonDocumentType#getDefaultDefaultExtension()
	 */
	@Override
	protected String getDefaultDefaultExtension() {
		return "statement";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.document.common.CommonDocumentType#getDefaultDefaultMimeType()
	 */
	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/x-cabaret-statement";
	}

	@Override
	public String getLabel() {
		return "Statement";
	}

}
