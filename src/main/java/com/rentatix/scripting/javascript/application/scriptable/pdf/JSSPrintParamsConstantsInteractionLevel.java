package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;

/**
 * The possible interaction level.
 * 
 */
public class JSSPrintParamsConstantsInteractionLevel extends JSSObject {

	/**
	 * JSSPrintParams.customizePrinterOptions compares against these values directly. Changing a
	 * number changes which interactive values it treats as silent.
	 */
	public static final int AUTOMATIC = 0;
	public static final int FULL = 1;
	public static final int SILENT = 2;

	/**
	 * the low level constructor for the embedded JS object.
	 */
	protected JSSPrintParamsConstantsInteractionLevel() {
		super();
	}

	public static JSSPrintParamsConstantsInteractionLevel create() {
		return new JSSPrintParamsConstantsInteractionLevel();
	}

	/**
	 * These getters back the script-visible properties, so scripts read the same numbers Java code
	 * compares against.
	 */
	public int getAutomatic() {
		return AUTOMATIC;
	}

	public int getFull() {
		return FULL;
	}

	public int getSilent() {
		return SILENT;
	}

	/**
	 * All three properties are getter-only and use 5. Scripts have no setter for them, so they
	 * cannot change these values.
	 */
	protected void publish() {
		defineProperty("automatic",
				JSSPrintParamsConstantsInteractionLevel.class,
				5);
		defineProperty("full", JSSPrintParamsConstantsInteractionLevel.class,
				5);
		defineProperty("silent", JSSPrintParamsConstantsInteractionLevel.class,
				5);
	}

	/**
	 * Avoid JS mapping
	 * 
	 * @return The objects impl. object.
	 */
	@Override
	public Object getImpl() {
		return this;
	}

	/**
	 * @return The name of this class
	 */
	public String getClassName() {
		return "JSSPrintParamsConstantsInteractionLevel";
	}

}
