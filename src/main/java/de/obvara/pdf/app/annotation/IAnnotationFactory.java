package de.obvara.pdf.app.annotation;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * Creates annotations of one kind on a page.
 */
public interface IAnnotationFactory {

	/**
	 * Create an annotation in <code>rect</code> (user space) of <code>page</code>.
	 */
	@SuppressWarnings("rawtypes")
	public PDAnnotation createAnnotation(PDPage page, Rectangle2D rect, Map params) throws ObjectCreationException;
}
