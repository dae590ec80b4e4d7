/*
 * Reads four init parameters from the servlet configuration and turns each non-empty one into a
 * CodeExit functor, which the FunctorServlet base gets back through the getter overrides. Each
 * definition is first run through the template evaluator, then parsed as XML, and the functor is
 * built from the root element. The four functors are built only in basicInit, after all four
 * definitions have been read. createArgs adds a ServletEvent to every request's argument set, so
 * functor code can reach the event under three keys.
 */
package com.rentatix.uls.servlet.codeexit;

import com.rentatix.uls.servlet.base.FunctorServlet;
import com.rentatix.uls.servlet.base.FunctorServletRequest;
import com.rentatix.uls.servlet.base.FunctorServletResponse;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CodeExitServlet extends FunctorServlet {

	public static final String INITPARAM_INITFUNCTOR = "initFunctor"; //$NON-NLS-1$

	public static final String INITPARAM_DESTROYFUNCTOR = "destroyFunctor"; //$NON-NLS-1$

	public static final String INITPARAM_SERVICEFUNCTOR = "serviceFunctor"; //$NON-NLS-1$

	public static final String INITPARAM_ERRORFUNCTOR = "errorFunctor"; //$NON-NLS-1$

	private String initDefinition;

	private String destroyDefinition;

	private String serviceDefinition;

	private String errorDefinition;

	private IFunctor initFunctor;

	private IFunctor destroyFunctor;

	private IFunctor serviceFunctor;

	private IFunctor errorFunctor;

	@Override
	protected void basicInit(ServletConfig servletConfig)
			throws ServletException {
		super.basicInit(servletConfig);
		initDefinition = servletConfig.getInitParameter(INITPARAM_INITFUNCTOR);
		destroyDefinition = servletConfig
				.getInitParameter(INITPARAM_DESTROYFUNCTOR);
		serviceDefinition = servletConfig
				.getInitParameter(INITPARAM_SERVICEFUNCTOR);
		errorDefinition = servletConfig
				.getInitParameter(INITPARAM_ERRORFUNCTOR);
		// Each create method reads its definition through the matching getter, so a subclass that
		// overrides a getter changes the source text. An empty or missing parameter leaves that
		// functor null.
		initFunctor = createInitFunctor();
		destroyFunctor = createDestroyFunctor();
		serviceFunctor = createServiceFunctor();
		errorFunctor = createErrorFunctor();
	}

	@Override
	protected IArgs createArgs(FunctorServletRequest req,
			FunctorServletResponse res) throws ServletException, IOException {
		// The cast assumes the base implementation returns an Args; any other IArgs type would
		// fail here with a ClassCastException.
		Args newArgs = (Args) super.createArgs(req, res);
		// A new event is made per request, with this servlet as source and no target.
		ServletEvent event = new ServletEvent(this, null);
		// "event" holds a facade made from the event, while "jevent" and "jEvent" both hold the
		// raw event object, so scripts can use either spelling.
		newArgs.put("event", FacadeTools.createFacade(event)); //$NON-NLS-1$
		newArgs.put("jevent", event); //$NON-NLS-1$
		newArgs.put("jEvent", event); //$NON-NLS-1$
		return newArgs;
	}

	/**
	 * Parse and creation failures are rethrown as ServletException, keeping the message and the
	 * cause; the error, init and service variants below do the same.
	 */
	protected IFunctor createDestroyFunctor() throws ServletException {
		try {
			return createFunctor(getDestroyDefinition());
		} catch (DocumentException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	protected IFunctor createErrorFunctor() throws ServletException {
		try {
			return createFunctor(getErrorDefinition());
		} catch (DocumentException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	/**
	 * Returns null for an empty definition; otherwise evaluates, parses and builds a CodeExit
	 * owned by this servlet.
	 */
	protected IFunctor createFunctor(String functor) throws DocumentException,
			ObjectCreationException {
		if (StringTools.isEmpty(functor)) {
			return null;
		}
		try {
			// Evaluated with an empty argument set. Only EvaluationException is caught, so a
			// non-String result fails the cast with a ClassCastException that reaches the caller.
			String evaluated = (String) getTemplateEvaluator().evaluate(functor,
					Args.create());
			functor = evaluated;
		} catch (EvaluationException e) {
			// keep the unevaluated definition
		}
		// Malformed XML throws DocumentException, which the create methods turn into a
		// ServletException.
		Document intialDoc = DocumentHelper.parseText(functor);
		Element rootElement = intialDoc.getRootElement();
		CodeExit codeExit = CodeExit
				.createFromElement(new ElementElementAdapter(rootElement, null));
		codeExit.setOwner(this);
		// The class loader is taken from the calling thread at build time, which is the thread
		// running basicInit.
		codeExit.setClassLoader(Thread.currentThread()
				.getContextClassLoader());
		return codeExit;
	}

	protected IFunctor createInitFunctor() throws ServletException {
		try {
			return createFunctor(getInitDefinition());
		} catch (DocumentException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	protected IFunctor createServiceFunctor() throws ServletException {
		try {
			return createFunctor(getServiceDefinition());
		} catch (DocumentException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	/**
	 * The value of destroyDefinition.
	 * 
	 * @return destroyDefinition
	 */
	public String getDestroyDefinition() {
		return destroyDefinition;
	}

	/**
	 * Returns the functor built in basicInit, or null when its definition was empty.
	 */
	@Override
	public IFunctor getDestroyFunctor() {
		return destroyFunctor;
	}

	/**
	 * The value of errorDefinition.
	 * 
	 * @return errorDefinition
	 */
	public String getErrorDefinition() {
		return errorDefinition;
	}

	@Override
	public IFunctor getErrorFunctor() {
		return errorFunctor;
	}

	/**
	 * The value of initDefinition.
	 * 
	 * @return initDefinition
	 */
	public String getInitDefinition() {
		return initDefinition;
	}

	@Override
	public IFunctor getInitFunctor() {
		return initFunctor;
	}

	/**
	 * The value of serviceDefinition.
	 * 
	 * @return serviceDefinition
	 */
	public String getServiceDefinition() {
		return serviceDefinition;
	}

	@Override
	public IFunctor getServiceFunctor() {
		return serviceFunctor;
	}

	/**
	 * The setter for property destroyDefinition.
	 * 
	 * @param destroyDefinition
	 *            the destroyDefinition to set
	 */
	public void setDestroyDefinition(String destroyDefinition) {
		// basicInit overwrites this field from the init parameter, and the functor is built only
		// there, so a value set here does not change the functor already held; the other three
		// setters behave the same way.
		this.destroyDefinition = destroyDefinition;
	}

	/**
	 * The setter for property errorDefinition.
	 * 
	 * @param errorDefinition
	 *            the errorDefinition to set
	 */
	public void setErrorDefinition(String errorDefinition) {
		this.errorDefinition = errorDefinition;
	}

	/**
	 * The setter for property initDefinition.
	 * 
	 * @param initDefinition
	 *            the initDefinition to set
	 */
	public void setInitDefinition(String initDefinition) {
		this.initDefinition = initDefinition;
	}

	/**
	 * The setter for property serviceDefinition.
	 * 
	 * @param serviceDefinition
	 *            the serviceDefinition to set
	 */
	public void setServiceDefinition(String serviceDefinition) {
		this.serviceDefinition = serviceDefinition;
	}

}
