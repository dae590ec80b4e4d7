/*
 * Batch target standing for all documents open in the application window. Its children are built
 * by scanning the window's view parts and wrapping each open document in a BatchOpenDocumentTarget
 * whose template is this target. It has no locator or source file of its own and is read-only; its
 * resolved path comes from its parent if there is one.
 */
package com.rentatix.application.batch;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchTarget;
import de.obvara.batch.kernel.IBatchNode;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BatchOpenDocumentsTarget extends BatchTarget {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public BatchOpenDocumentsTarget(BatchRun run, IBatchNode template) {
		super(run, template);
	}

	@Override
	protected List<IBatchTarget> createChildren() {
		List<IBatchTarget> result = new ArrayList<>();
		IViewPart[] viewParts = ApplicationTools.getApplicationWindow().getViewParts();
		for (IViewPart viewPart : viewParts) {
			// Only view parts that are both document processors and application subjects qualify;
			// children follow the order of getViewParts, and no matching parts give an empty list.
			if ((viewPart instanceof IDocumentProcessor) && (viewPart instanceof IApplicationSubject)) {
				IDocument model = ((IDocumentProcessor) viewPart).getDocument();
				BatchOpenDocumentTarget subTarget = new BatchOpenDocumentTarget(getRun(), this);
				subTarget.setDocument(model);
				result.add(subTarget);
			}
		}
		return result;
	}

	@Override
	public IBatchTarget createEmpty(IBatchNode template, File currentFile) {
		BatchOpenDocumentsTarget child = new BatchOpenDocumentsTarget(getRun(), template);
		// Unlike createChildren, the copy gets an empty child list; checked flag and state are
		// copied, and the file is dropped because setCurrentFile ignores it.
		child.setChecked(isChecked());
		child.setCurrentFile(currentFile);
		child.setChildren(new ArrayList<>());
		child.setState(getState());
		return child;
	}

	@Override
	public boolean exists() {
		// Always reports existing, regardless of how many documents are open.
		return true;
	}

	@Override
	public String getIconName() {
		return "icons/opendocuments";
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public ILocator getLocator() {
		return null;
	}

	@Override
	public String getName() {
		return Msg.getString("BatchOpenDocuments.allOpenDocs");
	}

	@Override
	public File getPathResolved() {
		if (getParent() != null) {
			return getParent().getPathResolved();
		}
		return null;
	}

	@Override
	public File getSourceFile() {
		return null;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	protected BatchOpenDocumentsSourceTemplate myTemplate() {
		return (BatchOpenDocumentsSourceTemplate) getTemplate();
	}

	@Override
	public void setCurrentFile(File currentFile) {
		// left empty
	}
}
