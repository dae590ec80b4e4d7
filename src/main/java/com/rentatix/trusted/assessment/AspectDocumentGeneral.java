/*
 * Builds the single assessment statement that reports a document's basic facts. createImpl
 * collects localized label-to-value pairs into an insertion-ordered map: the locator's full name,
 * then its local name, then its length. That map becomes the detail of one OK-severity statement
 * whose subject is the document. The statement is returned in a one-element list.
 */
package com.rentatix.trusted.assessment;

import com.rentatix.application.aspect.Aspect;

import de.obvara.document.model.IDocument;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Get general information about the document
 *
 */
public class AspectDocumentGeneral extends Aspect {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Same object that is passed to the superclass, kept here with its document type so createImpl
	 * can reach the locator.
	 */
	private IDocument document;

	public AspectDocumentGeneral(IDocument aDocument) {
		super(aDocument);
		document = aDocument;
	}

	protected Object createImpl() {
		Map detail = new LinkedHashMap();

		detail.put(Msg.getString("AspectDocumentGeneral.DocumentPath"),
				document.getLocator().getFullName()); //$NON-NLS-1$
		detail.put(Msg.getString("AspectDocumentGeneral.DocumentName"),
				document.getLocator().getLocalName())
;
		// If the length cannot be read, the size entry is left out, so the detail then holds only
		// the two name entries.
		try {
			long totalLength = document.getLocator().getLength();
			detail.put(Msg.getString("AspectDocumentGeneral.DocumentSize"),
					String.valueOf(totalLength)
			);	
		} catch (IOException e) {
		}
		String label = Msg.getString("AspectDocumentGeneral.label"); //$NON-NLS-1$
		SimpleStatement statement = generateStatement(document,
				StatementSeverity.OK, label, null);

		statement.setDetail(detail);
		List result = new ArrayList(1);
		result.add(statement);
		return result;
	}

	protected SimpleStatement generateStatement(Object subject,
			StatementSeverity severity, String label, String description) {
		SimpleStatement statement = new SimpleStatement(this);
		statement.setLabel(label);
		statement.setDescription(description);
		statement.setSeverity(severity);
		statement.setSubject(subject);
		return statement;
	}

	public String getIconName() {
		return "icons/misc"; //$NON-NLS-1$
	}

	public String getLabel() {
		return Msg.getString("AspectDocumentGeneral.label"); //$NON-NLS-1$
	}

}
