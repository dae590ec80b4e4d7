/*
 * Converts document contents as a scripted service whose defaults declare two String names,
 * "processor" and "targetType", each given a class name. Each request is wrapped by the superclass
 * and then acquires document declarations; on release the superclass runs first and then those
 * declarations are released. declareArgs flattens nested args into dotted declaration names.
 * getDeclaredArgs evaluates the service's declaration block into a fresh args object.
 */
package com.rentatix.service.converter;

import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;

/**
 * This class can be used to convert document contents between types.
 */
public class DocumentConverterService extends ScriptedService {

	/**
	 * Used only to report a declaration failure in getDeclaredArgs.
	 */
	private static final ILogger Log = PACKAGE.Log;

	public DocumentConverterService() {
		super();
	}

	public DocumentConverterService(IFactory factory) {
		super(factory);
	}

	@Override
	protected IServiceRequest createWrappedRequest(IServiceRequest request)
			throws ServiceException {
		IServiceRequest wrappedRequest = super.createWrappedRequest(request);
		// Runs after the superclass wrap, so the document declarations act on the wrapped request
		// that is returned; releaseWrappedRequest undoes it.
		ServiceDocumentTools.applyDocumentDeclarationAcquire(wrappedRequest);
		return wrappedRequest;
	}

	public void declareArgs(IArgs args) {
		// Starts with no namespace, so top-level binding names are declared unchanged.
		declareArgs(args, null);
	}

	/**
	 * Declare all bindings of args, descending into nested args and
	 * prefixing their names with the namespace, separated by ".".
	 * 
	 * @param args
	 * @param namespace
	 */
	protected void declareArgs(IArgs args, String namespace) {
		Iterator iterator = args.bindings();
		while (iterator.hasNext()) {
			IArgs.IBinding binding = (IArgs.IBinding) iterator.next();
			String key = binding.getName();
			Object value = binding.getValue();
			// Example: a binding "b" inside args bound to "a" is declared as "a.b"; one level
			// deeper it becomes "a.b.c".
			if (!StringTools.isEmpty(namespace)) {
				key = namespace + "." + key;
			}
			// Nested args are never declared as a whole; the method recurses so that only leaf
			// values are declared, each under its full dotted path.
			if (value instanceof IArgs) {
				declareArgs((IArgs) value, key);
			} else {
				declare(key, value);
			}
		}
	}

	@Override
	protected void declareDefaults() throws DeclarationException {
		// The superclass defaults come first, and these two names are added after them.
		super.declareDefaults();
		declare("processor", null,
				"com.rentatix.converter.common.DocumentConverterFactory",
				String.class);
		declare("targetType", null,
				"com.rentatix.document.pdf.PDFDocumentType", String.class);
	}

	/**
	 * The args resulting from the service's declaration block.
	 * 
	 * @return
	 */
	public IArgs getDeclaredArgs() {
		return getDeclaredArgs(getDeclarationBlock());
	}

	protected IArgs getDeclaredArgs(IDeclarationBlock block) {
		// A new args object on each call, so the result always reflects the block's current state.
		IArgs result = Args.create();
		ArgumentDeclarator declarator = new ArgumentDeclarator();
		try {
			declarator.apply(block, result);
		} catch (DeclarationException e) {
			// A declaration failure is logged as a warning, not rethrown, and the result is still
			// returned to the caller.
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return result;
	}

	@Override
	protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		// Release follows the superclass release, the reverse of the order in
		// createWrappedRequest.
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}
}
