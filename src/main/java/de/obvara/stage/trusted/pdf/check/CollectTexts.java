package de.obvara.stage.trusted.pdf.check;

import com.rentatix.document.pdf.app.trusted.LazyAspect;

import de.obvara.tools.assessment.SimpleStatement;

public class CollectTexts extends com.rentatix.document.pdf.app.trusted.CollectTexts {

	@Override
	protected void attachActions(SimpleStatement statement, LazyAspect pageText) {
		// The text aspect is passed on as it is, so extraction waits until the show action is
		// performed.
		super.attachActions(statement, pageText);
		// you really only want to show the text if needed as the
		// extraction is costly
		statement.addAction(new ShowPDPageText(pageText));
	}

}
