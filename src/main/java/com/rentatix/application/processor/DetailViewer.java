package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactory;

/**
 * A view part showing details of the window's current subject (the active document viewer):
 * bookmarks, attachments, form fields ... It follows the subject: when the window's subject
 * changes, the old subject is disarmed and the new one armed.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class DetailViewer extends ViewPartProcessor {

	// Kept in a field so the same instance can be removed in basicStop and setApplicationWindow.
	private final INotificationListener<AttributeChangedEvent> windowListener = new INotificationListener<AttributeChangedEvent>() {
		public void handleEvent(AttributeChangedEvent event) {
			onApplicationWindowChanged(event);
		}
	};

	private IProcessor subject;

	protected DetailViewer(IFactory factory) {
		super(factory);
	}

	/**
	 * Called after the subject was set; subclasses hook into it here.
	 */
	protected void armSubject() {
		// nothing by default
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		IApplicationWindow window = getApplicationWindow();
		// A window without notification support is followed only at start and when the window is
		// set.
		if (window instanceof INotificationSupport) {
			((INotificationSupport) window).addNotificationListener(AttributeChangedEvent.ID, windowListener);
		}
		// Takes the current subject now; the listener reports only later changes.
		updateSubject();
	}

	@Override
	protected void basicStop() throws Exception {
		IApplicationWindow window = getApplicationWindow();
		if (window instanceof INotificationSupport) {
			((INotificationSupport) window).removeNotificationListener(AttributeChangedEvent.ID, windowListener);
		}
		// Clearing the subject disarms it, so subclasses unhook before the part leaves the window.
		setSubject(null);
		super.basicStop();
	}

	@Override
	protected ILayoutInfo createLayoutInfo() {
		return new TileLayoutInfo("E"); //$NON-NLS-1$
	}

	/**
	 * Called before the subject is replaced; subclasses unhook here.
	 */
	protected void disarmSubject() {
		// nothing by default
	}

	/**
	 * The document of the subject, or null.
	 */
	public IDocument getDocument() {
		// Null when there is no subject or it is not a document processor.
		return subject instanceof IDocumentProcessor ? ((IDocumentProcessor) subject).getDocument() : null;
	}

	/**
	 * The tab label: the prefix (the kind of details shown) when there is one, else the factory's
	 * label.
	 */
	@Override
	public String getLabel() {
		String prefix = getLabelPrefix();
		if (prefix == null || prefix.isEmpty()) {
			return super.getLabel();
		}
		String suffix = getLabelSuffix();
		// E.g. "Bookmarks - report.pdf"; without a suffix, just "Bookmarks".
		return suffix == null || suffix.isEmpty() ? prefix : prefix + " - " + suffix; //$NON-NLS-1$
	}

	/**
	 * What the label starts with (the kind of details shown), or null.
	 */
	public String getLabelPrefix() {
		return null;
	}

	public IProcessor getSubject() {
		return subject;
	}

	/**
	 * The subject when it is a document viewer, or null.
	 */
	public IViewer getViewer() {
		return subject instanceof IViewer ? (IViewer) subject : null;
	}

	/**
	 * The window changed one of its attributes (such as its subject): follow the subject.
	 */
	protected void onApplicationWindowChanged(AttributeChangedEvent event) {
		// Every attribute change lands here; setSubject ignores an unchanged subject.
		updateSubject();
	}

	@Override
	public void setApplicationWindow(IApplicationWindow applicationWindow) {
		IApplicationWindow old = getApplicationWindow();
		if (old == applicationWindow) {
			return;
		}
		// The listener moves only while started; before that, basicStart registers it on the
		// window of that moment.
		if (isStarted() && old instanceof INotificationSupport) {
			((INotificationSupport) old).removeNotificationListener(AttributeChangedEvent.ID, windowListener);
		}
		super.setApplicationWindow(applicationWindow);
		if (isStarted() && applicationWindow instanceof INotificationSupport) {
			((INotificationSupport) applicationWindow).addNotificationListener(AttributeChangedEvent.ID,
					windowListener);
		}
		if (isStarted()) {
			updateSubject();
		}
	}

	/**
	 * Replaces the subject (disarm the old, arm the new one).
	 */
	protected void setSubject(IProcessor newSubject) {
		// Setting the same subject again neither disarms nor re-arms it.
		if (newSubject == subject) {
			return;
		}
		// disarmSubject still sees the old subject through getSubject(); armSubject sees the new
		// one.
		if (subject != null) {
			disarmSubject();
		}
		subject = newSubject;
		if (subject != null) {
			armSubject();
		}
	}

	/**
	 * Runs {@link #updateView()} in the UI thread (now when called there, else soon); nothing
	 * when the component is gone.
	 */
	protected void safeUpdateView() {
		Object component = getComponent() == null ? null : getComponent().getImpl();
		if (!(component instanceof org.eclipse.swt.widgets.Widget)) {
			return;
		}
		final org.eclipse.swt.widgets.Widget widget = (org.eclipse.swt.widgets.Widget) component;
		if (widget.isDisposed()) {
			return;
		}
		// SWT widgets may only be used in their display's thread; other threads queue the update.
		if (widget.getDisplay().getThread() == Thread.currentThread()) {
			updateView();
		} else {
			widget.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The widget may be disposed between queueing and running.
					if (!widget.isDisposed()) {
						updateView();
					}
				}
			});
		}
	}

	/**
	 * Shows the subject's details again; nothing by default.
	 */
	protected void updateView() {
		// nothing by default
	}

	/**
	 * Takes the window's current subject when it is a processor other than this one.
	 */
	protected void updateSubject() {
		IApplicationWindow window = getApplicationWindow();
		IApplicationSubject current = window == null ? null : window.getSubject();
		// The part never follows itself; when it is the window's subject, it keeps the previous
		// subject.
		if (current == this) {
			return;
		}
		// A subject that is not a processor clears the subject.
		setSubject(current instanceof IProcessor ? (IProcessor) current : null);
	}
}
