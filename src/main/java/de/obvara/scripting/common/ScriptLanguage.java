/*
 * Single process-wide language: it compiles a locator by asking the factories in order and using
 * the first that supports it. It creates interpreters bound to itself and keeps a shared variable
 * map and console. Factories are built on first need, the JavaScript one first and then the
 * class-named defaults; registered ones go in front.
 */
package de.obvara.scripting.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.javascript.engine.JSFactory;
import de.obvara.scripting.api.IConsole;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * The scripting language of the product: JavaScript (".js") and batches (".batch"); further
 * factories may be registered. Holds the variables every script sees and the console.
 */
public class ScriptLanguage implements ILanguage {

	/**
	 * Factories known by class name, created when first needed.
	 */
	private static final String[] DEFAULT_FACTORIES = { "de.obvara.scripting.batch.BatchFactory" }; //$NON-NLS-1$

	/**
	 * The constructor is protected, so further instances come only from subclasses.
	 */
	private static final ScriptLanguage Instance = new ScriptLanguage();

	public static ScriptLanguage get() {
		return Instance;
	}

	private IConsole console = new ScriptConsole();

	private List<AbstractFactory> factories;

	private final Map<String, Object> variables = new LinkedHashMap<>();

	protected ScriptLanguage() {
		super();
	}

	@Override
	public IExecutable createExecutable(IExecutableResolver resolver, ILocator locator,
			IProtectionDomain protectionDomain) throws ScriptLoadException {
		// Iterates a copy of the list, and the first supporting factory wins.
		for (AbstractFactory factory : getFactories()) {
			if (factory.supports(locator)) {
				return factory.createExecutable(resolver, locator, protectionDomain);
			}
		}
		throw new ScriptLoadIOException(locator.getFullName(),
				new IllegalArgumentException("no script factory for type " + locator.getType())); //$NON-NLS-1$
	}

	@Override
	public IInterpreter createInterpreter(String name) {
		return new ScriptInterpreter(this, name);
	}

	@Override
	public synchronized void declareVariable(String name, Object value) {
		variables.put(name, value);
	}

	@Override
	public IConsole getConsole() {
		return console;
	}

	protected synchronized List<AbstractFactory> getFactories() {
		if (factories == null) {
			factories = new ArrayList<>();
			factories.add(new JSFactory());
			for (String className : DEFAULT_FACTORIES) {
				try {
					// Defaults are created by class name with this class's loader; one that cannot
					// be created is logged at debug and skipped.
					factories.add((AbstractFactory) ObjectTools.createObject(className, AbstractFactory.class,
							getClass().getClassLoader()));
				} catch (ObjectCreationException | RuntimeException e) {
					PACKAGE.Log.debug("script factory {} not available", className); //$NON-NLS-1$
				}
			}
		}
		// Returns a copy so callers iterate without holding the lock.
		return new ArrayList<>(factories);
	}

	@Override
	public synchronized Map<String, Object> getVariables() {
		// Also a copy in insertion order; later declarations do not show in maps already returned.
		return new LinkedHashMap<>(variables);
	}

	/**
	 * Add a factory (before the others).
	 */
	public synchronized void registerFactory(AbstractFactory factory) {
		// Forces the lazy setup first, since the field is null until then; index 0 then puts the
		// new factory ahead of all earlier ones.
		getFactories();
		factories.add(0, factory);
	}

	public void setConsole(IConsole console) {
		// Null installs a fresh in-memory console instead of leaving none.
		this.console = console == null ? new ScriptConsole() : console;
	}
}
