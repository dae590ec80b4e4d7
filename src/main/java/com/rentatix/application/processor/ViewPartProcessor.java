package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;

/**
 * A processor shown as a part of an application window (a detail view beside the documents,
 * a tool view). Starting it adds it to the window named in the args (or the current one), which
 * then calls {@link #createComponent(IComponent)}; stopping it removes it again.
 */
public abstract class ViewPartProcessor extends CommonProcessor implements IViewPart {

	private IApplicationWindow applicationWindow;

	private IComponent component;

	private ILayoutInfo layoutInfo;

	protected ViewPartProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// Added after the base start so the window's createComponent meets a started processor.
		ViewPartTools.addToWindow(this);
	}

	@Override
	protected void basicStop() throws Exception {
		// Removed before the base stop, while the processor is still running.
		ViewPartTools.removeFromWindow(this);
		super.basicStop();
	}

	/**
	 * Creates the part's UI inside <code>parent</code> and publishes it with
	 * {@link #setComponent(IComponent)}.
	 */
	public abstract void createComponent(IComponent parent);

	protected ILayoutInfo createLayoutInfo() {
		return TileLayoutInfo.CENTER;
	}

	public synchronized IApplicationWindow getApplicationWindow() {
		if (applicationWindow == null) {
			// Cached once found; a null lookup is retried on the next call.
			applicationWindow = ApplicationTools.getApplicationWindow(getArgs());
		}
		return applicationWindow;
	}

	public IComponent getComponent() {
		return component;
	}

	public String getIconName() {
		return null;
	}

	/**
	 * The tab label: the factory's label and the suffix (what the part shows now).
	 */
	public String getLabel() {
		// A factory other than a CommonFactory gives no label; the suffix alone is shown then.
		String label = getFactory() instanceof de.obvara.tools.factory.CommonFactory
				? ((de.obvara.tools.factory.CommonFactory<?>) getFactory()).getLabel()
				: null;
		String suffix = getLabelSuffix();
		if (suffix == null || suffix.isEmpty()) {
			return label;
		}
		// E.g. "Search - results"; an empty label gives the suffix alone, an empty suffix the
		// label (possibly null).
		return label == null || label.isEmpty() ? suffix : label + " - " + suffix; //$NON-NLS-1$
	}

	/**
	 * What the label ends with (e.g. the document shown), or null.
	 */
	protected String getLabelSuffix() {
		return null;
	}

	public synchronized ILayoutInfo getLayoutInfo() {
		if (layoutInfo == null) {
			// Created on first use; after setLayoutInfo(null) the next call creates it again.
			layoutInfo = createLayoutInfo();
		}
		return layoutInfo;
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
