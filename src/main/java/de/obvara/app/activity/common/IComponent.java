package de.obvara.app.activity.common;

/**
 * A visible part of the user interface, independent of the widget toolkit: it wraps the
 * toolkit's own widget ({@link #getImpl()}).
 */
public interface IComponent {

	/**
	 * The toolkit widget this component wraps (an SWT control for SWT).
	 */
	public Object getImpl();

	/**
	 * Paint the component again.
	 */
	public void redraw();

	/**
	 * Show the cursor named <code>id</code> ("cursors/arrow", "cursors/beam", ...) over the
	 * component.
	 */
	public void setCursor(String id);

}
