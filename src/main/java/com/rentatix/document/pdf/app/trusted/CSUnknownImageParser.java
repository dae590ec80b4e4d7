package com.rentatix.document.pdf.app.trusted;

import de.obvara.layout.ILayoutContainer;
import de.obvara.layout.LayoutContainer;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.content.element.CSImageElement;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDImage;

/**
 * Inline-Image-Parser (Parse tree filter) zur Vorverarbeitung Trusted PDF
 */
public abstract class CSUnknownImageParser extends CSVirtualDevice {

	/* factor in compute ressource size */
	public static final float THOUSAND = 1000.0f;
	
	/**
	 * Replaced with a new LayoutContainer on every open(); null before the first open().
	 */
	private ILayoutContainer container; 
	 
	/**
	 * Verarbeitet ein image nachdem ein Layoutelement erzeugt wurde und führt 
	 * die pflichtfeldchecks durch.
	 *  
	 */
	protected void doImage(COSName name, PDImage image) throws CSException {
		// Named XObject images and inline images go through the same processImage path.
		processImage(image);

	}
	
	/**
	 * @return the container of inline images
	 */
	public ILayoutContainer getContainer() {
		return container;
	}
	
	public void inlineImage(PDImage inlineImage) {
		processImage(inlineImage);
	}
	
	/**
	 * @see de.obvara.pdf.content.CSVirtualDevice#open(de.obvara.pdf.content.ICSInterpreter)
	 */
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		container = new LayoutContainer();
	}		

	/**
	 * The element is built before basicProcessImage so it exists even if that call throws; it is
	 * added to the container only on an exception, never on success.
	 */
	protected void processImage(PDImage image) {
		CSImageElement element = new CSImageElement(image);
		try {
			basicProcessImage(image);
		} catch (Exception e) {
		// bei Exceptions wird zum Sicherheitsnachweis das Element ebenfalls hinzugefuegt
			getContainer().add(element);
		}		
	}
	
	/**
	 * Subclasses throw to mark an image as a finding; returning normally records nothing.
	 */
	protected abstract void basicProcessImage(PDImage image);

	
}
