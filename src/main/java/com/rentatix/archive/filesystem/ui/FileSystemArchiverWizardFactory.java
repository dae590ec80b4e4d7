/*
 * Creates file system archiver wizards and links them to the file system archiver factory through
 * that factory's ID.
 */
package com.rentatix.archive.filesystem.ui;

import com.rentatix.archive.filesystem.FileSystemArchiverFactory;
import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class FileSystemArchiverWizardFactory extends CommonWizardFactory<FileSystemArchiverWizard> {

	@Override
	protected FileSystemArchiverWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// Each call builds a new wizard with this factory and the given args.
		return new FileSystemArchiverWizard(this, args);
	}

	public Class<FileSystemArchiverWizard> getResultType() {
		return FileSystemArchiverWizard.class;
	}

	protected String getTargetFactoryId() {
		return FileSystemArchiverFactory.ID;
	}
	
}
