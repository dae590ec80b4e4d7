package com.rentatix.report.common;

import com.rentatix.report.base.IReportRenderer;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A renderer factory standing for "the renderer of the model into documents of a type": it
 * hands on to the registered {@link CommonReportRendererFactory} that renders the model (in the
 * args under "model") into that type.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class ModelRendererDispatchFactory extends CommonFactory<IReportRenderer> {

	protected ModelRendererDispatchFactory() {
		super();
	}

	@Override
	public IReportRenderer createInstance(IArgs args) throws ObjectCreationException {
		// A missing model finds no renderer, since supportsModel rejects null, and ends in the
		// exception below.
		Object model = args == null ? null : args.get(CommonReportRendererFactory.ARG_MODEL);
		CommonReportRendererFactory factory = lookupRendererFactory(model);
		if (factory == null) {
			throw new ObjectCreationException("no " + getRenderedDocumentTypeId() + " renderer for " + model); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The same args go on, so the chosen factory sees the model and every other setting.
		return (IReportRenderer) factory.createInstance(args);
	}

	/**
	 * The id of the document type rendered into.
	 */
	protected abstract String getRenderedDocumentTypeId();

	@Override
	public Class getResultType() {
		return IReportRenderer.class;
	}

	/**
	 * The renderer factory for the model, or null.
	 */
	public CommonReportRendererFactory lookupRendererFactory(Object model) {
		for (IFactory factory : Outlet.get().lookupFactories(IReportRenderer.class)) {
			if (!(factory instanceof CommonReportRendererFactory)) {
				continue;
			}
			CommonReportRendererFactory candidate = (CommonReportRendererFactory) factory;
			IDocumentType type = candidate.getRenderedDocumentType();
			// The first factory in lookup order that takes the model and renders into this type
			// wins; factories without a document type are skipped.
			if (candidate.supportsModel(model) && type != null && getRenderedDocumentTypeId().equals(type.getId())) {
				return candidate;
			}
		}
		return null;
	}
}
