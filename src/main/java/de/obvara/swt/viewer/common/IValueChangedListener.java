package de.obvara.swt.viewer.common;

/**
 * Told when the value of a {@link Viewer} changed.
 */
@FunctionalInterface
public interface IValueChangedListener {

	/**
	 * A single method, so listeners may be lambdas, as MeasureViewer registers them.
	 */
	public void valueChanged(ValueChangedEvent event);

}
