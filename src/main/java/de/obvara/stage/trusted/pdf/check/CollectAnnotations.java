/*
 * Extends the inherited annotation collection so that each statement, after the superclass's
 * actions, also gets a ShowPDAnnotation action bound to the annotation's indirect object.
 */
package de.obvara.stage.trusted.pdf.check;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.assessment.CompositeStatement;

public class CollectAnnotations extends com.rentatix.document.pdf.app.trusted.CollectAnnotations {

	@Override
	protected void attachActions(final CompositeStatement statement, PDAnnotation pdAnnotation) {
		super.attachActions(statement, pdAnnotation);
		statement.addAction(new ShowPDAnnotation(pdAnnotation.cosGetObject().getIndirectObject()));
	}

}
