package com.rentatix.document.pdf.app.trusted;

import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * Ermittelt Text-Rendermode, es sind nur 0-3 erlaubt
 */
public class CSUnknownTRParser extends CSVirtualDevice {
	
	/**
	 * Recreated on every open(); getResults() returns null before the first open().
	 */
	private List container;
	
	/**
	 * Note: Die Objektcontainer werden bei jedem Lauf der Vorprüfung neu angelegt.
	 * 
	 * @see de.obvara.pdf.content.CSVirtualDevice#open(de.obvara.pdf.content.ICSInterpreter)
	 */
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		container = new ArrayList();
	}	
	
	public void textSetRenderingMode(int rendermode) {
		super.textSetRenderingMode(rendermode);
		boolean unknownRendermode = false;
		// Modes 4 to 7 are flagged; every other value, including negatives or values above 7, is
		// not.
		if ((rendermode == 4) || (rendermode == 5) || (rendermode == 6) || (rendermode == 7))
			unknownRendermode = true;
			// Each flagged call adds one Integer, so the list size counts how often modes 4 to 7
			// were set.
			if (unknownRendermode == true)
				getResults().add(new Integer(1));
	}

	/**
	 * @return the container of unknown parser results
	 */
	public List getResults() {
		return container;
	}	
}
