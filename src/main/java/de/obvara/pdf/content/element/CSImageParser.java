package de.obvara.pdf.content.element;

import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.LayoutContainer;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDImage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Collects the images (XObjects and inline) a content stream paints as {@link CSImageElement}s
 * with their boxes in device space.
 */
public class CSImageParser extends CSVirtualDevice {

	private ILayoutContainer container = new LayoutContainer();

	protected void addImage(PDImage image) {
		// Copied so that concatenate leaves the device's own transform unchanged. User space is
		// mapped to page space first, then to device space.
		AffineTransform at = new AffineTransform(getDeviceTransform());
		at.concatenate(getInterpreter().getCurrentTransform());
		// An image fills the unit square of its user space. For example, cm 100 0 0 50 10 20 gives
		// the box (10, 20, 100, 50).
		Rectangle2D rect = at.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();
		container.add(new CSImageElement(image, rect));
	}

	@Override
	protected void doImage(COSName name, PDImage image) throws CSException {
		addImage(image);
	}

	/**
	 * The images found, each a {@link CSImageElement}.
	 */
	public ILayoutContainer getContainer() {
		return container;
	}

	@Override
	public void inlineImage(PDImage image) {
		addImage(image);
	}

	@Override
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		// Each interpretation starts with a new container; one returned earlier keeps its images.
		container = new LayoutContainer();
	}
}
