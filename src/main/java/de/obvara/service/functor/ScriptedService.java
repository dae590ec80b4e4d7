package de.obvara.service.functor;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceWrapper;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

/**
 * A service configured by its declarations: a request is performed by the declared "script"
 * (JavaScript on Rhino, with {@code args}, {@code request} and {@code service} bound; its last
 * value is the result) or else by the declared "processor" / "functor" as in
 * {@link ServiceWrapper}.
 */
@SuppressWarnings("rawtypes")
public class ScriptedService extends ServiceWrapper {

	public static final String ARG_SCRIPT = "script"; //$NON-NLS-1$

	private String script;

	public ScriptedService() {
		super();
	}

	public ScriptedService(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicInvoke(IServiceRequest request) throws ServiceException {
		// A script set by configure or setScript wins over the declared one.
		String source = getScript();
		if (StringTools.isEmpty(source)) {
			// the declared "script" only: a "script" of the caller's args is not run
			source = DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(), ARG_SCRIPT,
					request.getArgs());
		}
		// Without any script the request goes to the declared processor or functor of the wrapper.
		if (StringTools.isEmpty(source)) {
			return super.basicInvoke(request);
		}
		return evaluate(source, request);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// An empty or absent "script" element keeps the script already set.
		String text = element.elementText(ARG_SCRIPT);
		if (!StringTools.isEmpty(text)) {
			setScript(text);
		}
	}

	protected Object evaluate(String source, IServiceRequest request) throws ServiceException {
		// Rhino binds a context to the current thread; the exit in finally keeps every enter
		// paired, also on failure.
		Context cx = Context.enter();
		try {
			// A fresh scope per call, so variables one script defines never reach the next
			// request.
			ScriptableObject scope = cx.initStandardObjects();
			IArgs args = request.getArgs();
			ScriptableObject.putProperty(scope, "args", Context.javaToJS(args, scope)); //$NON-NLS-1$
			ScriptableObject.putProperty(scope, "request", Context.javaToJS(request, scope)); //$NON-NLS-1$
			ScriptableObject.putProperty(scope, "service", Context.javaToJS(this, scope)); //$NON-NLS-1$
			// The source name "service <id>" shows in Rhino error messages, with lines counted
			// from 1.
			Object result = cx.evaluateString(scope, source, "service " + getId(), 1, null); //$NON-NLS-1$
			// A script whose last statement yields no value gives null.
			if (result instanceof Undefined) {
				return null;
			}
			// Scriptable results (script objects, wrapped Java values) are converted; other values
			// pass as Rhino returns them.
			if (result instanceof Scriptable) {
				return Context.jsToJava(result, Object.class);
			}
			return result;
		} catch (RhinoException e) {
			// RhinoException covers both compile errors and errors the script throws.
			throw new ServiceException("script of service " + getId() + " failed: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Context.exit();
		}
	}

	/**
	 * The directory the service works in: the declared "workingDir", else the working directory
	 * of the environment.
	 */
	public String getWorkingDir() {
		// Read with empty args, so only the declared default counts, never a request value.
		String declared = de.obvara.tools.functor.common.DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "workingDir", de.obvara.tools.functor.Args.create()); //$NON-NLS-1$
		if (!StringTools.isEmpty(declared)) {
			return declared;
		}
		java.io.File dir = de.obvara.tools.environment.file.FileEnvironment.get().getWorkingDir();
		return dir == null ? null : dir.getAbsolutePath();
	}

	public String getScript() {
		return script;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Written as CDATA so markup characters in the script need no escaping; an empty script
		// writes no element.
		if (!StringTools.isEmpty(script)) {
			element.newElement(ARG_SCRIPT).setCDATA(script);
		}
	}

	public void setScript(String script) {
		this.script = script;
	}
}
