package com.rentatix.document.pdf.app.trusted;

import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.pd.PDCSPattern;
import de.obvara.pdf.pd.PDColorSpace;

import java.util.ArrayList;
import java.util.List;

/**
 * Ermittelt, ob unbekannte Color-Spaces
 */
public class CSUnknownCSParser extends CSVirtualDevice {
	
	/**
	 * Null until open() runs; any color-space callback arriving before open() would throw a
	 * NullPointerException in getResults().
	 */
	private List container;

	@Override
	protected void basicSetNonStrokeColorSpace(PDColorSpace cs) {
		// The superclass call comes first so the device state is updated even for color spaces
		// that are recorded here.
		super.basicSetNonStrokeColorSpace(cs);
		if (cs instanceof PDCSPattern) {
			getResults().add(cs);
		}
	}
	 
	@Override
	protected void basicSetStrokeColorSpace(PDColorSpace cs) {
		super.basicSetStrokeColorSpace(cs);
		if (cs instanceof PDCSPattern) {
			getResults().add(cs);
		}
	}	
	 
	/**
	 * @return the container of unknown parser results
	 */
	public List getResults() {
		return container;
	}

	/**
	 * Note: Die Objektcontainer werden bei jedem Lauf der Vorprüfung neu angelegt.
	 * 
	 * @see de.obvara.pdf.content.CSVirtualDevice#open(de.obvara.pdf.content.ICSInterpreter)
	 */
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		container = new ArrayList();
	}	 
	 
}
