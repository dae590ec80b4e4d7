/*
 * Action that shows a page's extracted text in the trusted viewer. The text is pulled from the
 * LazyAspect only when perform runs, then wrapped in a StringLocator as a txt document and passed
 * to the trusted viewer factory.
 */
package de.obvara.stage.trusted.pdf.check;

import com.rentatix.document.pdf.app.trusted.LazyAspect;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.action.ActionAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.message.IMessageBundle;

public class ShowPDPageText extends ActionAdapter {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	private final LazyAspect lazyAspect;

	public ShowPDPageText(LazyAspect pageText) {
		super();
		this.lazyAspect = pageText;
	}

	public String getLabel() {
		return Msg.getString("ShowPDPageText.label");
	}

	public LazyAspect getLazyAspect() {
		return lazyAspect;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		String text = (String) getLazyAspect().getAspect();
		StringLocator locator = new StringLocator(text, "Extracted Text", "txt");
		IDocument document = null;
		try {
			document = DocumentTools.createFromLocator(locator,
					Args.create());
			Args args = Args.create();
			args.put("document", document);
			FunctorTools.perform("com.rentatix.trusted.viewer.TrustedViewerFactory",
					args);
		} catch (Exception e) {
			// Any failure to build or show the document is dropped without a message; the action
			// has no result either way.
			return null;
		} finally {
			// document stays null if creation failed, so only a document that was actually created
			// is released.
			if (document != null) {
				document.release(document);
			}
		}
		return null;
	}

}
