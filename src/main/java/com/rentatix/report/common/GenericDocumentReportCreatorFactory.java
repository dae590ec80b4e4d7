/*
 * Resolves the renderer, takes or builds the model, and returns the rendered report. The renderer
 * arg is resolved in this order: a factory object, a factory id string, or an instance spec whose
 * args are merged into the renderer's args. The model comes from the "model" arg. Failing that,
 * the first registered model factory whose model class fits the renderer's is given the "document"
 * arg. Every ObjectCreationException on the way is rethrown as a FunctorExecutionException with
 * the same message and cause.
 */
package com.rentatix.report.common;

import com.rentatix.report.base.IDocumentReportCreator;
import com.rentatix.report.base.ProcessorResults;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates a report the general way: the model ("model" in the args, else made from "document"
 * by a registered {@link CommonDocumentReportModelFactory}) is rendered by the renderer
 * ("renderer": a factory id, a factory or an instance spec); performing gives the report
 * document.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class GenericDocumentReportCreatorFactory extends CommonFactory<IFunctor> {

	public static final String ID = GenericDocumentReportCreatorFactory.class.getName();

	public GenericDocumentReportCreatorFactory() {
		super();
		// The id is the fully qualified class name.
		setId(ID);
	}

	/**
	 * The report document for the args.
	 */
	protected Object createReport(IArgs args) throws FunctorException {
		IFactory rendererFactory;
		// Spec args are merged into rendererArgs, not args, so createModel below still works from
		// the caller's args only.
		IArgs rendererArgs = args.copy();
		Object renderer = args.get("renderer"); //$NON-NLS-1$
		try {
			if (renderer instanceof IFactory) {
				rendererFactory = (IFactory) renderer;
			} else if (renderer instanceof String) {
				rendererFactory = FactoryTools.toFactory((String) renderer);
			} else {
				InstanceSpec spec = InstanceSpec.get(args, "renderer", Object.class, null); //$NON-NLS-1$
				// Reached when the arg is neither a factory nor a string and no spec with a
				// factory can be read from it.
				if (spec == null || spec.getFactory() == null) {
					throw new FunctorExecutionException("no report renderer"); //$NON-NLS-1$
				}
				rendererFactory = spec.getRealFactory();
				if (spec.getArgs() != null) {
					// A spec arg replaces a caller arg of the same name.
					for (String name : spec.getArgs().names()) {
						rendererArgs.put(name, spec.getArgs().get(name));
					}
				}
			}
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e.getMessage(), e);
		}
		// A given model wins, and "document" is then not looked at.
		Object model = args.get(CommonReportRendererFactory.ARG_MODEL);
		if (model == null) {
			model = createModel(args, rendererFactory);
		}
		// The renderer factory needs the model under ARG_MODEL, or CommonReportRendererFactory
		// refuses to create the renderer.
		rendererArgs.put(CommonReportRendererFactory.ARG_MODEL, model);
		try {
			return ProcessorResults.resultOf(rendererFactory.createInstance(rendererArgs));
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e.getMessage(), e);
		}
	}

	/**
	 * The model of the document in the args, made by the model factory fitting the renderer.
	 */
	protected Object createModel(IArgs args, IFactory rendererFactory) throws FunctorException {
		Object document = args.get("document"); //$NON-NLS-1$
		// A null "document", or one of another type, ends the call here.
		if (!(document instanceof IDocument)) {
			throw new FunctorExecutionException("no report model and no document"); //$NON-NLS-1$
		}
		// Renderer factories of other kinds state no model class, so wanted stays null and any
		// model factory fits.
		Class<?> wanted = rendererFactory instanceof CommonReportRendererFactory
				? ((CommonReportRendererFactory) rendererFactory).getModelClass()
				: null;
		// The first fitting factory wins, in the order the lookup returns them.
		for (IFactory factory : Outlet.get().lookupFactories(IDocumentReportCreator.class)) {
			if (!(factory instanceof CommonDocumentReportModelFactory)) {
				continue;
			}
			Class<?> made = ((CommonDocumentReportModelFactory) factory).getModelClass();
			// This is a match when either class is unknown or made is wanted or a subtype of it:
			// wanted Object with made String fits, wanted String with made Object does not.
			if (wanted == null || made == null || wanted.isAssignableFrom(made)) {
				IArgs modelArgs = args.copy();
				modelArgs.put("document", document); //$NON-NLS-1$
				try {
					return ProcessorResults.resultOf(factory.createInstance(modelArgs));
				} catch (ObjectCreationException e) {
					throw new FunctorExecutionException(e.getMessage(), e);
				}
			}
		}
		throw new FunctorExecutionException("no report model for " + ((IDocument) document).getShortName()); //$NON-NLS-1$
	}

	@Override
	public IFunctor createInstance(final IArgs args) {
		return new IFunctor() {
			public Object perform(IFunctorCall call) throws FunctorException {
				// The call's args win over the creation args, and with neither an empty Args is
				// used, so createReport never gets null.
				IArgs callArgs = call.getArgs() != null ? call.getArgs() : args == null ? Args.create() : args;
				return createReport(callArgs);
			}
		};
	}

	@Override
	public Class getResultType() {
		return IFunctor.class;
	}
}
