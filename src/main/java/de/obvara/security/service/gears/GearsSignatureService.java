/*
 * Runs the processor functor declared in the service's declaration block on each request's args
 * and stores its result as the response value. For the duration of the call, the service's
 * expression evaluator is attached to the current thread and the request's document declarations
 * are acquired. The finally block releases and detaches them in reverse order, even when the
 * functor fails.
 */
package de.obvara.security.service.gears;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.common.DeclarationTools;

public class GearsSignatureService extends CommonService {

	public GearsSignatureService(GearsSignatureServiceFactory factory) {
		super(factory);
	}

	@Override
	public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
		Object result;
		IStringEvaluator evaluator = getExpressionEvaluator();
		ThreadContextAwareResolver.attach(evaluator);
		try {
			prepareArgsInvoke(request.getArgs());
			ServiceDocumentTools.applyDocumentDeclarationAcquire(request);
			try {
				result = FunctorTools.perform(
						DeclarationTools.getDeclarationDefaultValueAsString(getDeclarationBlock(), "processor",
								Args.create()),
						request.getArgs());
			} catch (FunctorException e) {
				// Passes on the underlying cause when there is one, so callers see the functor's
				// own error rather than its FunctorException wrapper.
				throw new ServiceException(e.getCause() == null ? e : e.getCause());
			}
			response.setValue(result);
		} finally {
			ServiceDocumentTools.applyDocumentDeclarationRelease(request);
			ThreadContextAwareResolver.detach(evaluator);
		}
	}
}
