/*
 * Copies a document to a target location and then moves its attachments into a target directory.
 * The target comes from the locator argument when one is given. Otherwise it is built inside an
 * archive directory resolved against the profile directory and named after the input document. The
 * processor signals success through ok() only after both steps finish.
 */
package com.rentatix.archive.filesystem;

import com.rentatix.archive.common.Archiver;

import de.obvara.document.model.IDocument;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileAttachmentTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

public class FileSystemArchiver extends Archiver {

	public static final String ARG_ARCHIVEDIR = "archiveDir"; //$NON-NLS-1$

	public static final String DEFAULT_ARCHIVEDIRNAME = "archive"; //$NON-NLS-1$

	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	/**
	 * Returns the archiveDir argument, or "archive" when it is absent; the value is treated as a
	 * template and evaluated before use.
	 */
	public static String getArchiveDirName(IArgs args) {
		return ArgTools.getString(args, ARG_ARCHIVEDIR, DEFAULT_ARCHIVEDIRNAME);
	}

	private boolean deleteInput;

	public FileSystemArchiver(IFactory factory, IDocument document) {
		super(factory, document);
		deleteInput = false;
	}

	@Override
	protected void basicRun() throws Exception {
		super.basicRun();

		// With a null default, a missing locator argument leaves outputLocator null, which selects
		// the archive-directory branch below.
		ILocator outputLocator = ArgTools.getLocator(getArgs(), ARG_LOCATOR, null, null);

		File outputDir;
		if (Objects.isNull(outputLocator)) {
			// The name is evaluated as a template with empty args and then resolved against the
			// profile directory, so the default "archive" is looked up relative to that directory.
			String archiveDirName = (String) getTemplateEvaluator().evaluate(
					getArchiveDirName(getArgs()), Args.create());

			File profileDir = FileEnvironment.get().getProfileDir();
			File archiveDir = FileTools.resolvePath(profileDir, archiveDirName);

			FileTools.checkDirectory(archiveDir, true, true, true);

			ILocator inputLocator = getDocument().getLocator();
			// The output file inside the archive directory takes the input locator's typed name,
			// and the same File also serves as the attachment target below.
			outputDir = new File(archiveDir, inputLocator.getTypedName());
			outputLocator = new FileLocator(outputDir);
		} else {
			// With an explicit locator, its full name is used as the attachment target directory.
			outputDir = new File(outputLocator.getFullName());
		}

		/*
		 * Copy document
		 */
		LocatorTools.copy(getDocument().getLocator(), outputLocator);

		/*
		 * Move document attachments
		 */
		FileAttachmentTools.moveAttachments(
				new File(getDocument().getLocator().getFullName()), 
				Arrays.asList(AttachmentTools.getAttachments()), 
				outputDir, 
				false, 
				true);
		
		// This runs only if the copy and the move both return; an exception from either skips it
		// and propagates out of basicRun.
		ok();
	}

	public boolean isDeleteInput() {
		return deleteInput;
	}

	public void setDeleteInput(boolean deleteInput) {
		this.deleteInput = deleteInput;
	}

}
