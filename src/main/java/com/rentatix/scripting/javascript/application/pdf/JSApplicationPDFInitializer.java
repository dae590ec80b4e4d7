/*
 * Sets up the scripting environment for PDF documents when performed as a functor. It first adds
 * JSCommonFactory to the global facade factory and then defines an engine prototype for a list of
 * scriptable classes. Last, it declares the root variables that scripts see, such as app, console,
 * util and global. The prototype calls use instances built with null or empty arguments, and these
 * instances are not kept; each root variable receives its own newly created instance instead. The
 * call argument is not read and the result is always null.
 */
package com.rentatix.scripting.javascript.application.pdf;

import com.rentatix.scripting.javascript.application.scriptable.pdf.JSCommonFactory;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSApp;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSCheckboxField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSColor;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSComboField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSConsole;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSDictionary;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSDoc;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSGlobal;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSIcon;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSIntermediateField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSListField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSPrintParams;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSPrintParamsConstants;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSPrintParamsConstantsInteractionLevel;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSPushbuttonField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSRadiobuttonField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSReadStream;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSSignatureField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSTemplate;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSTextField;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSTriggerEvent;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSUtil;
import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSFile;
import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSxApp;
import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSxDate;
import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSxDateFactory;
import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSxDoc;
import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSxDocFactory;
import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSxUtil;

import de.obvara.app.application.Application;
import de.obvara.javascript.engine.IJSEngine;
import de.obvara.javascript.engine.JSEngine;
import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.tools.facade.DelegatingFacadeFactory;
import de.obvara.tools.facade.FacadeFactory;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.util.HashMap;

public class JSApplicationPDFInitializer implements IFunctor {

	public Object perform(IFunctorCall call) throws FunctorException {
		// All prototypes go into the engine returned here. FacadeFactory.get() must return a
		// DelegatingFacadeFactory, or the cast in the next statement throws ClassCastException
		// before any prototype is defined.
		IJSEngine engine = JSEngine.get();
		// scriptable definitions for AcroJS
		//
		((DelegatingFacadeFactory) FacadeFactory.get()).addFactory(new JSCommonFactory());

		// JS config
		//
		JSSObject.definePrototype(engine, JSSTriggerEvent.create(null));
		// The prototype instance of the global object gets its own empty map, separate from the
		// map given to the global variable below.
		JSSObject.definePrototype(engine, JSSGlobal.create(new HashMap()));

		// JS Shared
		//
		JSSObject.definePrototype(engine, JSSApp.create());
		// Both the console prototype and the console variable wrap the console of the current
		// ScriptLanguage.
		JSSObject.definePrototype(engine, JSSConsole.create(ScriptLanguage.get().getConsole()));

		// JS model
		JSSObject.definePrototype(engine, JSSDoc.create(null));
		JSSObject.definePrototype(engine, JSSDictionary.create(null));

		// fields
		//
		JSSObject.definePrototype(engine, JSSIntermediateField.create(null));
		// Each concrete field class gets its own prototype, each defined from an instance with no
		// backing field.
		JSSObject.definePrototype(engine, JSSListField.create(null));
		JSSObject.definePrototype(engine, JSSComboField.create(null));
		JSSObject.definePrototype(engine, JSSSignatureField.create(null));
		JSSObject.definePrototype(engine, JSSTextField.create(null));
		JSSObject.definePrototype(engine, JSSPushbuttonField.create(null));
		JSSObject.definePrototype(engine, JSSRadiobuttonField.create(null));
		JSSObject.definePrototype(engine, JSSCheckboxField.create(null));

		// model
		//
		JSSObject.definePrototype(engine, JSSTemplate.create(null, null));
		// Template and icon take two arguments, and both are null here.
		JSSObject.definePrototype(engine, JSSIcon.create(null, null));

		// misc
		//
		JSSObject.definePrototype(engine, JSSUtil.create());
		JSSObject.definePrototype(engine, JSSColor.create());
		JSSObject.definePrototype(engine, JSSReadStream.create(null));

		// print parameters
		//
		JSSObject.definePrototype(engine, JSSPrintParams.create());
		JSSObject.definePrototype(engine, JSSPrintParamsConstants.create());
		JSSObject.definePrototype(engine, JSSPrintParamsConstantsInteractionLevel.create());

		// xml
		//
		JSSObject.definePrototype(engine, JSSxApp.create());
		JSSObject.definePrototype(engine, JSSxUtil.create());
		JSSObject.definePrototype(engine, JSSxDoc.create(null));
		JSSObject.definePrototype(engine, JSSxDocFactory.create());
		// JSSFile is built with its constructor rather than a create method, and it is not
		// declared as a root variable.
		JSSObject.definePrototype(engine, new JSSFile());

		// date
		//
		JSSObject.definePrototype(engine, JSSxDate.create(null));
		JSSObject.definePrototype(engine, JSSxDateFactory.create());

		// root vars
		//
		ScriptLanguage.get().declareVariable("app", FacadeTools.createFacade(Application.get()));//$NON-NLS-1$
		ScriptLanguage.get().declareVariable("color", JSSColor.create());//$NON-NLS-1$
		ScriptLanguage.get().declareVariable("console", JSSConsole.create(ScriptLanguage.get().getConsole()));//$NON-NLS-1$
		ScriptLanguage.get().declareVariable("util", JSSUtil.create());//$NON-NLS-1$
		// A new HashMap is created on each run of this initializer, so scripts start with an empty
		// global map every time.
		ScriptLanguage.get().declareVariable("global", JSSGlobal.create(new HashMap()));//$NON-NLS-1$
		ScriptLanguage.get().declareVariable("xapp", JSSxApp.create());//$NON-NLS-1$
		ScriptLanguage.get().declareVariable("xutil", JSSxUtil.create());//$NON-NLS-1$
		// xdoc and xdate are bound to factory objects, not to a document or a date.
		ScriptLanguage.get().declareVariable("xdoc", JSSxDocFactory.create());//$NON-NLS-1$
		ScriptLanguage.get().declareVariable("xdate", JSSxDateFactory.create());//$NON-NLS-1$

		return null;
	}
}
