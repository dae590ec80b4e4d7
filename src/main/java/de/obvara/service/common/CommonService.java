package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Level;

/**
 * A base for services: an id, the factory that made it, an argument declaration block whose
 * declarations complete the args of each request, and the init/destroy life cycle.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonService implements IService, IElementConfigurable, IElementSerializable,
		IDeclarationSupport, IFactorySupport {

	private final DeclarationBlock declarationBlock = new DeclarationBlock(this);

	private IFactory factory;

	private String id;

	private IServiceConfig config;

	private boolean initialized = false;

	private MapResolver expressionEvaluator;

	public CommonService() {
		super();
		try {
			// This runs inside the constructor, so a subclass override sees its own fields not yet
			// initialized. Failures are only logged, so construction always completes.
			declareDefaults();
		} catch (DeclarationException e) {
			PACKAGE.Log.log(Level.WARN, "service default declarations failed", e); //$NON-NLS-1$
		}
	}

	public CommonService(IFactory factory) {
		// this() runs first, so the defaults are declared before the factory is set.
		this();
		this.factory = factory;
	}

	protected void basicDestroy() throws ServiceException {
		// nothing by default
	}

	protected void basicInit(IServiceConfig config) throws ServiceException {
		// nothing by default
	}

	/**
	 * The value if not empty, else a {@link DeclarationException}.
	 */
	protected String checkNotEmpty(String value) throws DeclarationException {
		if (StringTools.isEmpty(value)) {
			throw new DeclarationException("value must not be empty"); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * The value if not null and not zero, else a {@link DeclarationException}.
	 */
	protected Integer checkNotZero(Integer value) throws DeclarationException {
		if (value == null || value.intValue() == 0) {
			throw new DeclarationException("value must not be zero"); //$NON-NLS-1$
		}
		return value;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// The current id is the default, so a missing attribute keeps an id set earlier.
		id = element.attributeValue("id", id); //$NON-NLS-1$
		IElement declarations = element.element(DeclarationIO.ELEMENT_DECLARATIONS);
		if (declarations != null) {
			try {
				new DeclarationIO().deserializeDeclarationBlock(declarationBlock, declarations);
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	protected MapResolver createExpressionEvaluator() {
		MapResolver resolver = new MapResolver();
		resolver.define("service", this); //$NON-NLS-1$
		resolver.define("serviceId", getId()); //$NON-NLS-1$
		return resolver;
	}

	/**
	 * Declare (add or replace) a default for the argument at the (dotted) name.
	 */
	public void declare(String name, Object value) {
		try {
			// A null value has no class of its own, so it is declared with type Object.
			declare(name, null, value, value == null ? Object.class : value.getClass());
		} catch (DeclarationException e) {
			// Here an empty name only logs a warning, while the four-argument overload throws.
			PACKAGE.Log.log(Level.WARN, "declaration of " + name + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Declare (add or replace) an argument with modifiers, default value and type.
	 */
	public void declare(String name, String modifiers, Object value, Class type) throws DeclarationException {
		if (StringTools.isEmpty(name)) {
			throw new DeclarationException("declaration name missing"); //$NON-NLS-1$
		}
		// A declaration of the same name is replaced, not duplicated.
		declarationBlock.replaceDeclarationElement(new ArgumentDeclaration(this, name, modifiers, value, type));
	}

	/**
	 * The declarations every new service starts with; none by default.
	 */
	protected void declareDefaults() throws DeclarationException {
	}

	/**
	 * Remove the declaration of the name, if any.
	 */
	public void declareRemove(String name) {
		IDeclarationElement element = declarationBlock.lookupDeclaration(name);
		if (element != null) {
			declarationBlock.removeDeclarationElement(element);
		}
	}

	@Override
	public final synchronized void destroy() throws ServiceException {
		// Destroying a service that is not initialized, or already destroyed, does nothing.
		if (!initialized) {
			return;
		}
		// The flag is cleared before basicDestroy, so a failing basicDestroy still leaves the
		// service destroyed and a second destroy does nothing.
		initialized = false;
		basicDestroy();
	}

	public IServiceConfig getConfig() {
		return config;
	}

	@Override
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	/**
	 * The evaluator for the expressions of this service ("service", "serviceId").
	 */
	public synchronized IStringEvaluator getExpressionEvaluator() {
		// The evaluator is created on first use and captures getId() then, so a later setId or
		// init does not change "serviceId".
		if (expressionEvaluator == null) {
			expressionEvaluator = createExpressionEvaluator();
		}
		return expressionEvaluator;
	}

	@Override
	public IFactory getFactory() {
		return factory;
	}

	@Override
	public String getId() {
		// Falls back to the config's service name until an id is set or configured.
		if (id == null && config != null) {
			return config.getServiceName();
		}
		return id;
	}

	@Override
	public final synchronized void init(IServiceConfig config) throws ServiceException {
		// Repeated init calls are ignored, and the first config stays.
		if (initialized) {
			return;
		}
		this.config = config;
		if (id == null && config != null) {
			// A configured or set id wins over the service name.
			id = config.getServiceName();
		}
		basicInit(config);
		// The flag is set only after basicInit succeeds, so a failed init can be retried and
		// destroy skips basicDestroy.
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Complete the request args by the declarations of this service.
	 */
	protected void prepareArgsInvoke(IArgs args) throws ServiceException {
		try {
			// Declaration failures reach the caller of invoke as a ServiceException.
			new ArgumentDeclarator().apply(declarationBlock, args);
		} catch (DeclarationException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		if (id != null) {
			element.setAttributeValue("id", id); //$NON-NLS-1$
		}
		// Existing declarations children are removed first, so repeated serialization doesn't pile
		// them up.
		IElementRemover.removeAll(element, DeclarationIO.ELEMENT_DECLARATIONS);
		IElement declarations = element.newElement(DeclarationIO.ELEMENT_DECLARATIONS);
		DeclarationIO io = new DeclarationIO();
		for (IDeclarationElement declaration : declarationBlock.getDeclarationElements()) {
			// Only argument declarations are written, and other elements of the block are not
			// serialized.
			if (declaration instanceof ArgumentDeclaration) {
				io.serializeArgumentDeclaration((ArgumentDeclaration) declaration,
						declarations.newElement(DeclarationIO.ELEMENT_ARG), false);
			}
		}
	}

	@Override
	public void setFactory(IFactory factory) {
		this.factory = factory;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getId(); //$NON-NLS-1$
	}

	/**
	 * Removes children by name.
	 */
	private static class IElementRemover {
		static void removeAll(IElement element, String name) {
			IElement child;
			// The loop stops once remove fails, since element() would otherwise return the same
			// child forever.
			while ((child = element.element(name)) != null) {
				if (!element.remove(child)) {
					return;
				}
			}
		}
	}
}
