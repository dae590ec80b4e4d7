package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.tools.factory.IFactory;
import de.obvara.viewer.common.ViewerTools;

/**
 * A document viewer shown as a part of an application window. Starting it registers it as a
 * viewer of its document; running it adds it to the window (which calls
 * {@link #createComponent(IComponent)}); stopping it takes it out again and releases the
 * document.
 *
 * @param <D>
 *            the document class
 * @param <DI>
 *            the class of the document's implementation
 */
@SuppressWarnings("rawtypes")
public abstract class DocumentViewPartProcessor<D extends IDocument, DI> extends CommonDocumentProcessor
		implements IViewer<D, DI, IComponent>, IViewPart, IActivateDeactivate {

	private boolean active;

	private IApplicationWindow applicationWindow;

	private IComponent component;

	private ILayoutInfo layoutInfo;

	protected DocumentViewPartProcessor(IFactory factory, D document) {
		super(factory, document);
	}

	/**
	 * The viewer becomes the one the user works with (e.g. its document is assessed).
	 */
	public void activate() {
		// The flag is checked and set under the lock so repeated calls activate only once; the
		// hooks and the watchdog run outside the lock.
		synchronized (this) {
			if (active) {
				return;
			}
			active = true;
		}
		basicActivate();
		// Runs after basicActivate, so watchdog listeners see a viewer that is already activated.
		ProcessorWatchdog.processorActivatedAll(this);
	}

	/**
	 * Subclasses hook in here when the viewer is activated.
	 */
	protected void basicActivate() {
		// nothing by default
	}

	/**
	 * Subclasses hook out here when the viewer is deactivated.
	 */
	protected void basicDeactivate() {
		// nothing by default
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// A viewer without a document is neither registered nor, in basicStop, unregistered.
		if (getDocument() != null) {
			ViewerTools.addViewer(getDocument(), this);
		}
	}

	/**
	 * Shows the viewer in the window once the whole start is done (subclasses set their first page
	 * and renderers after the base start).
	 */
	@Override
	protected void basicRun() throws Exception {
		// Added in run, not start, so the window's createComponent meets a fully started viewer.
		ViewPartTools.addToWindow(this);
	}

	@Override
	protected void basicStop() throws Exception {
		// Deactivated first, so deactivation listeners run while the viewer is still in the window
		// and registered.
		deactivate();
		ViewPartTools.removeFromWindow(this);
		if (getDocument() != null) {
			ViewerTools.removeViewer(getDocument(), this);
		}
		// The base stop comes last, after the viewer is unregistered from its document.
		super.basicStop();
	}

	/**
	 * Creates the viewer's UI inside <code>parent</code> and publishes it with
	 * {@link #setComponent(IComponent)}.
	 */
	public abstract void createComponent(IComponent parent);

	public void deactivate() {
		synchronized (this) {
			if (!active) {
				return;
			}
			active = false;
		}
		basicDeactivate();
		ProcessorWatchdog.processorDeactivatedAll(this);
	}

	protected ILayoutInfo createLayoutInfo() {
		return TileLayoutInfo.CENTER;
	}

	/**
	 * The document viewed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public D getDocument() {
		return (D) super.getDocument();
	}

	public synchronized IApplicationWindow getApplicationWindow() {
		if (applicationWindow == null) {
			// Cached once found; while the lookup gives null, it is tried again on every call.
			applicationWindow = ApplicationTools.getApplicationWindow(getArgs());
		}
		return applicationWindow;
	}

	public IComponent getComponent() {
		return component;
	}

	/**
	 * The description of the viewer: its tip by default.
	 */
	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	/**
	 * The tab label: the prefix (if any) and the document's short name, marked when the document
	 * has unsaved changes.
	 */
	public String getLabel() {
		IDocument document = getDocument();
		String name = getShortName();
		if (getLabelPrefix() != null && !getLabelPrefix().isEmpty()) {
			name = getLabelPrefix() + " " + name; //$NON-NLS-1$
		}
		// E.g. prefix "Preview", name "a.pdf", unsaved changes: "*Preview a.pdf".
		return document != null && document.isChanged() ? "*" + name : name; //$NON-NLS-1$
	}

	/**
	 * What the label starts with (the kind of viewer), or null.
	 */
	public String getLabelPrefix() {
		return null;
	}

	/**
	 * The tool tip: the document's long name.
	 */
	public String getTip() {
		return getLongName();
	}

	public synchronized ILayoutInfo getLayoutInfo() {
		// Created on first use; after setLayoutInfo(null) the next call creates it again.
		if (layoutInfo == null) {
			layoutInfo = createLayoutInfo();
		}
		return layoutInfo;
	}

	/**
	 * The factory (with the viewer preferences).
	 */
	protected de.obvara.tools.factory.CommonFactory<?> myFactory() {
		// The factory must be a CommonFactory; any other fails with ClassCastException.
		return (de.obvara.tools.factory.CommonFactory<?>) getFactory();
	}

	/**
	 * Shows everything again (after settings changed): redraws the component.
	 */
	protected void redisplayAll() {
		IComponent c = getComponent();
		if (c != null) {
			c.redraw();
		}
	}

	public synchronized boolean isActive() {
		return active;
	}

	public synchronized void setApplicationWindow(IApplicationWindow applicationWindow) {
		this.applicationWindow = applicationWindow;
	}

	protected void setComponent(IComponent component) {
		this.component = component;
	}

	public synchronized void setLayoutInfo(ILayoutInfo layoutInfo) {
		this.layoutInfo = layoutInfo;
	}
}
