package de.obvara.document.common;

import java.io.IOException;
import java.io.UncheckedIOException;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.objectmodel.IMethod;
import de.obvara.tools.objectmodel.InvokeAccept;
import de.obvara.tools.objectmodel.ObjectModelClass;
import de.obvara.tools.objectmodel.ObjectModelMethod;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The base of the documents: holds the type, the locator, the implementation object, the changed
 * flag and the attributes, dispatches events and counts its users. A new document has one user
 * (its creator); the last {@link #release(Object)} closes it ({@link #closeImpl()}).
 * <p>
 * {@link #invoke(String, IArgs)} runs a method of the document: a factory registered under
 * "&lt;type id&gt;.&lt;method&gt;" (a functor performed with the document in "document"), else a
 * method of the object model ({@link ObjectModelTools}) declared for the type, else "save" and
 * "view" of this class, else a method found by reflection; an {@link InvokeAccept} is sent after
 * it ran.
 * 
 * @param <T>
 *            the type of the implementation object
 */
public abstract class CommonDocument<T> implements IDocument<T> {

	/**
	 * The attribute named by changes that may concern the whole document.
	 */
	public static final Attribute ATTR_ALL = new Attribute("all"); //$NON-NLS-1$

	/**
	 * The attribute named when the changed flag changes.
	 */
	public static final Attribute ATTR_CHANGED = new Attribute("changed"); //$NON-NLS-1$

	/**
	 * The attribute named when the locator changes.
	 */
	public static final Attribute ATTR_LOCATOR = new Attribute("locator"); //$NON-NLS-1$

	/**
	 * The object model method saving the document.
	 */
	public static final String METHOD_SAVE = "save"; //$NON-NLS-1$

	/**
	 * The object model method opening the document in its viewer.
	 */
	public static final String METHOD_VIEW = "view"; //$NON-NLS-1$

	/**
	 * The document saver (Document &gt; Save) writing the types without a save functor of their own.
	 */
	public static final String SAVER_FACTORY_ID = "com.rentatix.application.document.processor.DocumentSaverFactory"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private final AttributeMap attributes = new AttributeMap();

	private boolean changed;

	private boolean closed;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private T impl;

	private ILocator locator;

	/**
	 * Starts at 1 for the creator. Each acquire adds one and needs a matching release.
	 */
	private int referenceCount = 1;

	private final IDocumentType type;

	protected CommonDocument(IDocumentType type, ILocator locator, T impl) {
		this.type = type;
		this.locator = locator;
		this.impl = impl;
	}

	@Override
	public synchronized Object acquire() {
		referenceCount++;
		return this;
	}

	@Override
	public <E extends Event> void addNotificationListener(EventType<? super E> eventType,
			INotificationListener<E> listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * Free the implementation object; called once, when the last user released the document.
	 */
	protected void closeImpl() {
		// Only AutoCloseable implementation objects are closed. A failure is logged, not thrown,
		// so release still sends its event.
		if (impl instanceof AutoCloseable) {
			try {
				((AutoCloseable) impl).close();
			} catch (Exception e) {
				Log.log(Level.WARN, "closing " + getLongName() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public T getImpl() {
		return impl;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getLongName() {
		// Without a locator, both the long and the short name fall back to the type label.
		return locator == null ? type.getLabel() : locator.getFullName();
	}

	@Override
	public synchronized int getReferenceCount() {
		return referenceCount;
	}

	@Override
	public String getShortName() {
		return locator == null ? type.getLabel() : locator.getLocalName();
	}

	@Override
	public IDocumentType getType() {
		return type;
	}

	@Override
	public Object invoke(String method, IArgs args) throws MethodException {
		// A null args becomes empty, so the calls and the InvokeAccept below never get null.
		if (args == null) {
			args = Args.create();
		}
		IMethod invoked;
		Object result;
		try {
			// A factory under "<type id>.<method>" wins over everything, even a declared object
			// model method. It gets a copy of args, so the added "document" entry reaches neither
			// the caller's args nor the InvokeAccept event.
			IFactory<?> factory = Outlet.get().lookupFactory(type.getId() + "." + method); //$NON-NLS-1$
			if (factory != null) {
				IArgs callArgs = args.copy();
				callArgs.put("document", this); //$NON-NLS-1$
				result = FunctorTools.perform(factory, callArgs);
				invoked = new ObjectModelMethod(method, method);
			} else if (METHOD_SAVE.equals(method) && !isDeclared(method)) {
				invoked = new ObjectModelMethod(method, method);
				result = save(args);
			} else if (METHOD_VIEW.equals(method) && !isDeclared(method)) {
				invoked = new ObjectModelMethod(method, method);
				result = view(args);
			} else {
				invoked = ObjectModelTools.lookupMethod(getClass(), type.getId(), method);
				result = invoked.invoke(this, args);
			}
		} catch (MethodException e) {
			throw e;
		} catch (Exception e) {
			throw new MethodException(method + " failed", e); //$NON-NLS-1$
		}
		dispatcher.triggerEvent(new InvokeAccept(this, invoked, args, result));
		return result;
	}

	/**
	 * True if the object model declares the method for the type.
	 */
	protected boolean isDeclared(String method) {
		// A type without a model class declares nothing.
		ObjectModelClass modelClass = ObjectModelTools.getModelClass(type.getId());
		return modelClass != null && modelClass.getMethod(method) != null;
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	@Override
	public synchronized boolean isClosed() {
		return closed;
	}

	@Override
	public void release(Object monitor) {
		// Only the call that takes the count to zero sets closed, so closeImpl runs once and later
		// releases do nothing. closeImpl and the event run outside the lock, so listeners are not
		// called while holding the document's monitor.
		synchronized (this) {
			if (closed) {
				return;
			}
			referenceCount--;
			if (referenceCount > 0) {
				return;
			}
			closed = true;
		}
		closeImpl();
		// Closing is announced as a change of ATTR_ALL from the document to null.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_ALL, this, null));
	}

	@Override
	public Object removeAttribute(Object key) {
		Object old = attributes.removeAttribute(key);
		// No event when the removed value is null.
		if (old != null) {
			dispatcher.triggerEvent(new AttributeChangedEvent(this, key, old, null));
		}
		return old;
	}

	@Override
	public <E extends Event> void removeNotificationListener(EventType<? super E> eventType,
			INotificationListener<E> listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		Object old = attributes.setAttribute(key, value);
		// Compared by identity: an equal but distinct value still sends an event, while setting
		// the same object again does not.
		if (old != value) {
			dispatcher.triggerEvent(new AttributeChangedEvent(this, key, old, value));
		}
		return old;
	}

	public void setChanged(boolean changed) {
		boolean old = this.changed;
		this.changed = changed;
		if (old != changed) {
			dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_CHANGED, old, changed));
		}
	}

	protected void setImpl(T impl) {
		this.impl = impl;
	}

	public void setLocator(ILocator locator) {
		ILocator old = this.locator;
		this.locator = locator;
		// Compared by identity, like attribute values.
		if (old != locator) {
			dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_LOCATOR, old, locator));
		}
	}

	/**
	 * Tell the listeners that anything in the document may have changed.
	 */
	public void triggerChangedAll() {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_ALL, null, null));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getLongName(); //$NON-NLS-1$
	}

	/**
	 * Save the document to its locator.
	 * 
	 * @throws UncheckedIOException
	 *             if it can not be written
	 */
	public void save() {
		try {
			save(getLocator());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Object model method "save": save the document to the locator in "locator" of the args, or
	 * to its own.
	 * 
	 * @return the document
	 */
	public Object save(IArgs args) throws IOException {
		ILocator target = args == null ? null
				: ArgTools.getLocator(args, "locator", null, DocumentLocatorFactory.get()); //$NON-NLS-1$
		// Without "locator" in args the document's own locator is used; if that is null too,
		// save(ILocator) fails.
		save(target == null ? getLocator() : target);
		return this;
	}

	/**
	 * Save the document to the locator, which becomes its locator; it is no longer changed.
	 */
	public void save(ILocator target) throws IOException {
		if (target == null) {
			throw new IOException("no locator to save " + getLongName() + " to"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Locator and changed flag change only after write succeeded; a failed write leaves both
		// as they were.
		write(target);
		setLocator(target);
		setChanged(false);
	}

	/**
	 * Write the document to the locator: by default with the save functor of the type, the
	 * factory "&lt;type id&gt;.save" or else the functor class named like the type class with
	 * "SaveFunctor" for "DocumentType" (e.g. BatchSaveFunctor for BatchDocumentType), performed
	 * with the document as receiver and "locator" in the args, or else the document saver
	 * {@value #SAVER_FACTORY_ID} (Document &gt; Save) with "document" and "locator".
	 */
	protected void write(ILocator target) throws IOException {
		IArgs callArgs = Args.create();
		callArgs.put("document", this); //$NON-NLS-1$
		callArgs.put("locator", target); //$NON-NLS-1$
		try {
			// Order: type-specific factory, then the functor named after the type class, then the
			// general document saver.
			IFactory<?> factory = Outlet.get().lookupFactory(type.getId() + ".save"); //$NON-NLS-1$
			if (factory != null) {
				FunctorTools.perform(factory, callArgs);
				return;
			}
			IFunctor<?> functor = createSaveFunctor();
			if (functor == null) {
				factory = Outlet.get().lookupFactory(SAVER_FACTORY_ID);
				if (factory == null) {
					throw new IOException("documents of type " + type.getId() + " can not be saved"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				FunctorTools.perform(factory, callArgs);
				return;
			}
			// The document goes in both as receiver and as "document" in the args.
			functor.perform(new FunctorCall(this, callArgs));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// A wrapper whose direct cause is an IOException is unwrapped, so callers see the I/O
			// failure itself. Other failures are wrapped in a new IOException.
			Throwable cause = e.getCause() instanceof IOException ? e.getCause() : e;
			throw cause instanceof IOException ? (IOException) cause : new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The save functor named after the type class, or null.
	 */
	protected IFunctor<?> createSaveFunctor() {
		String typeClass = type.getClass().getName();
		if (!typeClass.endsWith("DocumentType")) { //$NON-NLS-1$
			return null;
		}
		// Strips the 12 characters of "DocumentType", e.g. a.b.BatchDocumentType gives
		// a.b.BatchSaveFunctor, loaded with the type's class loader.
		String name = typeClass.substring(0, typeClass.length() - "DocumentType".length()) + "SaveFunctor"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Class<?> clazz = Class.forName(name, true, type.getClass().getClassLoader());
			if (!IFunctor.class.isAssignableFrom(clazz)) {
				return null;
			}
			return (IFunctor<?>) clazz.getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}

	/**
	 * Object model method "view": open the document in its viewer.
	 */
	public Object view(IArgs args) throws Exception {
		// Works on a copy, so the caller's args don't get "document".
		IArgs callArgs = args == null ? Args.create() : args.copy();
		callArgs.put("document", this); //$NON-NLS-1$
		return FunctorTools.launch("de.obvara.viewer.common.DocumentViewerFactory", callArgs); //$NON-NLS-1$
	}
}
