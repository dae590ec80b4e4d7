package com.rentatix.pdf.processor.pagerotator;

import com.rentatix.pdf.processor.common.PageProcessor;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;

import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;

/**
 * Turns the pages of "pageRange" by "rotateAngle" degrees (a multiple of 90); with "rotateMode"
 * "absolute" the pages get that rotation, else ("relative") it is added.
 */
public class PageRotator extends PageProcessor {

	public PageRotator(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		int angle = ArgTools.getInt(getArgs(), "rotateAngle", 90); //$NON-NLS-1$
		// Checked before any page changes; negative multiples such as -90 pass.
		if (angle % 90 != 0) {
			throw new IllegalArgumentException("rotation must be a multiple of 90: " + angle); //$NON-NLS-1$
		}
		boolean absolute = "absolute".equalsIgnoreCase(getArgValue("rotateMode", "relative")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PDPageTree pages = getPDFBox(getDocument()).getPages();
		List<Integer> indices = getPageIndices("pageRange", pages.getCount()); //$NON-NLS-1$
		for (int index : indices) {
			PDPage page = pages.get(index);
			int rotation = absolute ? angle : page.getRotation() + angle;
			// The result is brought into 0 to 359: 270 + 180 gives 90, and -90 gives 270.
			page.setRotation(((rotation % 360) + 360) % 360);
		}
		documentChanged(getDocument());
		setResult(Integer.valueOf(indices.size()));
		ok();
	}
}
