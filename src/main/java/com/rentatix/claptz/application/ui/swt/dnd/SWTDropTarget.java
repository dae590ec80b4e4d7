/*
 * Registers an SWT drop target on a control that accepts lists of files as copies and hands each
 * dropped path to ApplicationTools.openDocument. Drops work only after initialize has run. Calling
 * initialize again, or calling dispose, releases the previously created target, so the field holds
 * at most one target.
 */
package com.rentatix.claptz.application.ui.swt.dnd;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.ui.IDropSupport;
import com.rentatix.claptz.application.ui.IDropTarget;

import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

/**
 * The drop target of a part's control: files dropped on it are opened as documents.
 */
public class SWTDropTarget implements IDropTarget {

	private final IDropSupport owner;

	private DropTarget target;

	public SWTDropTarget(IDropSupport owner) {
		this.owner = owner;
	}

	@Override
	public void dispose() {
		if (target != null && !target.isDisposed()) {
			target.dispose();
		}
		target = null;
	}

	public IDropSupport getOwner() {
		return owner;
	}

	/**
	 * Accept drops on <code>control</code>.
	 */
	public void initialize(Control control) {
		// The target from an earlier call is released before a new one is created on control.
		dispose();
		target = new DropTarget(control, DND.DROP_COPY | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				// A plain drag arrives as DROP_DEFAULT; switching it to DROP_COPY offers the copy
				// operation the target was created with.
				if (event.detail == DND.DROP_DEFAULT) {
					event.detail = DND.DROP_COPY;
				}
			}

			@Override
			public void drop(DropTargetEvent event) {
				// FileTransfer delivers the dropped files as a String array of paths; any other
				// data is ignored.
				if (!(event.data instanceof String[])) {
					return;
				}
				for (String path : (String[]) event.data) {
					// Each path is opened on its own: a failure is logged as a warning and the
					// remaining paths are still tried.
					try {
						ApplicationTools.openDocument(path);
					} catch (Exception e) {
						LogTools.getLogger(SWTDropTarget.class).log(Level.WARN, "cannot open " + path, e); //$NON-NLS-1$
					}
				}
			}
		});
	}

}
