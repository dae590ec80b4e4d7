/*
 * Checks that after an archive is written into a chosen folder, a fresh archiver wizard proposes
 * that same folder, with the document's file name, and not its parent. The test points the file
 * environment and the preferences at the temporary directory and registers a text document type if
 * none handles txt. It then finishes a wizard that has an explicit locator and starts a second
 * wizard without one, reading the default path off the second wizard's first page.
 */
package com.rentatix.archive.filesystem.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.document.text.TextDocumentType;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archive: the folder an archive went to is proposed for the next archive, not its
 * parent.
 */
class ArchiveFolderMemoryTest {

	@Test
	void nextArchiveIsProposedInTheChosenFolder(@TempDir Path tmp) throws Exception {
		FileEnvironment.set(new StandardFileEnvironment(tmp.toFile(), tmp.toFile(), tmp.toFile(), tmp.toFile()));
		PreferencesFactory.set(new PreferencesFactory(tmp.resolve("preferences.xml").toFile())); //$NON-NLS-1$
		// The type is registered only when no type for the extension exists yet, so a registration
		// already present in the run is not added twice.
		if (DocumentTools.getDocumentTypeForExtension("txt") == null) { //$NON-NLS-1$
			DocumentOutlet.get().registerDocumentType(new TextDocumentType());
		}
		Path input = Files.writeString(tmp.resolve("report.txt"), "text"); //$NON-NLS-1$ //$NON-NLS-2$
		File chosen = tmp.resolve("archive").toFile(); //$NON-NLS-1$
		// Creates or fetches the SWT display on this thread before any wizard is built.
		Display.getDefault();
		Args args = Args.createNamed("document", DocumentTools.createFromLocator(new FileLocator(input.toFile()), Args.create()), //$NON-NLS-1$
				FileSystemArchiverWizard.ARG_BROWSE, Boolean.TRUE);
		// Two rounds, because the second round starts from what the first stored: a proposal that
		// moved up one folder per archive would fail here at the latest.
		for (int i = 0; i < 2; i++) {
			args.put("locator", new FileLocator(new File(chosen, "report.txt"))); //$NON-NLS-1$ //$NON-NLS-2$
			new FileSystemArchiverWizard(null, args).performFinishLocal();
			// Without the locator, the next wizard has to take its default path from what the
			// finished wizard remembered.
			args.remove("locator"); //$NON-NLS-1$
			FileSystemArchiverWizard next = new FileSystemArchiverWizard(null, args);
			next.basicStart();
			assertEquals(new File(chosen, "report.txt").getAbsolutePath(), ((ArchiveLocatorPage) next.getPages()[0]).getDefaultPath()); //$NON-NLS-1$
		}
	}
}
