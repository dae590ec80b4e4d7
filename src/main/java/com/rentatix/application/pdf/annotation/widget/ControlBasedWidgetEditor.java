/*
 * Base for widget editors backed by an SWT control that subclasses supply through
 * `getMyComponent`. Key, traverse and dispose events are forwarded to overridable handlers.
 * Opening shows and focuses the control, and closing hides and disposes it.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

abstract public class ControlBasedWidgetEditor extends WidgetEditor {

	/**
	 * The listeners live in fields so the same instances can be removed later in
	 * `doRemoveListeners`.
	 */
	private DisposeListener disposeListener = new DisposeListener() {
		@Override
		public void widgetDisposed(DisposeEvent e) {
			handleDispose(e);
		}
	};

	private KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent event) {
			handleKeyPressed(event);
		}
	};

	private TraverseListener traverseListener = new TraverseListener() {
		@Override
		public void keyTraversed(TraverseEvent event) {
			handleKeyTraversed(event);
		}
	};

	public ControlBasedWidgetEditor(IViewer viewer, WidgetSubHandler handler, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		super(viewer, handler, annotation, field);
	}

	@Override
	protected synchronized void basicClose() {
		super.basicClose();
		// Guarded so closing works when the control was never created or is already disposed.
		if (getMyComponent() != null && !getMyComponent().isDisposed()) {
			getMyComponent().setVisible(false);
			getMyComponent().dispose();
		}
	}

	@Override
	protected void basicOpen() {
		super.basicOpen();
		// Assumes the control already exists; `getMyComponent` must not return null here.
		getMyComponent().setVisible(true);
		getMyComponent().setFocus();
	}

	@Override
	protected void doAddListeners() {
		super.doAddListeners();
		getMyComponent().addKeyListener(keyListener);
		getMyComponent().addTraverseListener(traverseListener);
		getMyComponent().addDisposeListener(disposeListener);
	}

	/**
	 * Can be overriden by subclasses for disposal
	 */
	protected void handleDispose(DisposeEvent e) {
	}

	@Override
	protected void doRemoveListeners() {
		super.doRemoveListeners();
		Control control = getMyComponent();
		// The removal is skipped for a missing or disposed control, since SWT throws when a
		// disposed widget is called.
		if (control != null && !control.isDisposed()) {
			control.removeKeyListener(keyListener);
			control.removeTraverseListener(traverseListener);
			control.removeDisposeListener(disposeListener);
		}
	}

	/**
	 * May return null before the control is created.
	 */
	abstract protected Control getMyComponent();

}
