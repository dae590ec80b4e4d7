/*
 * Builds an aspect holding one OK statement whose detail maps the document name and, when it can
 * be read, the document size to their values.
 */
package de.obvara.stage.trusted.image.check;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.document.pdf.app.trusted.CollectDocumentAspects;

import de.obvara.document.model.IDocument;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectMisc extends CollectDocumentAspects {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public Aspect assess(IDocument document) {
		// LinkedHashMap keeps insertion order, so the name entry always comes before the size
		// entry.
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put(Msg.getString("CollectMisc.DocumentName"), //$NON-NLS-1$
				document.getLocator().getLocalName());
		// If getLength throws IOException, the size entry is skipped and the detail holds only the
		// name.
		try {
			long length = document.getLocator().getLength();
			detail.put(Msg.getString("CollectMisc.DocumentSize"), //$NON-NLS-1$
					String.valueOf(length));
		} catch (IOException e) {
			// ignore
		}
		String label = Msg.getString("CollectMisc.MiscInfo"); //$NON-NLS-1$
		// generateStatement is inherited from CollectDocumentAspects; null is passed as its final
		// argument.
		SimpleStatement statement = generateStatement(document,
				StatementSeverity.OK, label, null);
		statement.setDetail(detail);
		List<SimpleStatement> statements = new ArrayList<SimpleStatement>();
		statements.add(statement);
		Aspect aspect = new Aspect(document);
		// The aspect label is looked up with the same key as the statement label, so both texts
		// match.
		aspect.setLabel(Msg.getString("CollectMisc.MiscInfo"));
		aspect.setIconName("icons/misc");
		aspect.setImpl(statements);
		return aspect;
	}

}
