/*
 * Runs eight PDF assessors over a document and returns their aspects in a fixed order, with
 * unknown elements first. The unknowns aspect is assessed first and passed to
 * CollectDocumentAspects.setWarnings before the other assessors run. The other aspects'
 * implementations are then forced through getImpl. An empty unknowns result is replaced by a
 * single OK statement that says there are no warnings.
 */
package de.obvara.stage.trusted.pdf.app;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;
import com.rentatix.document.pdf.app.trusted.CollectDocumentAspects;
import com.rentatix.document.pdf.app.trusted.CollectFonts;
import com.rentatix.document.pdf.app.trusted.CollectMisc;
import com.rentatix.document.pdf.app.trusted.CollectScripts;
import com.rentatix.document.pdf.app.trusted.CollectXMP;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.stage.trusted.pdf.check.CollectAnnotations;
import de.obvara.stage.trusted.pdf.check.CollectImages;
import de.obvara.stage.trusted.pdf.check.CollectTexts;
import de.obvara.stage.trusted.pdf.check.CollectUnknown;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class TrustedPDFAssessment extends CommonDocumentFunctor {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected Object basicPerform(IDocument document, IArgs args)
			throws FunctorException {
		Aspect aspectUnknowns = new CollectUnknown().assess(document);
		// Runs before the other assessors, so the unknowns aspect is attached as warnings before
		// any later assessment takes place.
		CollectDocumentAspects.setWarnings(document, aspectUnknowns);
		Aspect aspectMisc = new CollectMisc().assess(document);
		Aspect aspectTexts = new CollectTexts().assess(document);
		Aspect aspectFonts = new CollectFonts().assess(document);
		Aspect aspectScript = new CollectScripts().assess(document);
		Aspect aspectXObjects = new CollectImages().assess(document);
		Aspect aspectXMP = new CollectXMP().assess(document);
		Aspect aspectAnnos = new CollectAnnotations().assess(document);
		// make sure all results are calculated
		try {
			aspectMisc.getImpl();
			aspectTexts.getImpl();
			aspectFonts.getImpl();
			aspectScript.getImpl();
			aspectXObjects.getImpl();
			aspectXMP.getImpl();
			aspectAnnos.getImpl();
		} catch (AspectImplException e) {
			// ignore
		}
		// make sure there is something to show for unknowns
		try {
			// Assumes the unknowns implementation is a List; a non-empty list is left unchanged.
			if (((List) aspectUnknowns.getImpl()).isEmpty()) {
				List result = new ArrayList();
				String label = Msg.getString("TrustedPDF.NoWarnings");
				// Built by hand rather than through generateStatement: the subject is the
				// document, and the detail is a plain string instead of a map.
				SimpleStatement statement = new SimpleStatement(null);
				statement.setLabel(label);
				statement.setDescription(null);
				statement.setSeverity(StatementSeverity.OK);
				statement.setSubject(document);
				statement.setDetail(Msg.getString("TrustedPDF.NoWarningsDetail"));
				result.add(statement);
				aspectUnknowns.setImpl(result);
			}
		} catch (AspectImplException e) {
			// ignore
		}
		// build aspect list
		List<Aspect> result = new ArrayList<Aspect>();
		// The order of these adds is the order callers receive, with unknowns at index 0.
		result.add(aspectUnknowns);
		result.add(aspectMisc);
		result.add(aspectTexts);
		result.add(aspectFonts);
		result.add(aspectScript);
		result.add(aspectXObjects);
		result.add(aspectXMP);
		result.add(aspectAnnos);
		return result;
	}

}
