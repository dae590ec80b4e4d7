/*
 * Contributes border, fill and layout modification features for annotations to PDF viewers. Each
 * feature implementation is built around the application window, and getFeatureScope returns the
 * processor's application window as the scope of every feature.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.application.contribution.CommonFeatureContribution;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.instrument.modification.ModificationFeatures;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.feature.IObjectFeature;
import de.obvara.tools.feature.IObjectFeatureRegistry;

public class FCAnnotationFeatures extends CommonFeatureContribution {

	/**
	 * Tells wether this contribution supports the given context.
	 */
	@Override
	protected boolean supportsContext(IProcessor context) {
		return context instanceof PDFViewer;
	}

	@Override
	protected void declareFeatures(IObjectFeatureRegistry r, Object context) {
		// The context is cast to an application window without a check, matching the window that
		// getFeatureScope returns as scope.
		IApplicationWindow window = (IApplicationWindow) context;
		// Each of the three features gets its own implementation holding the same window, which
		// the implementations use for the edit-mode designer rule.
		r.registerFeatureImpl(ModificationFeatures.BORDER, //
				new OFAnnotationBorderSupport(window));
		r.registerFeatureImpl(ModificationFeatures.FILL, //
				new OFAnnotationFillSupport(window));
		r.registerFeatureImpl(ModificationFeatures.LAYOUT, //
				new OFAnnotationLayoutSupport(window));
	}

	/**
	 * The feature scope is the application window of the processor.
	 */
	@Override
	protected Object getFeatureScope(IObjectFeature feature, Object context,
			IProcessor processor) {
		// The processor is cast to a view part without a check; supportsContext only admits
		// PDFViewer processors.
		return ((IViewPart) processor).getApplicationWindow();
	}
}
