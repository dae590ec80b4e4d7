package de.obvara.pdf.content;

import de.obvara.pdf.pd.PDResources;

import java.awt.geom.AffineTransform;

/**
 * Interprets a content stream and tells its device about the operations.
 */
public interface ICSInterpreter {

	/**
	 * The transform from the current user space (cm and text matrix applied) to page space.
	 */
	public AffineTransform getCurrentTransform();

	/**
	 * The device this interpreter reports to; the device reaches back through getInterpreter.
	 */
	public CSVirtualDevice getDevice();

	/**
	 * The resources of the content being interpreted.
	 */
	public PDResources getResources();

	/**
	 * Interpret <code>content</code> with its <code>resources</code>.
	 */
	public void process(CSContent content, PDResources resources) throws CSException;
}
