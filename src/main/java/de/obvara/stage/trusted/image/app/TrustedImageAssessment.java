/*
 * Builds, for an image document, a list of three aspects in a fixed order: misc information,
 * metadata, and an aspect wrapping an ImageViewerControl.
 */
package de.obvara.stage.trusted.image.app;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.document.image.ImageDocument;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.stage.trusted.image.check.CollectMetadata;
import de.obvara.stage.trusted.image.check.CollectMisc;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

public class TrustedImageAssessment extends CommonDocumentFunctor {

	public TrustedImageAssessment() {
		super();
	}

	@Override
	protected Object basicPerform(IDocument document, IArgs args)
			throws FunctorException {
		// The list is raw and holds Aspect objects of different subclasses, so callers read its
		// elements as Aspect.
		List result = new ArrayList();
		// A document that is not an ImageDocument fails here with ClassCastException before
		// anything is collected.
		ImageDocument doc = (ImageDocument) document;
		// one statement for misc information
		result.add(new CollectMisc().assess(doc));
		// the metadata
		result.add(new CollectMetadata(doc));
		Aspect aspect = new Aspect(doc);
		ImageViewerControl control = new ImageViewerControl();
		// The label and icon are read from the control and copied onto the aspect, and the control
		// itself becomes the aspect's implementation.
		aspect.setLabel(control.getLabel());
		aspect.setIconName(control.getIconName());
		aspect.setImpl(control);
		result.add(aspect);
		return result;
	}

}
