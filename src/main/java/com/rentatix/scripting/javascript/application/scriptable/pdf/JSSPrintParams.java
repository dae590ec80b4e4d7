/*
 * Holds the print settings that a script can read and change on a PDF print object, and exposes
 * them to the script engine through publish(). Each published name has a getter and setter here,
 * and the setters store values without any checks. customizePrinterOptions is the only method that
 * turns these settings into print arguments. It uses only the interaction level, the page range,
 * the page order and the printer name, so the other fields are kept only for scripts to read back.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.tools.functor.Args;

/**
 * The custom print parameter settings.
 * 
 * 
 */
public class JSSPrintParams extends JSSObject {

	private boolean binaryOK = true;
	private int bitmapDPI = 300;
	private int colorOverride;
	private String colorProfile = "Printer/PostScript Color Management";
	private boolean downloadFarEastFonts = true;
	private String fileName = "";
	private int firstPage = 0;
	private int flags;
	private int fontPolicy;
	private int gradientDPI = 150;
	/**
	 * Starts at 1, which equals JSSPrintParamsConstantsInteractionLevel.FULL, so a fresh object
	 * leads customizePrinterOptions to put silent as false.
	 */
	private int interactive = 1;
	/**
	 * The default of -1 reaches args unchanged, because nothing in this class translates it into a
	 * real page number.
	 */
	private int lastPage = -1;
	private boolean nUpAutoRotate = false;
	private int nUpNumPagesH = 2;
	private int nUpNumPagesV = 2;
	private boolean nUpPageBorder = false;
	private int nUpPageOrder;
	private int pageHandling;
	private int pageSubset;
	private boolean printAsImage = false;
	private int printContent;
	/**
	 * Empty by default, which customizePrinterOptions treats like null, so no printerName key is
	 * written unless a script sets one.
	 */
	private String printerName = "";
	private int psLevel = 3;
	private int rasterFlags;
	private boolean reversePages = false;
	private boolean tileLabel = false;
	private int tileMark;
	private int tileOverlap = 0;
	private double tileScale = 1;
	private int transparencyLevel = 75;
	private int usePrinterCRD;
	private int useT1Conversion;

	/**
	 * the low level constructor for the embedded JS object
	 */
	protected JSSPrintParams() {
		super();
	}

	public static JSSPrintParams create() {
		return new JSSPrintParams();
	}

	/**
	 * Builds a new constants object on every call rather than keeping one, and scripts reach it
	 * through the "constants" property.
	 */
	public Object getConstants() {
		return JSSPrintParamsConstants.create();
	}

	/**
	 * Each name here matches a getter and setter pair in this class except "constants", which has
	 * only getConstants. It is also the one entry registered with 5 instead of 4, the same value
	 * JSSPrintParamsConstants and the interaction level class use for their getter-only
	 * properties.
	 */
	protected void publish() {
		defineProperty("binaryOK", JSSPrintParams.class,
				4);
		defineProperty("bitmapDPI", JSSPrintParams.class,
				4);
		defineProperty("colorOverride", JSSPrintParams.class,
				4);
		defineProperty("colorProfile", JSSPrintParams.class,
				4);
		defineProperty("constants", JSSPrintParams.class,
				5);
		defineProperty("downloadFarEastFonts", JSSPrintParams.class,
				4);
		defineProperty("fileName", JSSPrintParams.class,
				4);
		defineProperty("firstPage", JSSPrintParams.class,
				4);
		defineProperty("flags", JSSPrintParams.class, 4);
		defineProperty("fontPolicy", JSSPrintParams.class,
				4);
		defineProperty("gradientDPI", JSSPrintParams.class,
				4);
		defineProperty("interactive", JSSPrintParams.class,
				4);
		defineProperty("lastPage", JSSPrintParams.class,
				4);
		defineProperty("nUpAutoRotate", JSSPrintParams.class,
				4);
		defineProperty("nUpNumPagesH", JSSPrintParams.class,
				4);
		defineProperty("nUpNumPagesV", JSSPrintParams.class,
				4);
		defineProperty("nUpPageBorder", JSSPrintParams.class,
				4);
		defineProperty("nUpPageOrder", JSSPrintParams.class,
				4);
		defineProperty("pageHandling", JSSPrintParams.class,
				4);
		defineProperty("pageSubset", JSSPrintParams.class,
				4);
		defineProperty("printAsImage", JSSPrintParams.class,
				4);
		defineProperty("printContent", JSSPrintParams.class,
				4);
		defineProperty("printerName", JSSPrintParams.class,
				4);
		defineProperty("psLevel", JSSPrintParams.class,
				4);
		defineProperty("rasterFlags", JSSPrintParams.class,
				4);
		defineProperty("reversePages", JSSPrintParams.class,
				4);
		defineProperty("tileLabel", JSSPrintParams.class,
				4);
		defineProperty("tileMark", JSSPrintParams.class,
				4);
		defineProperty("tileOverlap", JSSPrintParams.class,
				4);
		defineProperty("tileScale", JSSPrintParams.class,
				4);
		defineProperty("transparencyLevel", JSSPrintParams.class,
				4);
		defineProperty("usePrinterCRD", JSSPrintParams.class,
				4);
		defineProperty("useT1Conversion", JSSPrintParams.class,
				4);
	}

	/**
	 * Avoid JS mapping
	 * 
	 * @return this
	 */
	@Override
	public Object getImpl() {
		return this;
	}

	/**
	 * @return The name of this class
	 */
	public String getClassName() {
		return "JSSPrintParams";
	}

	public boolean getBinaryOK() {
		return binaryOK;
	}

	public void setBinaryOK(boolean b) {
		binaryOK = b;
	}

	public int getBitmapDPI() {
		return bitmapDPI;
	}

	public void setBitmapDPI(int dpi) {
		this.bitmapDPI = dpi;
	}

	public int getColorOverride() {
		return colorOverride;
	}

	public void setColorOverride(int o) {
		colorOverride = o;
	}

	public String getColorProfile() {
		return colorProfile;
	}

	public void setColorProfile(String s) {
		this.colorProfile = s;
	}

	public boolean getDownloadFarEastFonts() {
		return downloadFarEastFonts;
	}

	public void setDownloadFarEastFonts(boolean b) {
		downloadFarEastFonts = b;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String s) {
		this.fileName = s;
	}

	public int getFirstPage() {
		return firstPage;
	}

	/**
	 * Any int is stored, and nothing compares it with lastPage or with the document's page count,
	 * so an inverted range is passed on as given.
	 */
	public void setFirstPage(int page) {
		this.firstPage = page;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getFontPolicy() {
		return fontPolicy;
	}

	public void setFontPolicy(int fontPolicy) {
		this.fontPolicy = fontPolicy;
	}

	public int getGradientDPI() {
		return gradientDPI;
	}

	public void setGradientDPI(int gradientDPI) {
		this.gradientDPI = gradientDPI;
	}

	public int getInteractive() {
		return interactive;
	}

	/**
	 * Values outside the three interaction level constants are stored as well.
	 * customizePrinterOptions treats every value other than AUTOMATIC or SILENT as not silent.
	 */
	public void setInteractive(int i) {
		interactive = i;
	}

	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int page) {
		this.lastPage = page;
	}

	public boolean getNUpAutoRotate() {
		return nUpAutoRotate;
	}

	public void setNUpAutoRotate(boolean b) {
		nUpAutoRotate = b;
	}

	public int getNUpNumPagesH() {
		return nUpNumPagesH;
	}

	public void setNUpNumPagesH(int i) {
		nUpNumPagesH = i;
	}

	public int getNUpNumPagesV() {
		return nUpNumPagesV;
	}

	public void setNUpNumPagesV(int i) {
		nUpNumPagesV = i;
	}

	public boolean getNUpPageBorder() {
		return nUpPageBorder;
	}

	public void setNUpPageBorder(boolean b) {
		nUpPageBorder = b;
	}

	public int getNUpPageOrder() {
		return nUpPageOrder;
	}

	public void setNUpPageOrder(int o) {
		nUpPageOrder = o;
	}

	public int getPageHandling() {
		return pageHandling;
	}

	public void setPageHandling(int ph) {
		pageHandling = ph;
	}

	public int getPageSubset() {
		return pageSubset;
	}

	public void setPageSubset(int ps) {
		pageSubset = ps;
	}

	public boolean getPrintAsImage() {
		return printAsImage;
	}

	public void setPrintAsImage(boolean b) {
		printAsImage = b;
	}

	public int getPrintContent() {
		return printContent;
	}

	public void setPrintContent(int c) {
		printContent = c;
	}

	public String getPrinterName() {
		return printerName;
	}

	/**
	 * A null name is accepted here, and customizePrinterOptions checks for null before using it,
	 * so null and "" behave the same.
	 */
	public void setPrinterName(String name) {
		this.printerName = name;
	}

	public int getPsLevel() {
		return psLevel;
	}

	public void setPsLevel(int level) {
		this.psLevel = level;
	}

	public int getRasterFlags() {
		return rasterFlags;
	}

	public void setRasterFlags(int f) {
		rasterFlags = f;
	}

	public boolean getReversePages() {
		return reversePages;
	}

	public void setReversePages(boolean b) {
		this.reversePages = b;
	}

	public boolean getTileLabel() {
		return tileLabel;
	}

	public void setTileLabel(boolean b) {
		tileLabel = b;
	}

	public int getTileMark() {
		return tileMark;
	}

	public void setTileMark(int tm) {
		tileMark = tm;
	}

	public int getTileOverlap() {
		return tileOverlap;
	}

	public void setTileOverlap(int o) {
		tileOverlap = o;
	}

	public double getTileScale() {
		return tileScale;
	}

	public void setTileScale(double ts) {
		tileScale = ts;
	}

	public int getTransparencyLevel() {
		return transparencyLevel;
	}

	/**
	 * Specify the level of transparency to print.
	 * 
	 * @param l
	 *            Level of transparency
	 */
	public void setTransparencyLevel(int l) {
		transparencyLevel = l;
	}

	public int getUsePrinterCRD() {
		return usePrinterCRD;
	}

	public void setUsePrinterCRD(int c) {
		usePrinterCRD = c;
	}

	public int getUseT1Conversion() {
		return useT1Conversion;
	}

	public void setUseT1Conversion(int c) {
		useT1Conversion = c;
	}

	/**
	 * Copies the script-facing settings into the argument map used for printing, under the keys
	 * silent, firstPage, lastPage, reverse and, when set, printerName. For example, with the
	 * defaults it puts silent false, firstPage 0, lastPage -1 and reverse false, and it adds no
	 * printerName.
	 */
	public void customizePrinterOptions(Args args) {
		// Only AUTOMATIC (0) and SILENT (2) give silent true. FULL (1) and any unlisted value such
		// as 5 fall into the first branch and give silent false.
		if ((getInteractive() != JSSPrintParamsConstantsInteractionLevel.AUTOMATIC)
				&& (getInteractive() != JSSPrintParamsConstantsInteractionLevel.SILENT)) {
			args.put("silent", Boolean.FALSE);
		} else {
			args.put("silent", Boolean.TRUE);
		}
		// Page numbers are boxed and passed as they are, with no clamping or ordering between
		// first and last.
		args.put("firstPage", new Integer(getFirstPage()));
		args.put("lastPage", new Integer(getLastPage()));
		args.put("reverse", new Boolean(getReversePages()));
		// The null test runs first so that length() is never called on null. Because empty and
		// null names are both skipped, this call writes no printerName key unless the name has at
		// least one character.
		if ((getPrinterName() != null) && (getPrinterName().length() > 0)) {
			args.put("printerName", getPrinterName());
		}
	}

}
