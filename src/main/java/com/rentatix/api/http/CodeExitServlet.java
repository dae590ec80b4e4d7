/*
 * Builds the init, destroy, service and error functors from XML definitions given as servlet init
 * parameters, and hands them to FunctorServlet, which runs each one at its point in the servlet
 * lifecycle. In basicInit each definition is read from the config, passed through the template
 * evaluator, parsed with dom4j and turned into a CodeExit owned by this servlet. A missing
 * definition yields a null functor, which the base class treats as an absent hook.
 */
package com.rentatix.api.http;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.dom4j.ElementElementAdapter;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A customizeable servlet that accepts
 * {@link de.obvara.tools.codeexit.CodeExit} based logic definitions as
 * servlet init definitions.
 */
public class CodeExitServlet extends FunctorServlet {

	/**
	 * The definition for the optional destroy method
	 */
	public static final String INITPARAM_DESTROYFUNCTOR = "destroyFunctor";

	/**
	 * The definition for the error method - invoked when the service method
	 * throws an exception
	 */
	public static final String INITPARAM_ERRORFUNCTOR = "errorFunctor";

	/**
	 * The definition for the optional init method
	 */
	public static final String INITPARAM_INITFUNCTOR = "initFunctor";

	/**
	 * The definition for the service method
	 */
	public static final String INITPARAM_SERVICEFUNCTOR = "serviceFunctor";

	/**
	 * Raw definition text for each hook, copied from the init parameter of the same role in
	 * basicInit; a null or empty value leaves the matching functor null.
	 */
	private String initDefinition;
	private String destroyDefinition;
	private String serviceDefinition;
	private String errorDefinition;

	/**
	 * Built once during basicInit; FunctorServlet skips a null init, destroy or service functor,
	 * and uses its own error handling when the error functor is null.
	 */
	private IFunctor initFunctor;
	private IFunctor destroyFunctor;
	private IFunctor serviceFunctor;
	private IFunctor errorFunctor;

	@Override
	protected void basicInit(ServletConfig config) throws ServletException {
		initDefinition = config.getInitParameter(INITPARAM_INITFUNCTOR);
		destroyDefinition = config.getInitParameter(INITPARAM_DESTROYFUNCTOR);
		serviceDefinition = config.getInitParameter(INITPARAM_SERVICEFUNCTOR);
		errorDefinition = config.getInitParameter(INITPARAM_ERRORFUNCTOR);

		// Each create method reads its definition through the getter and wraps parse or creation
		// failures in a ServletException, so one bad definition aborts init.
		initFunctor = createInitFunctor();
		destroyFunctor = createDestroyFunctor();
		serviceFunctor = createServiceFunctor();
		errorFunctor = createErrorFunctor();

		// The base init runs the init functor through getInitFunctor(), so it comes after the
		// functors are built.
		super.basicInit(config);
	}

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

	protected IFunctor createFunctor(String definition)
			throws DocumentException, ObjectCreationException {
		if (StringTools.isEmpty(definition)) {
			return null;
		}
		String resolved;
		// The definition is first evaluated as a template with an empty argument set; if
		// evaluation throws, the raw text is parsed unchanged.
		try {
			resolved = (String) getTemplateEvaluator().evaluate(definition,
					Args.create());
		} catch (EvaluationException e) {
			resolved = definition;
		}
		// The resolved text must be a well-formed XML document whose root element describes the
		// CodeExit; a parse failure surfaces as DocumentException.
		Document document = DocumentHelper.parseText(resolved);
		Element element = document.getRootElement();
		CodeExit codeExit = CodeExit
				.createFromElement(new ElementElementAdapter(element, null));
		// Binds the CodeExit to this servlet and to the context class loader of the thread running
		// init.
		codeExit.setOwner(this);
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
	 * Changing a definition after basicInit does not rebuild its functor, and basicInit overwrites
	 * all four definitions from the config before building.
	 */
	public void setDestroyDefinition(String destroyDefinition) {
		this.destroyDefinition = destroyDefinition;
	}

	public void setErrorDefinition(String errorDefinition) {
		this.errorDefinition = errorDefinition;
	}

	public void setInitDefinition(String initDefinition) {
		this.initDefinition = initDefinition;
	}

	public void setServiceDefinition(String serviceDefinition) {
		this.serviceDefinition = serviceDefinition;
	}

}
