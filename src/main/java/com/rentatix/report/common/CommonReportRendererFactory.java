package com.rentatix.report.common;

import com.rentatix.report.base.IReportRenderer;
import com.rentatix.report.renderer.CommonReportRenderer;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates renderers for report models of a class ({@link #getModelClass()}) into documents of a
 * type ({@link #getRenderedDocumentType()}). The model comes in the args under
 * {@value #ARG_MODEL}; the report is named after the reported document with a suffix.
 *
 * @param <R>
 *            the renderer class
 * @param <M>
 *            the model class
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonReportRendererFactory<R extends IReportRenderer, M> extends CommonProcessorFactory<R> {

	public static final String ARG_MODEL = "model"; //$NON-NLS-1$

	protected CommonReportRendererFactory() {
		super();
	}

	@Override
	protected R basicCreateInstance(IArgs args) throws ObjectCreationException {
		Object model = args == null ? null : args.get(ARG_MODEL);
		Class<M> modelClass = getModelClass();
		// A null model always fails; a null model class accepts a model of any type.
		if (model == null || (modelClass != null && !modelClass.isInstance(model))) {
			throw new ObjectCreationException(getId() + ": no model of " + modelClass); //$NON-NLS-1$
		}
		R renderer = basicCreateReportRenderer((M) model, args);
		if (renderer instanceof CommonReportRenderer) {
			CommonReportRenderer common = (CommonReportRenderer) renderer;
			// Values the created renderer already has are kept; only missing ones are filled in
			// from the model and args.
			if (common.getModel() == null) {
				common.setModel(model);
			}
			if (common.getReportName() == null) {
				common.setReportName(getReportName((M) model, args));
			}
			if (common.getBaseLocator() == null) {
				common.setBaseLocator(getReportBaseLocator((M) model));
			}
		}
		return renderer;
	}

	protected abstract R basicCreateReportRenderer(M model, IArgs args) throws ObjectCreationException;

	/**
	 * The report name from the name of the reported resource, e.g. "contract.pdf" gives
	 * "contract.pdf.valreport" ("contract.valreport" when the extension is replaced).
	 */
	protected String createReportName(M model, boolean replaceExtension) {
		ILocator base = getReportBaseLocator(model);
		// Without a base locator the name starts from "report", e.g. "report.report" with the
		// default suffix.
		String name = base == null ? "report" : base.getLocalName(); //$NON-NLS-1$
		if (replaceExtension) {
			int dot = name.lastIndexOf('.');
			// dot > 0 keeps a name that starts with its only dot, such as ".profile", whole.
			if (dot > 0) {
				name = name.substring(0, dot);
			}
		}
		String suffix = getReportSuffix(model);
		// A null or empty suffix leaves the name unchanged, e.g. "contract.pdf" stays
		// "contract.pdf".
		return suffix == null || suffix.isEmpty() ? name : name + "." + suffix; //$NON-NLS-1$
	}

	/**
	 * The report name: the argument "reportName", else made from the reported resource.
	 */
	protected String createReportName(M model, IArgs args) {
		// An explicit name wins, and replaceExtension then has no effect.
		String name = ArgTools.getString(args, "reportName", null); //$NON-NLS-1$
		if (name == null) {
			name = createReportName(model, ArgTools.getBoolean(args, "replaceExtension", false)); //$NON-NLS-1$
		}
		return name;
	}

	public abstract Class<M> getModelClass();

	/**
	 * The type of the report documents.
	 */
	public abstract IDocumentType getRenderedDocumentType();

	/**
	 * The locator of the reported resource (the report is placed beside it), or null.
	 */
	protected ILocator getReportBaseLocator(M model) {
		// Subclasses return the reported resource here; the report name and placement depend on
		// it.
		return null;
	}

	protected String getReportName(M model, IArgs args) {
		return createReportName(model, args);
	}

	/**
	 * The suffix of report names.
	 */
	protected String getReportSuffix(M model) {
		return "report"; //$NON-NLS-1$
	}

	@Override
	public Class getResultType() {
		return IReportRenderer.class;
	}

	/**
	 * Whether the renderers of this factory render the model.
	 */
	public boolean supportsModel(Object model) {
		Class<M> modelClass = getModelClass();
		// The same check as in basicCreateInstance: a null model is never supported, and a null
		// model class supports every other model.
		return model != null && (modelClass == null || modelClass.isInstance(model));
	}
}
