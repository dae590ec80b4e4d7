package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;

/**
 * A functor running user code: a type (see {@link CodeExitHandlerRegistry}) and the source. The
 * owner is the object the code works for; classes are loaded with the class loader given.
 */
public class CodeExit implements IFunctor<Object> {

	public static final String ATTR_NAME = "name"; //$NON-NLS-1$

	public static final String ATTR_SOURCE = "source"; //$NON-NLS-1$

	public static final String ATTR_TYPE = "type"; //$NON-NLS-1$

	/**
	 * A code exit from its definition: attributes "type" and "name", the source in attribute
	 * "source" or as the element's text.
	 */
	public static CodeExit createFromElement(IElement element) {
		// Created without an owner. Use setOwner before running when the code needs one.
		CodeExit codeExit = new CodeExit(null);
		// The type defaults to JavaScript when the attribute is absent.
		codeExit.setType(element.attributeValue(ATTR_TYPE, CodeExitHandlerRegistry.TYPE_JAVASCRIPT));
		// Without a name attribute, the element's own name is used.
		codeExit.setName(element.attributeValue(ATTR_NAME, element.getName()));
		String source = element.attributeValue(ATTR_SOURCE, null);
		// The source comes from the attribute first, then from a "source" child element, then from
		// the element's own text.
		if (source == null) {
			IElement sourceElement = element.element(ATTR_SOURCE);
			source = sourceElement == null ? element.getText() : sourceElement.getText();
		}
		codeExit.setSource(source);
		return codeExit;
	}

	private ClassLoader classLoader;

	private String name;

	private Object owner;

	private String source;

	private String type;

	public CodeExit(Object owner) {
		super();
		this.owner = owner;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public String getName() {
		return name;
	}

	public Object getOwner() {
		return owner;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The handler is looked up on each call, so handlers registered later are used. Matching
		// falls back to ignoring case.
		CodeExitHandlerRegistry.ICodeExitHandler handler = CodeExitHandlerRegistry.get().lookupCodeExitHandler(type);
		if (handler == null) {
			throw new FunctorExecutionException(new IllegalStateException("no handler for code exit type '" + type + "'")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return handler.perform(this, call);
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "CodeExit " + (name == null ? "" : name) + " [" + type + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
