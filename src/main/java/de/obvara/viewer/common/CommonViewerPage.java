package de.obvara.viewer.common;

import java.awt.geom.AffineTransform;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.viewer.model.IPagedViewer;

/**
 * A page of a paged viewer on a page of the model (the implementation object): its size in model
 * units, the transformation from page to model coordinates, and its painting (a fast preview and
 * the full rendering). The size and transformation are computed by {@link #init()} on first use.
 * 
 * @param <T>
 *            the implementation type of the page
 */
public abstract class CommonViewerPage<T> {

	private double height;

	private final T impl;

	private boolean initialized;

	private final AffineTransform transform = new AffineTransform();

	private final IPagedViewer<?, ?, ?, ?> viewer;

	private double width;

	protected CommonViewerPage(IPagedViewer<?, ?, ?, ?> viewer, T impl) {
		this.viewer = viewer;
		this.impl = impl;
	}

	/**
	 * The flag is set before init() runs. If init() calls the getters itself, they return at once
	 * instead of running init() again.
	 */
	protected void ensureInitialized() {
		synchronized (this) {
			if (initialized) {
				return;
			}
			initialized = true;
		}
		// init() runs outside the lock. A concurrent caller may return before the size has been
		// set.
		init();
	}

	/**
	 * The resolution of the page units (units per inch).
	 */
	public abstract double getDpi();

	public double getHeight() {
		ensureInitialized();
		return height;
	}

	public T getImpl() {
		return impl;
	}

	/**
	 * The index of the page in the viewer (from 0).
	 */
	public int getIndex() {
		// Equals the model index unless a subclass overrides it.
		return getModelIndex();
	}

	/**
	 * The index of the page in the model (from 0).
	 */
	protected abstract int getModelIndex();

	/**
	 * The transformation from page to model coordinates (modifiable).
	 */
	public AffineTransform getTransform() {
		ensureInitialized();
		// This is the page's own object, so changes to it apply to the page.
		return transform;
	}

	public IPagedViewer<?, ?, ?, ?> getViewer() {
		return viewer;
	}

	public double getWidth() {
		ensureInitialized();
		return width;
	}

	/**
	 * Compute the size and the transformation.
	 */
	protected abstract void init();

	/**
	 * True while the page still exists in the model.
	 */
	public abstract boolean isValid();

	/**
	 * Paint a quick preview.
	 */
	public abstract void paintFast(IGraphicsContext gc);

	/**
	 * Paint the full page.
	 */
	public abstract void paintSlow(IGraphicsContext gc);

	/**
	 * Compute the size and transformation again (e.g. after the page was rotated).
	 */
	public void reinit() {
		synchronized (this) {
			// Keeps later getters from running init() again after this call.
			initialized = true;
		}
		// Reset first because init() builds onto the existing transform.
		transform.setToIdentity();
		init();
	}

	protected void setHeight(double height) {
		this.height = height;
	}

	protected void setWidth(double width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "page " + getModelIndex() + " of " + viewer; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
