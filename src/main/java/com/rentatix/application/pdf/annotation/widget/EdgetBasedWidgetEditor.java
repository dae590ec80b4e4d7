/*
 * Base for widget editors whose on-screen component is an edget drawn on the viewer's edget canvas
 * rather than a native control. Key presses and traversal events from that canvas are forwarded to
 * handleKeyPressed and handleKeyTraversed. doAddListeners hooks the listeners and
 * doRemoveListeners unhooks them, and closing the editor disposes the subclass's component.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.CommonEdget;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

public abstract class EdgetBasedWidgetEditor extends WidgetEditor {

	/**
	 * Kept in a field so the same instance registered in doAddListeners can be removed in
	 * doRemoveListeners; a new instance would not match the registered one.
	 */
	private KeyListener keyListener = new KeyAdapter() {

		@Override
		public void keyPressed(KeyEvent e) {
			handleKeyPressed(e);
		}
	};

	private TraverseListener traverseListener = new TraverseListener() {
		public void keyTraversed(TraverseEvent e) {
			handleKeyTraversed(e);
		}
	};

	public EdgetBasedWidgetEditor(IViewer viewer, WidgetSubHandler subhandler,
			PDWidgetAnnotation widgetAnnotation, PDAcroFormField acroFormField) {
		super(viewer, subhandler, widgetAnnotation, acroFormField);
	}

	protected synchronized void basicClose() {
		super.basicClose();
		// A null component means the subclass never created one, and an already disposed component
		// is left alone, so closing twice is harmless.
		if (getMyComponent() != null && !getMyComponent().isDisposed()) {
			getMyComponent().dispose();
		}
	}

	protected void doAddListeners() {
		super.doAddListeners();
		Control control = getEdgetCanvas();
		control.addKeyListener(keyListener);
		control.addTraverseListener(traverseListener);
	}

	protected void doRemoveListeners() {
		super.doRemoveListeners();
		Control control = getEdgetCanvas();
		// During teardown the canvas may already be gone, and SWT rejects calls on disposed
		// widgets.
		if (control == null || control.isDisposed()) {
			return;
		}
		control.removeKeyListener(keyListener);
		control.removeTraverseListener(traverseListener);
	}

	/**
	 * May return null; basicClose tolerates that.
	 */
	protected abstract CommonEdget getMyComponent();
}
