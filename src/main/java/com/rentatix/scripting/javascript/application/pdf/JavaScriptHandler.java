/*
 * Runs the JavaScript stored in PDF action dictionaries. process first looks for a compiled
 * executable cached as an attribute on the action dictionary. If there is none, createExecutable
 * decodes the script, builds a source label from the trigger event's target, compiles the script
 * through the script language and stores the result on the dictionary. The executable then runs in
 * a fresh interpreter, with the event exposed to the script as the globals "event" (a facade) and
 * "jEvent" (the raw object). Load and runtime errors are printed to the language console and
 * become an ActionException only when popup-on-error is enabled.
 */
package com.rentatix.scripting.javascript.application.pdf;

import com.rentatix.application.pdf.action.common.CommonActionHandler;
import com.rentatix.scripting.javascript.engine.DocumentJavaScriptEnvironment;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.javascript.engine.JSEngine;
import de.obvara.pdf.app.action.ActionException;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.scripting.security.DocumentProtectionDomain;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

/**
 * This class implements JavaScript action handling.
 * 
 */
public class JavaScriptHandler extends CommonActionHandler {

	/**
	 * Private identity key for the cached executable; since it is a new Object, no other attribute
	 * key can collide with it.
	 */
	private final static Object ATTR_EXECUTABLE = new Object();

	public final static COSName CN_JS = COSName.constant("JS");

	public final static COSName TYPE = COSName.constant("JavaScript");

	/**
	 * Filled on the first call to getEngine and reused after that.
	 */
	private IJSEngine engine;
	/**
	 * Fixed when the handler is built; compilation goes through getLanguage(), while process and
	 * the error paths use this field directly.
	 */
	private ILanguage language = ScriptLanguage.get();

	private static final ILogger Log = PACKAGE.Log;

	protected IExecutable createExecutable(TriggerEvent triggerEvent,
			COSObject cosActionDictionary) throws ActionException {
		// The cast relies on process having already checked instanceof COSDictionary; a null
		// source means there is no script, so process returns without running anything.
		String javascript = PDActionJavaScript
				.decodeSource(((COSDictionary) cosActionDictionary).get(CN_JS));
		if (javascript == null) {
			return null;
		}
		// Source name given to the compiled script so console messages can say where it came from,
		// e.g. a field "addr.city" gives "Field 'addr.city' JavaScript Action", and a non-null
		// reason appends " (reason ...)".
		String actionsource = "";
		if (!StringTools.isEmpty(triggerEvent.getTargetName())) {
			actionsource = "Target '" + triggerEvent.getTargetName() + "'";
		} else if (triggerEvent.getTarget() instanceof PDAcroFormField) {
			actionsource = "Field '"
					+ ((PDAcroFormField) triggerEvent.getTarget())
							.getQualifiedName() + "'";
		} else if (triggerEvent.getTarget() instanceof PDWidgetAnnotation) {
			PDAcroFormField field = ((PDWidgetAnnotation) triggerEvent
					.getTarget()).getAcroFormField();
			if (field != null) {
				actionsource = "Field '" + field.getQualifiedName() + "'";
			} else {
				actionsource = "Annotation '"
						+ ((PDWidgetAnnotation) triggerEvent.getTarget())
								.getName() + "'";
			}
		} else if (triggerEvent.getTarget() instanceof PDAnnotation) {
			actionsource = "Annotation '"
					+ ((PDAnnotation) triggerEvent.getTarget()).getName() + "'";
		} else {
			actionsource = "Document";
		}
		actionsource = actionsource + " JavaScript Action";
		if (triggerEvent.getReason() != null) {
			actionsource = actionsource + " (reason " + triggerEvent.getReason()
					+ ")";
		}
		// Stays null when compilation fails and popup-on-error is off; that null is still stored
		// on the dictionary and returned.
		IExecutable executable = null;
		StringLocator source = new StringLocator(javascript, actionsource, "js");
		try {
			DocumentProtectionDomain pd = new DocumentProtectionDomain();
			executable = getLanguage().createExecutable(null, source, pd);
		} catch (ScriptLoadException e) {
			// With popup-on-error off, the failure only reaches the console and process returns
			// quietly.
			language.getConsole().println(e.getMessage());
			if (isPopupOnError()) {
				throw new ActionException(e);
			}
		}
		((COSDictionary) cosActionDictionary).setAttribute(ATTR_EXECUTABLE,
				executable);
		return executable;
	}

	public COSName getActionType() {
		return TYPE;
	}

	/**
	 * Fetches the engine once and hands back the same instance on later calls.
	 */
	protected IJSEngine getEngine() {
		if (engine == null) {
			engine = JSEngine.get();
		}
		return engine;
	}

	protected ILanguage getLanguage() {
		return language;
	}

	/**
	 * Read from the global environment on each call, so a changed setting applies to the next
	 * error.
	 */
	public boolean isPopupOnError() {
		return DocumentJavaScriptEnvironment.get().isPopupOnError();
	}

	/**
	 * Objects that are not dictionaries are ignored; the first trigger compiles the script and
	 * later triggers reuse the cached executable.
	 */
	public void process(TriggerEvent triggerEvent,
			COSObject cosActionDictionary) throws ActionException {
		if (!(cosActionDictionary instanceof COSDictionary)) {
			return;
		}
		IExecutable executable = (IExecutable) ((COSDictionary) cosActionDictionary)
				.getAttribute(ATTR_EXECUTABLE);
		if (executable == null) {
			executable = createExecutable(triggerEvent, cosActionDictionary);
			if (executable == null) {
				return;
			}
		}
		try {
			// A new interpreter is made on every trigger; only the compiled executable is shared
			// between runs.
			IInterpreter interpreter = language
					.createInterpreter("JavaScript action handler");
			Args globals = Args.create();
			globals.put("event", FacadeTools.createFacade(triggerEvent)); //$NON-NLS-1$
			globals.put("jEvent", triggerEvent); //$NON-NLS-1$
			// The event's context, wrapped as a facade, is passed as the first argument, next to
			// the two event globals.
			interpreter.process(FacadeTools.createFacade(triggerEvent
					.getContext()), executable, globals);
		} catch (RuntimeException e) {
			// Runtime failures are treated like load errors: printed, then rethrown wrapped only
			// when popup-on-error is on.
			language.getConsole().println(e.getMessage());
			if (isPopupOnError()) {
				throw new ActionException(e);
			}
		}
	}

}
