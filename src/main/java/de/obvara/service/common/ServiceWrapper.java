package de.obvara.service.common;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;

/**
 * A service that wraps each request (a copy of its args completed by the declarations), hands it
 * to the declared "processor" (a factory id or factory) or "functor" and releases the wrapped
 * request afterwards. Subclasses hook into {@link #createWrappedRequest(IServiceRequest)} and
 * {@link #releaseWrappedRequest(IServiceRequest)}.
 */
@SuppressWarnings("rawtypes")
public class ServiceWrapper extends CommonService {

	public static final String ARG_FUNCTOR = "functor"; //$NON-NLS-1$

	public static final String ARG_PROCESSOR = "processor"; //$NON-NLS-1$

	public ServiceWrapper() {
		super();
	}

	public ServiceWrapper(IFactory factory) {
		super(factory);
	}

	/**
	 * Perform the wrapped request; the result becomes the response value.
	 */
	protected Object basicInvoke(IServiceRequest request) throws ServiceException {
		IArgs args = request.getArgs();
		Object functor = ArgTools.getObject(args, ARG_FUNCTOR, null);
		try {
			// A functor object takes precedence over any processor.
			if (functor instanceof IFunctor) {
				return ((IFunctor) functor).perform(new FunctorCall(this, args));
			}
			Object processor = ArgTools.getObject(args, ARG_PROCESSOR, null);
			// A functor value that is no IFunctor, such as a factory id, serves as the processor
			// when none is declared.
			if (processor == null && functor != null) {
				processor = functor;
			}
			if (processor == null) {
				throw new ServiceException("service " + getId() + " has no processor"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			IArgs callArgs = ArgTools.getArgs(args, "args", null); //$NON-NLS-1$
			// A nested "args" argument, if present, replaces the full args passed to the
			// processor.
			return FunctorTools.perform(processor, callArgs == null ? args : callArgs);
		} catch (FunctorException e) {
			// The cause is unwrapped so the service exception carries the underlying failure.
			throw new ServiceException(e.getCause() == null ? e : e.getCause());
		}
	}

	/**
	 * A request holding a copy of the args completed by the declarations of this service.
	 */
	protected IServiceRequest createWrappedRequest(IServiceRequest request) throws ServiceException {
		// Works on a copy, so the declarations never change the caller's args.
		IArgs args = request.getArgs() == null ? de.obvara.tools.functor.Args.create() : request.getArgs().copy();
		prepareArgsInvoke(args);
		return new ServiceRequest(request.getName(), args);
	}

	@Override
	public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
		IServiceRequest wrapped = createWrappedRequest(request);
		IStringEvaluator evaluator = getExpressionEvaluator();
		// Attached in this order and detached in reverse in the finally block, even when
		// basicInvoke throws.
		ThreadContextAwareResolver.attach(evaluator);
		ServiceContext.attach(this, wrapped);
		try {
			response.setValue(basicInvoke(wrapped));
		} finally {
			ServiceContext.detach();
			ThreadContextAwareResolver.detach(evaluator);
			// Released last, once neither context refers to it any more.
			releaseWrappedRequest(wrapped);
		}
	}

	/**
	 * Release what {@link #createWrappedRequest(IServiceRequest)} acquired.
	 */
	protected void releaseWrappedRequest(IServiceRequest request) {
		// nothing by default
	}
}
