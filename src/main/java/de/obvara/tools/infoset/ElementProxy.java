package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Stands for an object described by an element (its "class" attribute) that is created only when
 * first needed ({@link #getRealized()}), with the proxy's context; until then the element answers
 * cheap questions.
 */
public class ElementProxy {

	private Object context;

	private IElement element;

	private Class<?> proxyClass = Object.class;

	private Object realized;

	public ElementProxy() {
		super();
	}

	public void configure(IElement element) {
		this.element = element;
	}

	public Object getContext() {
		return context;
	}

	public IElement getElement() {
		return element;
	}

	public Class<?> getProxyClass() {
		return proxyClass;
	}

	/**
	 * The object described by the element, created on first call.
	 */
	public synchronized Object getRealized() {
		// The object is created once under the lock, and later calls return the same object.
		if (realized == null) {
			if (element == null) {
				throw new IllegalStateException("proxy not configured"); //$NON-NLS-1$
			}
			try {
				// The context and proxy class in effect at the first call are used; changing them
				// later does not affect an object that already exists.
				realized = ElementTools.createObject(element, proxyClass, context, null);
				if (realized instanceof IContextSupport) {
					((IContextSupport) realized).setContext(context);
				}
			} catch (ObjectCreationException | ConfigurationException e) {
				// Creation failures become unchecked and name the class from the element.
				throw new IllegalStateException("can't realize '" + element.attributeValue(ElementTools.ATTR_CLASS, null) //$NON-NLS-1$
						+ "'", e); //$NON-NLS-1$
			}
		}
		return realized;
	}

	public synchronized boolean isRealized() {
		return realized != null;
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public void setProxyClass(Class<?> proxyClass) {
		// Null falls back to Object, which accepts any class.
		this.proxyClass = proxyClass == null ? Object.class : proxyClass;
	}
}
