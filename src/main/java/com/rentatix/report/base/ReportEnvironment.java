/*
 * Holds one shared instance that filters the IReportRenderer factories registered in the Outlet
 * down to those able to render a given model class.
 */
package com.rentatix.report.base;

import com.rentatix.report.common.CommonReportRendererFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

import java.util.ArrayList;
import java.util.List;

/**
 * The report renderers known to the application.
 */
public class ReportEnvironment {

	private static final ReportEnvironment ACTIVE = new ReportEnvironment();

	public static ReportEnvironment get() {
		return ACTIVE;
	}

	protected ReportEnvironment() {
		super();
	}

	/**
	 * The renderer factories (registered in the outlet) that render models of the class.
	 */
	@SuppressWarnings("rawtypes")
	public IFactory[] getReportRendererFactories(Class<?> modelClass) {
		List<IFactory> result = new ArrayList<IFactory>();
		for (IFactory factory : Outlet.get().lookupFactories(IReportRenderer.class)) {
			if (!(factory instanceof CommonReportRendererFactory)) {
				continue;
			}
			Class<?> rendered = ((CommonReportRendererFactory) factory).getModelClass();
			// A null model class or a factory without a model class matches anything; otherwise
			// the factory's class must be a supertype, so Object accepts every model.
			if (modelClass == null || rendered == null || rendered.isAssignableFrom(modelClass)) {
				result.add(factory);
			}
		}
		return result.toArray(new IFactory[result.size()]);
	}
}
