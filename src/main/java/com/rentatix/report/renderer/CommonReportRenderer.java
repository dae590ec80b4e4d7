package com.rentatix.report.renderer;

import com.rentatix.report.base.IReportRenderer;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ILocator;

/**
 * A report renderer: renders its model into a report document (the result). Renderers that need
 * a licence check it in {@link #checkLicense()}.
 */
public abstract class CommonReportRenderer extends CommonProcessor implements IReportRenderer {

	private ILocator baseLocator;

	private ILocator locator;

	private Object model;

	private String reportName;

	protected CommonReportRenderer(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// Runs before rendering, so a missing licence produces no report and no result.
		checkLicense();
		// Uses the model set on the renderer; a common renderer factory fills it in when it is
		// missing.
		setResult(renderReport(getModel()));
		ok();
	}

	/**
	 * Throws when the licence for rendering is missing; no check by default.
	 */
	protected void checkLicense() throws LicenseException {
		// no licence needed by default
	}

	/**
	 * The locator of the reported resource (the report is placed beside it), or null.
	 */
	public ILocator getBaseLocator() {
		return baseLocator;
	}

	/**
	 * Where the report is written, or null for a new, unsaved document.
	 */
	public ILocator getLocator() {
		return locator;
	}

	public Object getModel() {
		return model;
	}

	public String getReportName() {
		return reportName;
	}

	/**
	 * The report name with its template expressions (e.g. <code>${args.name}</code>) evaluated by
	 * the renderer's template evaluator; null when there is no name.
	 */
	public String getReportNameEvaluated() throws EvaluationException {
		if (reportName == null) {
			return null;
		}
		// The evaluation gets a new, empty Args set, not the renderer's args.
		Object value = getTemplateEvaluator().evaluate(reportName, Args.create());
		// A null value gives null, not the string "null".
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Renders the model into the report document; renderers that render otherwise (overriding
	 * {@link #basicRun()}) need not implement it.
	 */
	protected IDocument renderReport(Object model) throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + " renders no model"); //$NON-NLS-1$
	}

	public void setBaseLocator(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
}
