/*
 * The constructor builds the aspect's only statement, which always has OK severity. When the
 * document has a locator, the statement's detail map holds the local name and the length as text.
 * The one-element list is then handed to setImpl.
 */
package de.obvara.stage.trusted.text.check;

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
 * The aspect "miscellaneous information" of a text document in trusted viewing: one statement
 * with the document's name and size.
 */
public class CollectMisc extends Aspect {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("rawtypes")
	public CollectMisc(IDocument document) {
		super(document);
		String label = Msg.getString("CollectMisc.MiscInfo"); //$NON-NLS-1$
		setLabel(label);
		setIconName("icons/misc"); //$NON-NLS-1$
		// A LinkedHashMap keeps the name ahead of the size when the detail is iterated.
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		if (document.getLocator() != null) {
			detail.put(Msg.getString("CollectMisc.DocumentName"), //$NON-NLS-1$
					document.getLocator().getLocalName());
			// If reading the length fails, only the size entry is dropped and the name stays.
			try {
				detail.put(Msg.getString("CollectMisc.DocumentSize"), //$NON-NLS-1$
						String.valueOf(document.getLocator().getLength()));
			} catch (IOException e) {
				// the size is left out
			}
		}
		// Without a locator, the statement is still made, but with an empty detail map.
		SimpleStatement statement = new SimpleStatement(document, StatementSeverity.OK, label);
		statement.setDetail(detail);
		List<SimpleStatement> statements = new ArrayList<SimpleStatement>();
		statements.add(statement);
		setImpl(statements);
	}

}
