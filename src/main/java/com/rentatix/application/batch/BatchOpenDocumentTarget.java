/*
 * Leaf batch target wrapping one open IDocument: it has no children, is read-only, and takes its
 * label, locator and name from the document, so setDocument must be called before those getters.
 * It exists while ViewerTools finds a viewer for the document. When handed to a destination that
 * copies its source, it is replaced by a read-only BatchFileTarget built from the document's file.
 */
package com.rentatix.application.batch;

import de.obvara.viewer.common.ViewerTools;

import de.obvara.batch.kernel.BatchDestination;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileTarget;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchTarget;
import de.obvara.batch.kernel.IBatchDestination;
import de.obvara.batch.kernel.IBatchNode;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.document.model.IDocument;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.locator.trusted.TrustedLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BatchOpenDocumentTarget extends BatchTarget {
	private IDocument document;

	public BatchOpenDocumentTarget(BatchRun run, IBatchNode template) {
		super(run, template);
	}

	@Override
	protected List<IBatchTarget> createChildren() {
		return new ArrayList<IBatchTarget>();
	}

	@Override
	public IBatchTarget createEmpty(IBatchNode template, File currentFile) {
		// The copy shares this target's document, checked flag and state; setCurrentFile is a
		// no-op here, so the passed file is dropped.
		BatchOpenDocumentTarget child = new BatchOpenDocumentTarget(getRun(), template);
		child.setDocument(getDocument());
		child.setChecked(isChecked());
		child.setCurrentFile(currentFile);
		child.setChildren(new ArrayList<>());
		child.setState(getState());
		return child;
	}

	@Override
	public IBatchTarget createTransferable(IBatchDestination destination) throws BatchException {
		// Only a BatchDestination flagged as copy source triggers the conversion; every other
		// destination receives this target itself.
		if ((destination instanceof BatchDestination) && ((BatchDestination) destination).isCopySource()) {
			return toFileTarget();
		}
		return this;
	}

	@Override
	public boolean exists() {
		return ViewerTools.getViewer(getDocument()) != null;
	}

	public IDocument getDocument() {
		return document;
	}

	@Override
	public String getIconName() {
		return "icons/opendocument";
	}

	@Override
	public String getLabel() {
		return getDocument().getLongName();
	}

	@Override
	public ILocator getLocator() {
		return getDocument().getLocator();
	}

	@Override
	public String getName() {
		return getLocator().getTypedName();
	}

	@Override
	public File getPathResolved() {
		ILocator locator = getDocument().getLocator();
		// Documents without a locator or with a transient one have no file on disk, so null is
		// returned; otherwise the locator's full name becomes the path.
		if ((locator == null) || (locator instanceof TransientLocator)) {
			return null;
		}
		return new File(locator.getFullName());
	}

	@Override
	public File getSourceFile() {
		// Same rule as getPathResolved.
		ILocator locator = getDocument().getLocator();
		if ((locator == null) || (locator instanceof TransientLocator)) {
			return null;
		}
		return new File(locator.getFullName());
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean isItem() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void setCurrentFile(File currentFile) {
		// ignore
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

	protected BatchFileTarget toFileTarget() {
		ILocator locator = getDocument().getLocator();
		// A TrustedLocator is unwrapped one level so a file locator inside it is still found.
		if (locator instanceof TrustedLocator) {
			locator = ((TrustedLocator) locator).getWrapped();
		}
		if (locator instanceof FileLocator) {
			File file = ((FileLocator) locator).getFile();
			BatchFileTarget target = new BatchFileTarget(getRun(), null, file);
			target.setReadOnly(true);
			target.createAttachments();
			return target;
		}
		// Any locator that is not a FileLocator after unwrapping, null included, ends here.
		throw new IllegalStateException("Cannot process locator " + locator);
	}

}
