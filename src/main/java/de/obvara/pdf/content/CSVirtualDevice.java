package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPostScript;
import de.obvara.pdf.pd.PDShading;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A device that is told about the operations of a content stream by an
 * {@link ICSInterpreter}. This one does nothing; subclasses override the operations they look
 * for. A method that throws {@link CSException} stops the interpretation.
 */
public class CSVirtualDevice {

	/**
	 * Null until open is called.
	 */
	private ICSInterpreter interpreter;

	/**
	 * Never null, because setDeviceTransform turns null into identity. The getter hands out this
	 * same object, so a caller changing it changes this device's transform.
	 */
	private AffineTransform deviceTransform = new AffineTransform();

	protected void basicSetNonStrokeColorSpace(PDColorSpace colorSpace) {
	}

	protected void basicSetStrokeColorSpace(PDColorSpace colorSpace) {
	}

	/**
	 * The interpretation ended.
	 */
	public void close() {
	}

	/**
	 * A form XObject is about to be interpreted (its content follows).
	 */
	protected void doForm(COSName name, PDForm form) throws CSException {
	}

	/**
	 * An image XObject is painted (Do).
	 */
	protected void doImage(COSName name, PDImage image) throws CSException {
	}

	/**
	 * A PostScript XObject is painted (Do).
	 */
	protected void doPostScript(COSName name, PDPostScript postScript) throws CSException {
	}

	/**
	 * A shading fills the clip (sh).
	 */
	public void doShading(COSName name, PDShading shading) {
	}

	/**
	 * The transform from page space to device space (identity unless set).
	 */
	public AffineTransform getDeviceTransform() {
		return deviceTransform;
	}

	public ICSInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * An inline image is painted (BI ... ID ... EI).
	 */
	public void inlineImage(PDImage image) {
	}

	/**
	 * The interpretation starts.
	 */
	public void open(ICSInterpreter interpreter) {
		// The subclasses shown call super.open first, so getInterpreter already answers in their
		// callbacks.
		this.interpreter = interpreter;
	}

	/**
	 * Set the transform from page space to device space.
	 */
	public void setDeviceTransform(AffineTransform transform) {
		// Null resets to identity. A given transform is kept as passed, not copied.
		this.deviceTransform = transform == null ? new AffineTransform() : transform;
	}

	/**
	 * A named graphics state is applied (gs).
	 */
	public void setExtendedState(COSName name, PDExtGState state) {
	}

	/**
	 * The text rendering mode is set (Tr).
	 */
	public void textSetRenderingMode(int mode) {
	}

	/**
	 * A glyph is shown. <code>bounds</code> is its box in page space.
	 */
	public void textShowGlyph(String unicode, Rectangle2D bounds) throws CSException {
	}
}
