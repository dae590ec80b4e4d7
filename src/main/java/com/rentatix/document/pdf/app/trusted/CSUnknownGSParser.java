package com.rentatix.document.pdf.app.trusted;

import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDExtGState;

import java.util.ArrayList;
import java.util.List;

/**
 * Ermittelt unbekannte GState-Attribute
 */
	
public class CSUnknownGSParser extends CSVirtualDevice {
	
	/**
	 * Null until open() runs; the list is replaced on every open(), so results from an earlier run
	 * are dropped.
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
	 * Every matching attribute only sets the flag, so a graphics state is added at most once per
	 * call, however many of its entries match.
	 */
	public void setExtendedState(COSName name, PDExtGState gs) {
		 super.setExtendedState(name, gs);
		 // der GState wird höchstens einmal hinzugefügt
		 boolean unknown = false;
		 // Blending Function: BM, null, Normal oder COMPAT
		 /* false = prüft, ob ein Group-Objekt beteiligt ist. Kann nicht geprüft werden
		 , da wir hier als Schnittstelle nur einen GS haben, den wir nicht modifizieren können.
		 (Vorher evtl Soft Mask GS rauslöschen)*/
		 if (gs.cosHasField(PDExtGState.DK_AIS) && gs.cosGetField(PDExtGState.DK_AIS).asBoolean() != null)
			if (gs.cosGetField(PDExtGState.DK_AIS).asBoolean().booleanValue() == false)	{
				unknown = true;
			}
		 /* black generation ebenso nicht prüfbar (Verwendung nicht mehr mgl.) */		
		 if (gs.cosHasField(PDExtGState.DK_BG)) 
			 unknown = true;
		 
		 if (gs.cosHasField(PDExtGState.DK_BG2)) 
			 unknown = true;
		 
		 // The name check only guards the comparison; a BM entry that is an array or other
		 // non-name value is never flagged.
		 if (gs.cosHasField(PDExtGState.DK_BM)) {
			 if (gs.cosGetField(PDExtGState.DK_BM).asName() != null) {
				if (!gs.cosGetField(PDExtGState.DK_BM).asName().equals(PDExtGState.CN_BM_Normal)
						&& !gs.cosGetField(PDExtGState.DK_BM).asName().equals(COSName.constant("Compatible")))
							unknown = true;
			 }
		 }
		 
		 // undercolor removal kann hier nicht geprüft werden (Verwendung nicht mehr mgl.) 
		 if (gs.cosHasField(PDExtGState.DK_UCR)) 
			 unknown = true;
		 
		 if (gs.cosHasField(PDExtGState.DK_UCR2)) 
			 unknown = true;		 
		 
		 if (gs.cosHasField(PDExtGState.DK_Font)) 
			 unknown = true;
		 
		 // RI oder null
		 if (gs.cosHasField(PDExtGState.DK_HT) && gs.cosGetField(PDExtGState.DK_HT).asName() == null) 
			 unknown = true;
		 
		 // false = CMYK ?
		 if (gs.cosHasField(PDExtGState.DK_OP) && gs.cosGetField(PDExtGState.DK_OP).asBoolean() != null)
			 if (gs.cosGetField(PDExtGState.DK_OP).asBoolean().booleanValue() == true)
				unknown = true;
		 
		 // 1 = CMYK ?
		 if (gs.cosHasField(PDExtGState.DK_OPM) && gs.cosGetField(PDExtGState.DK_OPM).asInteger() != null)
			 if (gs.cosGetField(PDExtGState.DK_OPM).asInteger().intValue() == 0)
			 	unknown = true;
		 
		 // true = CMYK ?
		 if (gs.cosHasField(PDExtGState.DK_op) && gs.cosGetField(PDExtGState.DK_op).asBoolean() != null)
			 if (gs.cosGetField(PDExtGState.DK_op).asBoolean().booleanValue() == true)
			 	unknown = true;
		
		 // Only an SMask given as a name is compared; a soft-mask dictionary is not flagged by
		 // this test.
		 if (gs.cosHasField(PDExtGState.DK_SMask)) {
			 if (gs.cosGetField(PDExtGState.DK_SMask).asName() != null)
				 if (gs.cosGetField(PDExtGState.DK_SMask).asName().equals(COSName.constant("None")))
					 unknown = true;
		 }
		 
		 if (gs.cosHasField(PDExtGState.DK_TK)) {
			 if (gs.cosGetField(PDExtGState.DK_TK).asBoolean() != null)
				 if (gs.cosGetField(PDExtGState.DK_TK).asBoolean().booleanValue() == false)
					 unknown = true;
		 }
		 
		 if (gs.cosHasField(PDExtGState.DK_TR)) {
			 if (gs.cosGetField(PDExtGState.DK_TR).asName() != null)
				 if (gs.cosGetField(PDExtGState.DK_TR).asName().equals(COSName.constant("Identity")))
					 unknown = true;
		 }
		 
		 /*
		  * Dash Pattern kann hier nicht geprüft werden
		  */
		  
		 /* line width kann hier nicht geprüft werden, null muß richtweise <=0
		  * und wäre 0 erzeugt eine nicht notwendige warnung
		  */
		 		 
		/* Rendering Intent kann hier nicht geprüft werden*/
		 if (gs.cosHasField(PDExtGState.DK_RI)) 
			 unknown = true;
		 
		 // A graphics state set several times is checked, and possibly added, once per call, so
		 // the list can hold duplicates.
		 if (unknown)
			 getResults().add(gs);
		 }
	 
	/**
	 * @return the container of unknown parser results
	 */
	public List getResults() {
		return container;
	}	
	
}
