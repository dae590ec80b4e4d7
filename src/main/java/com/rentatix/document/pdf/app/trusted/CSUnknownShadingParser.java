/*
 * Collects the shading objects met while a content stream is interpreted, keeping only five kinds:
 * Coons, free-form, lattice-form, tensor-product and radial shadings. The interpreter first calls
 * open, which starts a fresh result list, then doShading for each shading. Any other PDShading
 * subclass is only passed on to the superclass. getResults returns null until open has run.
 */
package com.rentatix.document.pdf.app.trusted;

import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDCoonsShading;
import de.obvara.pdf.pd.PDFreeFormShading;
import de.obvara.pdf.pd.PDLatticeFormShading;
import de.obvara.pdf.pd.PDRadialShading;
import de.obvara.pdf.pd.PDShading;
import de.obvara.pdf.pd.PDTensorProductShading;

import java.util.ArrayList;
import java.util.List;

/**
 * Ermittelt Shading-Arten
 */
public class CSUnknownShadingParser extends CSVirtualDevice {

	private List container;

	/**
	 * Note: Die Objektcontainer werden bei jedem Lauf der Vorprüfung neu angelegt.
	 * 
	 * @see de.obvara.pdf.content.CSVirtualDevice#open(de.obvara.pdf.content.ICSInterpreter)
	 */
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		// A new list per run, so results from an earlier document do not carry over when the same
		// device is reused.
		container = new ArrayList();
	}	
	  
	public void doShading(COSName name, PDShading shading) {
		super.doShading(name, shading);
		// The shading is always handed to the superclass first, whether or not it is recorded.
		if  (shading instanceof PDCoonsShading
				|| shading instanceof PDFreeFormShading
				|| shading instanceof PDLatticeFormShading
				|| shading instanceof PDTensorProductShading
				|| shading instanceof PDRadialShading) {
				getResults().add(shading);
		}
	}
		
	/**
	 * @return the container of unknown parser results
	 */
	public List getResults() {
		return container;
	}	
	  
}
