/*
 * Imports a file as a document without converting it. It checks that the import locator exists,
 * copies the file to the output locator when one is set, opens a document from wherever the file
 * now lies and hands it on with ok().
 */
package com.rentatix.exchange.plain;

import com.rentatix.instrument.exchange.framework.StreamImporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import java.text.MessageFormat;

public class PlainImporter extends StreamImporter {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PlainImporter(IFactory factory) {
		super(factory);
	}

	protected void basicRun() {
		// A missing source fails at once with a plain RuntimeException, before the copy and
		// outside the error wrapping below.
		if (!getImportLocator().exists()) {
			String title = "Fehler";
			String message = MessageFormat.format("Datei '{0}' existiert nicht", getImportLocator().getFullName());
			throw new RuntimeException(message);
		}
		ILocator importLocator = getImportLocator();
		ILocator outputLocator = getOutputLocator();
		try {
			if (outputLocator instanceof FileLocator) {
				// For a file output its parent directory is checked first, with all three flags
				// set, before anything is copied.
				FileTools.checkDirectory(((FileLocator) outputLocator).getFile().getParentFile(), true, true, true);
			}
			// copy to the output locator if one is given
			ILocator documentLocator = importLocator;
			if (outputLocator != null) {
				LocatorTools.copy(importLocator, outputLocator);
				documentLocator = outputLocator;
			}
			IDocument document = DocumentTools.createFromLocator(documentLocator, Args.create());
			setDocument(document);
			ok();
		} catch (Exception e) {
			String title = "Fehler";
			String errFormat = "Fehler beim Importieren von Datei ''{0}'' nach ''{1}'' ({2})";
			String importFullName = importLocator.getFullName();
			String outputFullName = (outputLocator == null) ? "" : outputLocator.getFullName();
			String message = MessageFormat.format(errFormat, importFullName, outputFullName, e.getMessage());
			// Any failure in the block, including the copy and document creation, becomes a
			// ComponentTargetException whose message names the source, the target (empty when
			// there is none) and the cause's message.
			throw new ComponentTargetException(message, e);
		}
	}
}
