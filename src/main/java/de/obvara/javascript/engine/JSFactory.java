/*
 * Compiles a located script with the shared engine under the locator's full name. The result is
 * wrapped in a JSExecutable that carries the locator, resolver and protection domain.
 */
package de.obvara.javascript.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadCompileException;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.common.AbstractFactory;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.locator.ILocator;

/**
 * Compiles JavaScript files (".js") with the {@link JSEngine}.
 */
public class JSFactory extends AbstractFactory {

	@Override
	public IExecutable createExecutable(IExecutableResolver resolver, ILocator locator,
			IProtectionDomain protectionDomain) throws ScriptLoadException {
		checkSupport(locator);
		String name = locator.getFullName();
		Script script;
		// Try-with-resources closes the reader even when compilation fails.
		try (Reader reader = locator.getReader()) {
			// No reporter is set, so Rhino's default applies and compile errors arrive as
			// EvaluatorException.
			script = JSEngine.get().compile(name, reader, null, null);
		} catch (FileNotFoundException e) {
			throw new ScriptLoadNotFoundException(name, e);
		} catch (IOException e) {
			throw new ScriptLoadIOException(name, e);
		} catch (EvaluatorException e) {
			throw new ScriptLoadCompileException(name, e.getMessage(), e);
		}
		JSExecutable executable = new JSExecutable(script);
		executable.setLocator(locator);
		executable.setResolver(resolver);
		// The executable reads this when run to decide whether the script gets Java access.
		executable.setProtectionDomain(protectionDomain);
		return executable;
	}

	@Override
	public String[] getSupportedExtensions() {
		// Both the "js" and "javascript" extensions are handled.
		return new String[] { JSExecutable.SUFFIX, "javascript" }; //$NON-NLS-1$
	}
}
