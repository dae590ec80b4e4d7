package com.rentatix.document.pdf.app.trusted;

import de.obvara.layout.LayoutPrimitive;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDPostScript;

import java.util.ArrayList;
import java.util.List;

/**
 * Ermittelt PS-XObjects
 */
	
public class CSUnknownPSParser extends CSVirtualDevice {
	
	/**
	 * Null until open() runs; recreated on every open(), so the list only covers the current run.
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
	 
	/**
	 * The primitive is a zero-size marker: callers can count PostScript XObjects but learn nothing
	 * else about them from it.
	 */
	protected void doPostScript(COSName name, PDPostScript postScript) throws CSException {
		LayoutPrimitive xobj = new LayoutPrimitive(0f, 0f);
		getResults().add(xobj);
	}

	/**
	 * @return the container of unknown parser results
	 */
	public List getResults() {
		return container;
	}
	
}
