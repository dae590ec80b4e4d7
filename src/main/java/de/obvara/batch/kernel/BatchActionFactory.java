/*
 * Abstract base for action factories that keeps a configuration element, an optional context
 * object and an optional class loader, and writes each action as an "action" element naming the
 * concrete factory class. Class loader and file environment lookups fall back in order: class
 * loader goes explicit value, then context, then this class's loader; file environment goes
 * context, then the global environment. The directory getters forward to that file environment, so
 * calling setContext changes where they point.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IClassLoaderSupport;

import java.io.File;

/**
 * A factory class for a specific implementation of IBatchAction.
 * 
 */
public abstract class BatchActionFactory implements IBatchActionFactory,
		IPresentationSupport, ICategorySupport, IElementConfigurable,
		IContextSupport, IFileEnvironment {

	public static final String ATTR_FACTORY = "factory";

	public static final String ELEMENT_ACTION = "action";

	private IElement definition;

	private Object context;

	private ClassLoader classLoader;

	public void configure(IElement config) {
		definition = config;
	}

	/**
	 * The element holds only the factory's class name under "factory"; no state of the action
	 * itself is written.
	 */
	public IElement createElement(IBatchAction action) {
		BatchAction batchAction = (BatchAction) action;
		IElement element = ElementFactory.get().createElement(ELEMENT_ACTION);
		element.setAttributeValue(ATTR_FACTORY, getClass().getName());
		return element;
	}

	/**
	 * An explicitly set loader wins even when the context also supplies one.
	 */
	public ClassLoader getClassLoader() {
		if (classLoader != null) {
			return classLoader;
		}
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	public Object getContext() {
		return context;
	}

	public IElement getDefinition() {
		return definition;
	}

	/**
	 * Falls through getTip to getLabel, which concrete subclasses supply.
	 */
	public String getDescription() {
		return getTip();
	}

	protected IFileEnvironment getFileEnvironment() {
		if (context instanceof IFileEnvironment) {
			return (IFileEnvironment) context;
		}
		return FileEnvironment.get();
	}

	public String getIconName() {
		return "icons/batchaction";
	}

	public String getTip() {
		return getLabel();
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	/*
	 * File Environment Support
	 * 
	 */
	public File getBaseDir() {
		// Re-resolved on each call, so a later context change takes effect immediately.
		return getFileEnvironment().getBaseDir();
	}

	public File getProfileDir() {
		return getFileEnvironment().getProfileDir();
	}

	public File getTempDir() {
		return getFileEnvironment().getTempDir();
	}

	public File getWorkingDir() {
		return getFileEnvironment().getWorkingDir();
	}

}
