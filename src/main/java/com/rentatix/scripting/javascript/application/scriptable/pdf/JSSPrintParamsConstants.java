package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;

/**
 * The constants defining print params for interaction level.
 * 
 * 
 */
public class JSSPrintParamsConstants extends JSSObject {

	/**
	 * the low level constructor for the embedded JS object.
	 */
	protected JSSPrintParamsConstants() {
		super();
	}

	/**
	 * Each call returns a fresh, stateless instance. Callers may create one per access.
	 */
	public static JSSPrintParamsConstants create() {
		JSSPrintParamsConstants p = new JSSPrintParamsConstants();
		return p;
	}

	/**
	 * @return The nested class
	 * @see JSSPrintParamsConstantsInteractionLevel
	 */
	public JSSPrintParamsConstantsInteractionLevel getInteractionLevel() {
		return JSSPrintParamsConstantsInteractionLevel.create();
	}

	/**
	 * Only "interactionLevel" is exposed. It is given 5, the same value the other getter-only
	 * properties use.
	 */
	protected void publish() {
		defineProperty("interactionLevel", JSSPrintParamsConstants.class,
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
	 * @return The JS class name
	 */
	public String getClassName() {
		return "JSSPrintParamsConstantsInteractionLevel";
	}

}
