/*
 * Lays out an HTML file as text on the pages of a PDF document. basicRun opens the import locator
 * and builds an HTML parser whose pad fills the page at pageIndex. The parser calls back into this
 * class: handleOverflow writes the full pad onto the current page, adds a new page of the same
 * size after it and gives the parser a fresh pad that uses the overflow borders, and handleEnd
 * writes the last pad. The page being filled travels between these calls as the parser attribute
 * ATTR_PAGE. The borders, overflow borders, font and page index must be set before the run;
 * HTMLImporterFactory does this.
 */
package com.rentatix.pdf.exchange.html;

import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.instrument.exchange.framework.StreamImporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.layout.html.parser.PDLTextHtmlParser;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.IPDLCreationHandler;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.stream.StreamTools;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see StreamImporter
 * 
 * 
 */
public class HTMLImporter extends StreamImporter implements IPDLCreationHandler {
	public final static String ARG_BASELOCATOR = "baseLocator";

	public final static String ARG_BORDER_BOTTOM = "borderBottom";

	public final static String ARG_BORDER_LEFT = "borderLeft";

	public final static String ARG_BORDER_RIGHT = "borderRight";

	public final static String ARG_BORDER_TOP = "borderTop";

	public final static String ARG_EMBEDFONTS = "embedFonts";

	public final static String ARG_FONTNAME = "fontName";

	public final static String ARG_OVERFLOW = "overflow";

	public final static String ARG_PAGE_INDEX = "pageIndex";

	public final static String ARG_PAGESIZE = "pageSize";

	/**
	 * The parser attribute key under which the page currently being filled is stored.
	 * customizeParser writes it, and handleEnd and handleOverflow read it.
	 */
	protected static final String ATTR_PAGE = "page";

	public static final float DEFAULT_BORDER_BOTTOM = 20;

	public static final float DEFAULT_BORDER_LEFT = 20;

	public static final float DEFAULT_BORDER_RIGHT = 20;

	public static final float DEFAULT_BORDER_TOP = 20;

	public static final boolean DEFAULT_EMBEDFONTS = true;

	public final static String DEFAULT_FONTNAME = "Helvetica";

	public final static int DEFAULT_PAGE_INDEX = 0;

	public final static String DEFAULT_PAGESIZE = "A4";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ILocator baseLocator;

	private BorderDefinition borderDefinition;

	private boolean embedFonts;

	private IFontFactory fontFactory;

	private String fontName = DEFAULT_FONTNAME;

	private OverflowDefinition overflowDefinition;

	private int pageIndex = DEFAULT_PAGE_INDEX;

	public HTMLImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Runs the importer.
	 */
	protected void basicRun() {
		ILocator locator = getImportLocator();
		// This check runs before the progress monitor starts, so a missing file throws a plain
		// RuntimeException without any monitor to end.
		if (!locator.exists()) {
			String msg = Msg.getString("HTMLImporter.error.FileNotExist", locator.getFullName());
			throw new RuntimeException(msg);
		}

		Reader reader = null;
		IProgressMonitor monitor = Reporter.get().reportActivityStart(
				Msg.getMessage("HTMLImporter.ActivityImporting"), 0);
		try {
			// Layout starts on the existing page at getPageIndex(), which is the first page by
			// default, and the parser gets an empty parameter map.
			PDLAbstractDocumentParser parser = createParser(getPDDoc().getPageTree().getPageAt(getPageIndex()),
					new HashMap());
			reader = locator.getReader();
			parser.parse(reader);

			Reporter.get().reportStatus(Msg.getString("HTMLImporter.StatusReady", locator.getLocalName()), 0);

			// The document gets a watermark whenever the license environment does not grant basic
			// authorization.
			if (!LicenseEnvironment.get().isAuthorizedBasic()) {
				WaterMarkCreator.get().doMark(getDocument());
			}

			ok();
		} catch (Exception e) {
			String msg = Msg.getString("HTMLImporter.error.Import");
			throw new ComponentTargetException(msg, e);
		} finally {
			// Closing the reader and ending the monitor run on success and on failure alike.
			StreamTools.close(reader);
			monitor.end();
		}
	}

	protected void createContentStream(PDPage page, IPDLTextPad pad) {
		// The pad's output is collected in a detached creator and only attached to the page at the
		// end.
		CSCreator creator = CSCreator.createNewDetached(page);
		// saveState and restoreState bracket the text block, and textBegin and textEnd enclose
		// whatever the pad writes.
		creator.saveState();
		creator.textBegin();
		pad.writeOn(creator);
		creator.textEnd();
		creator.restoreState();
		creator.close();
		page.cosAddContents(creator.getContent().createStream());
	}

	protected IDocument createDefaultDocument() throws IOException {
		// Creates a new PDF document whose page size comes from the pageSize argument, which
		// defaults to "A4".
		return DocumentTools.createNew("com.rentatix.document.pdf.PDFDocumentType", Args.createNamed(ARG_PAGESIZE, ArgTools
				.getString(getArgs(), ARG_PAGESIZE, DEFAULT_PAGESIZE)));
	}

	/**
	 * Creates the PDLLayouter.
	 * 
	 * @param page
	 * @param isOverflow
	 * @return <code>PDLLayouter</code>
	 */
	protected PDLLayouter createLayouter(PDPage page, boolean isOverflow) {
		BorderDefinition border = null;
		// Overflow pages use the border from the overflow definition, and the first page uses the
		// main border. Whichever one is chosen must be set, or the calls below fail with a
		// NullPointerException.
		if (isOverflow) {
			border = getOverflowDefinition().getBorderDefinition();
		} else {
			border = getBorderDefinition();
		}

		// The media box is copied before it is moved and resized, so the page's own box is left as
		// it was. For example, a 595 by 842 box with all borders at 20 becomes a 555 by 802 layout
		// area whose corner is at (20, 20).
		CDSRectangle mediaBox = page.getMediaBox().copy().normalize();
		mediaBox.moveTo(border.getLeft(), border.getBottom());
		mediaBox.resize(-border.getLeft() - border.getRight(), -border.getBottom() - border.getTop());

		Rectangle2D layoutRect = mediaBox.toRectangle();
		PDLLayouter layouter = new PDLLayouter(layoutRect);

		return layouter;
	}

	protected PDLTextPad createPad(PDPage page, boolean isOverflow) throws FontFactoryException {
		PDLTextFormat format = createTextFormat(page);
		PDLParagraphFormat paragraphFormat = createParagraphFormat(page);
		PDLLayouter layouter = createLayouter(page, isOverflow);

		PDLTextPad pad = new PDLTextPad(format, paragraphFormat, layouter);
		return pad;
	}

	protected PDLParagraphFormat createParagraphFormat(PDPage page) {
		PDLParagraphFormat paragraphFormat = new PDLParagraphFormat();
		return paragraphFormat;
	}

	protected PDLAbstractDocumentParser createParser(PDPage page, Map parameters) throws FontFactoryException {
		// The parser takes its fonts from the font factory, which is created lazily and depends on
		// embedFonts.
		PDLTextHtmlParser parser = new PDLTextHtmlParser(getFontFactory());
		parser.setParameters(parameters);
		// Without an explicit base locator, the parent of the import locator is used.
		if (getBaseLocator() == null) {
			parser.setBaseLocator(getImportLocator().getParent());
		} else {
			parser.setBaseLocator(getBaseLocator());
		}
		parser.setMode(1);
		// Passing false selects the main border for the first page; handleOverflow later calls
		// customizeParser with true.
		customizeParser(parser, page, false);
		return parser;
	}

	/**
	 * Creates the PDLTextFormat.
	 * 
	 * @param page
	 * @return <code>PDLTextFormat</code>
	 */
	protected PDLTextFormat createTextFormat(PDPage page) throws FontFactoryException {
		FontQuery query = new FontQuery();
		// The configured font name overrides the family in the font query. The base text size is
		// fixed at 12.
		query.setOverrideFontFamilyName(getFontName());
		PDFont font = getFontFactory().getFont(query);

		PDLTextFormat textFormat = new PDLTextFormat();
		textFormat.setFont(font);
		textFormat.setFontSize(12);

		return textFormat;
	}

	protected void customizeParser(PDLAbstractDocumentParser parser, PDPage page, boolean overflow)
			throws FontFactoryException {
		parser.setCreationHandler(this);
		parser.setAttribute(ATTR_PAGE, page);
		parser.setPad(createPad(page, overflow));
	}

	public ILocator getBaseLocator() {
		return baseLocator;
	}

	public BorderDefinition getBorderDefinition() {
		return borderDefinition;
	}

	public IFontFactory getFontFactory() {
		// The factory is built once and cached. After the first call, changing embedFonts has no
		// effect unless setFontFactory replaces or clears the cached factory.
		if (fontFactory == null) {
			if (isEmbedFonts()) {
				// When fonts are embedded, the factory is looked up for this importer's PDF
				// document, so the document must already exist.
				fontFactory = FontOutlet.get().lookupFontFactory(getPDDoc());
			} else {
				StandardFontFactory factory = new StandardFontFactory();
				// This branch runs only when isEmbedFonts() is false, so the standard factory is
				// told not to embed new fonts.
				factory.setEmbedNew(isEmbedFonts());
				fontFactory = factory;
			}
		}
		return fontFactory;
	}

	public String getFontName() {
		return fontName;
	}

	public OverflowDefinition getOverflowDefinition() {
		return overflowDefinition;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	/**
	 * Casts to PDDocument.
	 * 
	 * @return <code>PDDocument</code>
	 */
	public PDDocument getPDDoc() {
		IDocument document = getDocument();
		// Returns null while there is no document; otherwise it casts the document's
		// implementation to PDDocument.
		return document == null ? null : (PDDocument)document.getImpl();
	}

	public void handleEnd(PDLAbstractDocumentParser parser) throws PDLParseException {
		// Writes the last, partly filled pad onto the page that the parser currently points to.
		PDPage page = (PDPage)parser.getAttribute(ATTR_PAGE);
		createContentStream(page, parser.getPad());
	}

	public boolean handleOverflow(PDLAbstractDocumentParser parser, List overflow) throws PDLParseException {
		// Before a new page is made, the current pad is written onto the current page.
		PDPage page = (PDPage)parser.getAttribute(ATTR_PAGE);
		createContentStream(page, parser.getPad());
		PDDocument doc = page.getDoc();
		PDPage newPage = (PDPage)PDPage.META.createNew();
		// The new page gets a media box with its origin at (0, 0) and the same width and height as
		// the page that overflowed.
		newPage.setMediaBox(new CDSRectangle(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight()));
		// The new page is inserted directly after the current one, so each overflow continues the
		// chain of pages in order.
		doc.addPageNodeAfter(newPage, page);
		try {
			// The parser is switched to the new page with a pad that uses the overflow borders. A
			// font lookup failure here is wrapped into a PDLParseException.
			customizeParser(parser, newPage, true);
		} catch (FontFactoryException e) {
			throw new PDLParseException(e);
		}
		return true;
	}

	/**
	 * @return Returns the embedFonts.
	 */
	public boolean isEmbedFonts() {
		return embedFonts;
	}

	public void setBaseLocator(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}

	public void setBorderDefinition(BorderDefinition borderDefinition) {
		this.borderDefinition = borderDefinition;
	}

	/**
	 * @param embedFonts
	 *            The embedFonts to set.
	 */
	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public void setFontFactory(IFontFactory fontFactory) {
		this.fontFactory = fontFactory;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setOverflowDefinition(OverflowDefinition overflowDefinition) {
		this.overflowDefinition = overflowDefinition;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
