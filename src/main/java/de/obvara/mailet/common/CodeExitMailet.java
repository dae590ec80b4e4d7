/*
 * Builds a mailet's init, destroy, service and error behaviour from four XML code-exit definitions
 * given as init parameters. During basicInit the definition strings are read first, then each is
 * turned into a functor that the overriding getters expose. To build one, a definition is expanded
 * as a template and parsed as XML. Its root element becomes a CodeExit bound to this mailet and to
 * the current context class loader. Each mail's arguments are extended with an event for the
 * functors to use.
 */
package de.obvara.mailet.common;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import javax.mail.MessagingException;

import org.apache.mailet.Mail;
import org.apache.mailet.MailetConfig;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Configure mailet implementations using {@link de.obvara.tools.codeexit.CodeExit} elements.
 *
 */
public class CodeExitMailet extends FunctorMailet {

	/**
	 * The init parameter name for the init functor definition.
	 */
	public static final String INITPARAM_INITFUNCTOR = "initFunctor";
	public static final String INITPARAM_DESTROYFUNCTOR = "destroyFunctor";
	public static final String INITPARAM_SERVICEFUNCTOR = "serviceFunctor";
	public static final String INITPARAM_ERRORFUNCTOR = "errorFunctor";

	private String initDefinition;
	private String destroyDefinition;
	private String serviceDefinition;
	private String errorDefinition;

	private IFunctor initFunctor;
	private IFunctor destroyFunctor;
	private IFunctor serviceFunctor;
	private IFunctor errorFunctor;

	@Override
	protected void basicInit(MailetConfig config) throws MessagingException {
		super.basicInit(config);
		initDefinition = config.getInitParameter(INITPARAM_INITFUNCTOR);
		destroyDefinition = config.getInitParameter(INITPARAM_DESTROYFUNCTOR);
		serviceDefinition = config.getInitParameter(INITPARAM_SERVICEFUNCTOR);
		errorDefinition = config.getInitParameter(INITPARAM_ERRORFUNCTOR);

		// The create methods read the definitions through the getters, so the fields must be set
		// first. A missing or empty parameter leaves the matching functor null.
		initFunctor = createInitFunctor();
		destroyFunctor = createDestroyFunctor();
		serviceFunctor = createServiceFunctor();
		errorFunctor = createErrorFunctor();
	}

	@Override
	protected IArgs createArgs(Mail mail) throws MessagingException {
		// The superclass result must be an Args, or this cast throws ClassCastException. The event
		// is added twice: once as a facade under event and once as the raw object under jEvent.
		Args args = (Args) super.createArgs(mail);
		MailetEvent event = new MailetEvent(this, null);
		args.put("event", FacadeTools.createFacade(event));
		args.put("jEvent", event);
		return args;
	}

	protected IFunctor createDestroyFunctor() throws MessagingException {
		try {
			// Parse and creation failures are rethrown as MessagingException, keeping the original
			// message and cause; the other three create methods do the same for their own
			// definitions.
			return createFunctor(getDestroyDefinition());
		} catch (DocumentException e) {
			throw new MessagingException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}

	protected IFunctor createErrorFunctor() throws MessagingException {
		try {
			return createFunctor(getErrorDefinition());
		} catch (DocumentException e) {
			throw new MessagingException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}

	protected IFunctor createFunctor(String definition) throws DocumentException,
			ObjectCreationException {
		if (StringTools.isEmpty(definition)) {
			return null;
		}
		String expandedDefinition = null;
		try {
			// The definition is expanded with an empty argument set. If evaluation fails, the raw
			// text is parsed unchanged.
			expandedDefinition = (String) getTemplateEvaluator().evaluate(
					definition, Args.create());
		} catch (EvaluationException e) {
			expandedDefinition = definition;
		}
		// Malformed XML throws DocumentException out of this method.
		Element documentElement = DocumentHelper.parseText(expandedDefinition)
				.getRootElement();
		CodeExit functor = CodeExit
				.createFromElement(new ElementElementAdapter(documentElement, null));
		functor.setOwner(this);
		// The context class loader of the thread creating the functor is captured at creation
		// time.
		Thread currentThread = Thread.currentThread();
		ClassLoader classLoader = currentThread.getContextClassLoader();
		functor.setClassLoader(classLoader);
		return functor;
	}

	protected IFunctor createInitFunctor() throws MessagingException {
		try {
			return createFunctor(getInitDefinition());
		} catch (DocumentException e) {
			throw new MessagingException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}

	protected IFunctor createServiceFunctor() throws MessagingException {
		try {
			return createFunctor(getServiceDefinition());
		} catch (DocumentException e) {
			throw new MessagingException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new MessagingException(e.getMessage(), e);
		}
	}

	public String getDestroyDefinition() {
		return destroyDefinition;
	}

	@Override
	public IFunctor getDestroyFunctor() {
		return destroyFunctor;
	}

	public String getErrorDefinition() {
		return errorDefinition;
	}

	@Override
	public IFunctor getErrorFunctor() {
		return errorFunctor;
	}

	public String getInitDefinition() {
		return initDefinition;
	}

	@Override
	public IFunctor getInitFunctor() {
		return initFunctor;
	}

	public String getServiceDefinition() {
		return serviceDefinition;
	}

	@Override
	public IFunctor getServiceFunctor() {
		return serviceFunctor;
	}

	/**
	 * The setters change only the definition text. Functors are built in basicInit, so a new
	 * definition takes effect only when basicInit runs again.
	 */
	public void setDestroyDefinition(String functorDefinition) {
		this.destroyDefinition = functorDefinition;
	}

	public void setErrorDefinition(String functorDefinition) {
		this.errorDefinition = functorDefinition;
	}

	public void setInitDefinition(String functorDefinition) {
		this.initDefinition = functorDefinition;
	}

	public void setServiceDefinition(String functorDefinition) {
		this.serviceDefinition = functorDefinition;
	}
}
