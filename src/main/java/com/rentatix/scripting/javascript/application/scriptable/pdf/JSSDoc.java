/*
 * Exposes a PDF document to Rhino JavaScript as a scriptable object whose script-visible functions
 * and properties are registered in publish. The static methods with the Rhino function signature
 * cast the receiving Scriptable back to JSSDoc and read each argument through getArg, giving it
 * the method's name list and a default. Most of them then wrap the PDDocument in an IDocument made
 * by the PDF document-type factory and hand it, with an Args map, to a processor named by its
 * factory class through FunctorTools or FactoryTools; they release the wrapper afterwards.
 * Instance getters and setters back the script properties and read or write the document metadata,
 * the form handler or the viewer that getViewer finds for the document. Templates are kept as
 * alternating name/dictionary entries in a "Names" array under the "Pages" or "Templates" key of
 * the catalog's names dictionary, which the pd* methods create, look up, remove and spawn pages
 * from.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;
import com.rentatix.application.pdf.form.FormSubmitData;
import com.rentatix.application.pdf.form.FormSubmitter;
import de.obvara.viewer.common.ViewerTools;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.instrument.selection.FocusSupport;
import com.rentatix.scripting.javascript.application.pdf.util.FormMailData;
import com.rentatix.scripting.javascript.application.pdf.util.FormMailer;
import com.rentatix.scripting.javascript.application.pdf.util.SecureAppearanceCreator;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.acroform.IFormHandler;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.tools.kernel.PDFFileTools;
import de.obvara.processor.document.model.EnumPrintArea;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.RelativeLocatorFactory;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.ITransformationSupport;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * document object
 */
public class JSSDoc extends JSSObject {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Argument names that getArg is given together with the name and default of each lookup; every
	 * script function below has its own list.
	 */
	private static String[] closeDocArgs = new String[] { "bNoSave" }; //$NON-NLS-1$
	/**
	 * Stops the viewer that shows this document. With bNoSave true it stops at once; otherwise it
	 * asks stopRequested with an empty set first and stops only if that call agrees. When no
	 * viewer is found, nothing happens.
	 */
	static public void closeDoc(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		Boolean bNoSave = (Boolean) getArg(paoArgs, closeDocArgs, "bNoSave", //$NON-NLS-1$
				Boolean.FALSE);
		IViewer viewer = oDoc.getViewer();
		if (viewer != null) {
			// The || short-circuits, so when bNoSave is true stopRequested is never called and the
			// viewer gets no chance to object.
			if (bNoSave || viewer.stopRequested(new HashSet())) {
				viewer.stop();
			}
		}
	}
	
	static public JSSDoc create(PDDocument poPDFDoc) {
		return new JSSDoc(poPDFDoc);
	}

	private static String[] createTemplateArgs = new String[] { "cName", //$NON-NLS-1$
			"nPage" }; //$NON-NLS-1$
	/**
	 * Stores page nPage (default 0) under cName in the "Pages" name tree through pdCreateTemplate
	 * and returns a JSSTemplate for that name and dictionary. The page is fetched with getPageAt,
	 * so nPage counts from 0, the same numbering setPageNum clamps to.
	 */
	static public JSSTemplate createTemplate(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		String cName = (String) getArg(paoArgs, createTemplateArgs, "cName", //$NON-NLS-1$
				null);
		Number nPage = (Number) getArg(paoArgs, createTemplateArgs, "nPage", //$NON-NLS-1$
				new Integer(0));
		return JSSTemplate.create(cName, oDoc.pdCreateTemplate(cName, oDoc.getDoc().getPageTree().getPageAt(nPage.intValue())));
	}

	private static String[] deletePagesArgs = new String[] { "nStart", "nEnd" }; //$NON-NLS-1$
	/**
	 * Deletes a page range by running the page-deleter processor on a fresh document wrapper.
	 * nStart defaults to 0; with nEnd absent the range is the single page nStart, otherwise
	 * "nStart-nEnd".
	 */
	static public void deletePages(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		Number nStart = (Number) getArg(paoArgs, deletePagesArgs, "nStart", 0);
		Number nEnd = (Number) getArg(paoArgs, deletePagesArgs, "nEnd", null);
		IDocument oTargetDoc = null;
		try {
			oTargetDoc = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, oDoc.getDoc()); //$NON-NLS-1$
			// If the factory yields no wrapper, the call returns quietly, and the finally block
			// has nothing to release.
			if (oTargetDoc == null) {
				return;
			}
			IArgs args = Args.create();
			args.put("document", oTargetDoc);
			// Example: nStart 2 and no nEnd give "2"; nStart 2 and nEnd 4 give "2-4". Values are
			// cut to int first, so 2.7 becomes 2.
			if (nEnd == null) {
				args.put("pageRange", String.valueOf(nStart.intValue()));
			} else {
				args.put("pageRange", nStart.intValue() + "-" + nEnd.intValue());
			}
			FunctorTools.perform("com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory", args); //$NON-NLS-1$
		} catch (IOException excpt) {
			// I/O and processor errors go only to the log at WARN; the script call returns
			// normally and sees no error.
			Log.log(Level.WARN, excpt.getMessage(), excpt);
		} catch (FunctorException excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
		} finally {
			// The wrapper is released on every path once it exists, including after an exception
			// from perform.
			if (oTargetDoc != null) {
				oTargetDoc.release(oTargetDoc);
			}
		}
	}

	protected static final String FDFEXPORTER = "com.rentatix.pdf.exchange.xfdf.FDFExporterFactory"; //$NON-NLS-1$

	private static String[] exportAsFDFArgs = new String[] { "bAllFields", //$NON-NLS-1$
			"bNoPassword", "aFields", "bFlags", "cPath", "bAnnotations" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};
	/**
	 * Exports form data to an FDF file through the exporter factory. Without cPath the user is
	 * asked for a file name, offered as the document name plus ".fdf"; cancelling that dialog ends
	 * the call with nothing written.
	 */
	static public void exportAsFDF(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		// theses will be ingored since exporter should only use acroforms
		Boolean bAllFields = (Boolean) getArg(paoArgs, exportAsFDFArgs,
				"bAllFields", Boolean.FALSE); //$NON-NLS-1$
		Boolean bNoPassword = (Boolean) getArg(paoArgs, exportAsFDFArgs,
				"bNoPassword", Boolean.FALSE); //$NON-NLS-1$
		JSTools.objectToList(getArg(paoArgs, exportAsFDFArgs,
				"aFields", null)); //$NON-NLS-1$
		Boolean bFlags = (Boolean) getArg(paoArgs, exportAsFDFArgs, "bFlags", //$NON-NLS-1$
				Boolean.FALSE);
		String cPath = (String) getArg(paoArgs, exportAsFDFArgs, "cPath", null); //$NON-NLS-1$
		Boolean bAnnotations = (Boolean) getArg(paoArgs, exportAsFDFArgs,
				"bAnnotations", Boolean.FALSE); //$NON-NLS-1$
		// end block

		Args args = Args.create();
		// The plain PDDocument is passed as "document" here, not an IDocument wrapper, so this
		// method has nothing to release.
		args.put("document", oDoc.getDoc());
		if (cPath == null) {
			cPath = UITools.queryFilenameSave(null, new String[] { "*.fdf" }, //$NON-NLS-1$
					null, null, oDoc.getDoc().getName() + ".fdf", true); //$NON-NLS-1$
		}
		if (cPath == null)
			return;
		// cPath goes into a FileLocator as given; it is not resolved against the document folder
		// as doImport does through createFileLocator.
		args.put("exportLocator", new FileLocator(cPath)); //$NON-NLS-1$
		// Form data and annotations are both requested with TRUE, whatever values the script
		// passed.
		args.put("exportFormdata", Boolean.TRUE);
		args.put("exportAnnotations", Boolean.TRUE);
		try {
			FunctorTools.perform(FDFEXPORTER, args);
		} catch (FunctorException ex) {
			// A processor failure is shown to the user through the Reporter as a message, not
			// written to the log.
			Reporter
					.get()
					.reportMessage(
							"Error",
							"Unable to export form data - no fdf exporter registered.",
							0);
		}
	}

	private static String[] exportAsTextArgs = new String[] { "bNoPassword", //$NON-NLS-1$
			"aFields", "cPath" }; //$NON-NLS-1$ //$NON-NLS-2$
	static public void exportAsText(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		Boolean bNoPassword = (Boolean) getArg(paoArgs, exportAsTextArgs,
				"bNoPassword", Boolean.TRUE); //$NON-NLS-1$
		JSTools.objectToList(getArg(paoArgs, exportAsTextArgs,
				"aFields", null)); //$NON-NLS-1$
		String cPath = (String) getArg(paoArgs, exportAsTextArgs, "cPath", //$NON-NLS-1$
				null);
	}

	protected static final String XFDFEXPORTER = "com.rentatix.pdf.exchange.xfdf.XFDFExporterFactory"; //$NON-NLS-1$

	private static String[] exportAsXFDFArgs = new String[] { "bAllFields", //$NON-NLS-1$
			"bNoPassword", "aFields", "cPath", "bAnnotations" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};
	static public void exportAsXFDF(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		// theses will be ingored since exporter should only use acroforms
		Boolean bAllFields = (Boolean) getArg(paoArgs, exportAsXFDFArgs,
				"bAllFields", Boolean.FALSE); //$NON-NLS-1$
		Boolean bNoPassword = (Boolean) getArg(paoArgs, exportAsXFDFArgs,
				"bNoPassword", Boolean.FALSE); //$NON-NLS-1$
		JSTools.objectToList(getArg(paoArgs, exportAsXFDFArgs,
				"aFields", null)); //$NON-NLS-1$
		String cPath = (String) getArg(paoArgs, exportAsXFDFArgs, "cPath", //$NON-NLS-1$
				null);
		Boolean bAnnotations = (Boolean) getArg(paoArgs, exportAsXFDFArgs,
				"bAnnotations", Boolean.FALSE); //$NON-NLS-1$

	}

	protected static final String FDFIMPORTER = "com.rentatix.pdf.exchange.xfdf.FDFImporterFactory"; //$NON-NLS-1$
	private static String[] importAnFDFArgs = new String[] { "cPath" }; //$NON-NLS-1$
	/**
	 * Imports an FDF file into the open document. Without cPath a load dialog filtered on "*.fdf"
	 * is shown and cancelling ends the call; the import itself runs in doImport.
	 */
	static public void importAnFDF(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		String cPath = (String) getArg(paoArgs, importAnFDFArgs, "cPath", null); //$NON-NLS-1$
		if (cPath == null) {
			// show dialog
			cPath = UITools.queryFilenameLoad("", new String[] { "*.fdf" }, //$NON-NLS-1$ //$NON-NLS-2$
					null, null);
			if (cPath == null) {
				return;
			}
		}
		oDoc.doImport(FDFIMPORTER, cPath, Args.create());
	}

	private static String[] insertPagesArgs = new String[] { "nPage", //$NON-NLS-1$
			"cPath", "nStart", "nEnd" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Copies pages from the file at cPath into this document with the page-importer processor.
	 * nPage picks the insertion point and nStart/nEnd the page range of the source.
	 */
	static public void insertPages(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		Number nPage = (Number) getArg(paoArgs, insertPagesArgs, "nPage", null);
		String cPath = (String) getArg(paoArgs, insertPagesArgs, "cPath", null);
		Number nStart = (Number) getArg(paoArgs, insertPagesArgs, "nStart",
				null);
		Number nEnd = (Number) getArg(paoArgs, insertPagesArgs, "nEnd", null);

		IDocument oTargetDoc = null;
		try {
			oTargetDoc = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, oDoc.getDoc()); //$NON-NLS-1$
			if (oTargetDoc == null) {
				return;
			}
			IArgs args = Args.create();
			args.put("document", oTargetDoc);
			// The source path goes through createFileLocator, so a relative cPath is taken
			// relative to the folder of this document.
			args.put("sourceDocument", oDoc.createFileLocator(cPath));
			// Target position: no nPage means after the last page, -1 means before the first, any
			// other value means after page nPage. Example: nPage 2 gives page "2" and "after".
			if (nPage == null) {
				args.put(ArgTools.prefix("document", "page"), "last");
				args.put(ArgTools.prefix("document", "beforeAfter"), "after");
			} else if (nPage.intValue() == -1) {
				args.put(ArgTools.prefix("document", "page"), "first");
				args.put(ArgTools.prefix("document", "beforeAfter"), "before");
			} else {
				args.put(ArgTools.prefix("document", "page"), String
						.valueOf(nPage.intValue()));
				args.put(ArgTools.prefix("document", "beforeAfter"), "after");
			}
			// Source range: neither bound gives "all", only nEnd gives "0-nEnd", only nStart gives
			// the single page nStart, both give "nStart-nEnd". Example: nStart 1 and nEnd 3 give
			// "1-3".
			if (nStart == null) {
				if (nEnd == null) {
					args.put(ArgTools.prefix("sourceDocument", "pageRange"),
							"all");
				} else {
					args.put(ArgTools.prefix("sourceDocument", "pageRange"),
							"0-" + nEnd.intValue());
				}
			} else {
				if (nEnd == null) {
					args.put(ArgTools.prefix("sourceDocument", "pageRange"),
							String.valueOf(nStart.intValue()));
				} else {
					args.put(ArgTools.prefix("sourceDocument", "pageRange"),
							nStart.intValue() + "-" + nEnd.intValue());
				}
			}
			FunctorTools.perform("com.rentatix.pdf.processor.pageimporter.PageImporterFactory", args); //$NON-NLS-1$
		} catch (IOException excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
		} catch (FunctorException excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
		} finally {
			if (oTargetDoc != null) {
				oTargetDoc.release(oTargetDoc);
			}
		}
	}

	private static String[] importAnXFDFArgs = new String[] { "cPath" }; //$NON-NLS-1$
	/**
	 * Same flow as importAnFDF, but the dialog filters on "*.xfdf" and the XFDF importer is used.
	 * XFDFIMPORTER is declared further down; as a static constant it can still be used here.
	 */
	static public void importAnXFDF(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		String cPath = (String) getArg(paoArgs, importAnXFDFArgs, "cPath", null); //$NON-NLS-1$
		if (cPath == null) {
			// show dialog
			cPath = UITools.queryFilenameLoad("", new String[] { "*.xfdf" }, //$NON-NLS-1$ //$NON-NLS-2$
					null, null);
			if (cPath == null) {
				return;
			}
		}
		oDoc.doImport(XFDFIMPORTER, cPath, Args.create());
	}

	protected static final String CSVEXPORTER = "com.rentatix.pdf.exchange.csv.CSVExporterFactory"; //$NON-NLS-1$

	protected static final String CSVIMPORTER = "com.rentatix.pdf.exchange.csv.CSVImporterFactory"; //$NON-NLS-1$

	private static String[] importTextDataArgs = new String[] { "cPath", "nRow" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Imports tab-separated text through the CSV importer. nRow is passed on as "rowIndex"
	 * unchanged, so it is null when the script leaves it out.
	 */
	static public void importTextData(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		String cPath = (String) getArg(paoArgs, importTextDataArgs, "cPath",
				null);
		Number nRow = (Number) getArg(paoArgs, importTextDataArgs, "nRow",
				null);
		if (cPath == null) {
			// show dialog
			cPath = UITools.queryFilenameLoad("", new String[] { "*.txt" }, //$NON-NLS-1$ //$NON-NLS-2$
					null, null);
			if (cPath == null) {
				return;
			}
		}
		Args args = Args.create();
		// The tab delimiter is fixed; the script cannot choose another column separator.
		args.put("columnDelimiter", new Character('\t')); //$NON-NLS-1$
		args.put("rowIndex", nRow); //$NON-NLS-1$
		oDoc.doImport(
				"com.rentatix.pdf.exchange.csv.CSVImporterFactory", cPath, args); //$NON-NLS-1$
	}

	/**
	 * Shared by mailDoc and mailForm; both parse their arguments in mail with this one list.
	 */
	private static String[] mailArgs = new String[] { "bUI", "cTo", "cCc", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"cBcc", "cSubject", "cMsg" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Mails the whole document; it differs from mailForm only in the format "PDF" handed to mail.
	 */
	static public void mailDoc(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		oDoc.mail(paoArgs, "PDF");
	}

	/**
	 * Mails the form data; it passes the format "FDF" to mail.
	 */
	static public void mailForm(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		oDoc.mail(paoArgs, "FDF");
	}

	private static String[] printArgs = new String[] { "bUI", "nStart", //$NON-NLS-1$ //$NON-NLS-2$
			"nEnd", "bSilent", //$NON-NLS-1$ //$NON-NLS-2$
			"bShrinkToFit", "bPrintAsImage", //$NON-NLS-1$ //$NON-NLS-2$
			"bReverse", "bAnnotations",//$NON-NLS-1$ //$NON-NLS-2$
			"printParams" }; //$NON-NLS-1$
	/**
	 * Starts a print job with the document-printer processor. Unlike the other processor calls,
	 * the document wrapper is not released in a finally block; it stays open until the printer
	 * sends its stopped event.
	 */
	static public void print(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		Boolean bUI = (Boolean) getArg(paoArgs, printArgs, "bUI", Boolean.TRUE); //$NON-NLS-1$
		Number nStart = (Number) getArg(paoArgs, printArgs, "nStart", null); //$NON-NLS-1$
		Number nEnd = (Number) getArg(paoArgs, printArgs, "nEnd", null); //$NON-NLS-1$
		Boolean bSilent = (Boolean) getArg(paoArgs, printArgs, "bSilent", //$NON-NLS-1$
				Boolean.FALSE);
		Boolean bShrinkToFit = (Boolean) getArg(paoArgs, printArgs,
				"bShrinkToFit", Boolean.FALSE); //$NON-NLS-1$
		Boolean bPrintAsImage = (Boolean) getArg(paoArgs, printArgs,
				"bPrintAsImage", Boolean.FALSE); //$NON-NLS-1$
		Boolean bReverse = (Boolean) getArg(paoArgs, printArgs, "bReverse", //$NON-NLS-1$
				Boolean.FALSE);
		Boolean bAnnotations = (Boolean) getArg(paoArgs, printArgs,
				"bAnnotations", Boolean.TRUE); //$NON-NLS-1$
		JSSPrintParams printParams = (JSSPrintParams) getArg(paoArgs,
				printArgs, "printParams", null); //$NON-NLS-1$

		// Final so that the anonymous listener below can refer to the target made from it.
		final PDDocument pdfDoc = oDoc.getDoc();

		final IDocument target;
		// If the wrapper cannot be built, the failure is logged and no printer is created.
		try {
			target = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, pdfDoc); //$NON-NLS-1$
		} catch (IOException excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
			return;
		}
		Args args = Args.create();
		args.put("document", target);
		// Without a JSSPrintParams object the single arguments are mapped here; with one, only its
		// customizePrinterOptions fills args, and bUI, nStart, nEnd, bReverse and bShrinkToFit are
		// not put into args.
		if (printParams == null) {
			// bUI is inverted into "silent": bUI true (the default) gives silent FALSE, so a print
			// dialog may be shown.
			args.put("silent", bUI.booleanValue() ? Boolean.FALSE
					: Boolean.TRUE);
			// nStart and nEnd are stored as given, so either can be null when the script omits it.
			args.put("firstPage", nStart);
			args.put("lastPage", nEnd);
			args.put("reverse", bReverse);
			// bShrinkToFit true prints into the printable area and scales only pages that are too
			// big; false uses the whole paper and never scales.
			if (bShrinkToFit) {
				args.put("area", EnumPrintArea.PRINTER);
				args.put("scaleWhen", EnumScaleWhen.TOOBIG);
			}
			else {
				args.put("area", EnumPrintArea.PAPER);
				args.put("scaleWhen", EnumScaleWhen.NEVER);
			}
		} else {
			printParams.customizePrinterOptions(args);
		}
		IProcessor printer = null;
		try {
			// The printer is created from its factory with the assembled args; on failure the
			// message is logged and the call returns without starting anything.
			printer = (IProcessor) FactoryTools.createInstance(
					"com.rentatix.application.document.processor.DocumentPrinterFactory", //$NON-NLS-1$
					args);
		} catch (ObjectCreationException excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
			return;
		}
		// The release is tied to the StoppedEvent, so the wrapper stays valid for as long as the
		// printer runs, even after print itself has returned.
		printer.addNotificationListener(StoppedEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						// the call has finished, we can release the document
						target.release(target);
					}
				});
		if (printer != null) {
			printer.start();
		}
	}

	/**
	 * reset a form
	 */
	private static String[] resetFormArgs = new String[] { "aFields" }; //$NON-NLS-1$
	/**
	 * Resets form fields through a new form handler. A missing aFields resets every field;
	 * otherwise the JavaScript array is turned into a Java list and only those fields are reset. A
	 * non-array aFields fails the NativeArray cast.
	 */
	static public void resetForm(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		NativeArray aFields = (NativeArray) getArg(paoArgs, resetFormArgs,
				"aFields", null); //$NON-NLS-1$
		IFormHandler formHandler = FormHandlerFactory.get().createFormHandler(
				oDoc.getDoc(), null);
		if (aFields == null) {
			formHandler.resetFields();
		} else {
			formHandler.resetFields(JSTools.toJavaList(aFields), false);
		}
	}

	private static String[] saveAsArgs = new String[] { "cPath", "cConvID", //$NON-NLS-1$//$NON-NLS-2$
			"cFs", "bCopy", "bPromptToOverwrite" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Saves the document to cPath with the document-saver processor. The path is converted to the
	 * operating-system form and wrapped in a document locator; any exception, a bad path included,
	 * is logged and the script sees no error.
	 */
	static public void saveAs(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		String cPath = (String) getArg(paoArgs, saveAsArgs, "cPath", null); //$NON-NLS-1$
		String cConvID = (String) getArg(paoArgs, saveAsArgs, "cConvID", ""); //$NON-NLS-1$//$NON-NLS-2$
		String cFS = (String) getArg(paoArgs, saveAsArgs, "cFS", ""); //$NON-NLS-1$//$NON-NLS-2$
		Boolean bCopy = (Boolean) getArg(paoArgs, saveAsArgs, "bCopy", //$NON-NLS-1$
				Boolean.FALSE);
		String cPromptToOverwrite = (String) getArg(paoArgs, saveAsArgs,
				"cPromptToOverwrite", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// The cast is inline because this method keeps no local JSSDoc.
		PDDocument pdfDoc = ((JSSDoc)poThisObj).getDoc();
		IDocument target = null;

		Args args = Args.create();
		try {
			target = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, pdfDoc); //$NON-NLS-1$
			args.put("document", target);
			args.put("locator", DocumentLocatorFactory.get().createLocator(PDFFileTools
					.toOSPath(cPath)));
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", args); //$NON-NLS-1$
		} catch (Exception excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
			return;
		} finally {
			if (target != null) {
				target.release(target);
			}
		}
	}

	private static String[] submitFormArgs = new String[] { "cURL", "bFDF", //$NON-NLS-1$//$NON-NLS-2$
			"bEmpty", "aFields", //$NON-NLS-1$ //$NON-NLS-2$
			"bGet", "bAnnotations", //$NON-NLS-1$ //$NON-NLS-2$
			"bXML", "bIncrChanges", //$NON-NLS-1$ //$NON-NLS-2$
			"bPDF", "bCanonical", //$NON-NLS-1$ //$NON-NLS-2$
			"bExclNonUserAnnots", "bExclFKey", //$NON-NLS-1$//$NON-NLS-2$
			"cPassword", "bEmbedForm",//$NON-NLS-1$ //$NON-NLS-2$
			"oJavaScript", "cSubmitAs", //$NON-NLS-1$ //$NON-NLS-2$
			"bInclNMKey", "aPackets", //$NON-NLS-1$ //$NON-NLS-2$
			"cCharset", "oXML", //$NON-NLS-1$ //$NON-NLS-2$
			"cPermID", "cInstID", //$NON-NLS-1$ //$NON-NLS-2$
			"cUsageRights" }; //$NON-NLS-1$
	/**
	 * Submits the form to cURL through FormSubmitter. Each script option is copied into a
	 * FormSubmitData field, and a fresh document wrapper is made for the submit and released
	 * afterwards.
	 */
	static public void submitForm(Context poContext,
			Scriptable poThisObj, Object[] paoArgs, Function poFunction) {
		JSSDoc oDoc = (JSSDoc) poThisObj;
		FormSubmitData data = new FormSubmitData();
		data.url = (String) getArg(paoArgs, submitFormArgs, "cURL", null); //$NON-NLS-1$
		// The URL is checked before any other argument is read; a failing check throws a script
		// Error with the text "missing required argument".
		if (StringTools.isEmpty(data.url)) {
			Object[] args = new Object[] { "missing required argument" }; //$NON-NLS-1$
			Scriptable thisObject = poContext.newObject(poThisObj,
					"Error", args); //$NON-NLS-1$
			// Throwing a JavaScriptException that carries a new script Error object lets a
			// try/catch in the calling script catch it as an ordinary Error.
			throw new JavaScriptException(thisObject, "submitForm", 1); //$NON-NLS-1$
		}
		data.fdf = (Boolean) getArg(paoArgs, submitFormArgs, "bFDF", Boolean.TRUE); //$NON-NLS-1$
		data.empty = (Boolean) getArg(paoArgs, submitFormArgs, "bEmpty", //$NON-NLS-1$
				Boolean.FALSE);
		data.fields = JSTools.objectToList(getArg(paoArgs, submitFormArgs,
				"aFields", null)); //$NON-NLS-1$
		data.get = (Boolean) getArg(paoArgs, submitFormArgs, "bGet", Boolean.FALSE); //$NON-NLS-1$
		data.annotations = (Boolean) getArg(paoArgs, submitFormArgs,
				"bAnnotations", Boolean.FALSE); //$NON-NLS-1$
		data.xml = (Boolean) getArg(paoArgs, submitFormArgs, "bXML", Boolean.FALSE); //$NON-NLS-1$
		data.incrChanges = (Boolean) getArg(paoArgs, submitFormArgs,
				"bIncrChanges", Boolean.FALSE); //$NON-NLS-1$
		data.pdf = (Boolean) getArg(paoArgs, submitFormArgs, "bPDF", Boolean.FALSE); //$NON-NLS-1$
		data.canonical = (Boolean) getArg(paoArgs, submitFormArgs, "bCanonical", //$NON-NLS-1$
				Boolean.FALSE);
		data.exclNonUserAnnots = (Boolean) getArg(paoArgs, submitFormArgs,
				"bExclNonUserAnnots", Boolean.FALSE); //$NON-NLS-1$
		data.exclFKey = (Boolean) getArg(paoArgs, submitFormArgs, "bExclFKey", //$NON-NLS-1$
				Boolean.FALSE);
		data.password = (String) getArg(paoArgs, submitFormArgs, "cPassword", //$NON-NLS-1$
				null);
		data.embedForm = (Boolean) getArg(paoArgs, submitFormArgs, "bEmbedForm", //$NON-NLS-1$
				Boolean.FALSE);
		data.oJavaScript = getArg(paoArgs, submitFormArgs, "oJavaScript", //$NON-NLS-1$
				null);
		data.submitAs = (String) getArg(paoArgs, submitFormArgs, "cSubmitAs", //$NON-NLS-1$
				null);
		data.inclNMKey = (Boolean) getArg(paoArgs, submitFormArgs, "bInclNMKey", //$NON-NLS-1$
				Boolean.FALSE);
		// aPackets is cast to NativeArray before conversion, so the script must pass an array
		// there.
		data.packets = JSTools.toJavaList((NativeArray) getArg(paoArgs,
				submitFormArgs, "aPackets", null)); //$NON-NLS-1$
		data.charset = (String) getArg(paoArgs, submitFormArgs, "cCharset", //$NON-NLS-1$
				null);
		data.oXML = getArg(paoArgs, submitFormArgs, "oXML", null); //$NON-NLS-1$
		data.permID = (String) getArg(paoArgs, submitFormArgs, "cPermID", //$NON-NLS-1$
				null);
		data.instID = (String) getArg(paoArgs, submitFormArgs, "cInstID", //$NON-NLS-1$
				null);
		data.usageRights = (String) getArg(paoArgs, submitFormArgs,
				"cUsageRights", null); //$NON-NLS-1$
		// "xbSwallowExceptions" and "xbUseWebBrowser" are not in submitFormArgs; both default to
		// true.
		boolean bSwallowExceptions = ((Boolean) getArg(paoArgs, submitFormArgs,
				"xbSwallowExceptions", true)).booleanValue(); //$NON-NLS-1$
		data.useWebBrowser = ((Boolean) getArg(paoArgs, submitFormArgs,
				"xbUseWebBrowser", true)).booleanValue(); //$NON-NLS-1$

		IDocument target = null;
		try {
			target = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, oDoc.getDoc()); //$NON-NLS-1$
			if (target == null) {
				return;
			}
			FormSubmitter submitter = new FormSubmitter(target);
			submitter.submit(data);
		} catch (Exception excpt) {
			// With swallowing on, a failed submit is neither logged nor reported, and the script
			// call returns normally.
			if (!bSwallowExceptions) {
				Object[] args = new Object[] { "error submitting form (" //$NON-NLS-1$
						+ excpt.getMessage() + ")" }; //$NON-NLS-1$
				Scriptable thisObject = poContext.newObject(poThisObj,
						"Error", args); //$NON-NLS-1$
				throw new JavaScriptException(thisObject, "submitForm", 1); //$NON-NLS-1$
			}
		} finally {
			if (target != null) {
				target.release(target);
			}
		}
	}

	protected static final String XFDFIMPORTER = "com.rentatix.pdf.exchange.xfdf.XFDFImporterFactory"; //$NON-NLS-1$

	/**
	 * Created lazily by getAppearanceCreator and then kept for the life of this object.
	 */
	private SecureAppearanceCreator appearanceCreator;

	/**
	 * The wrapped PDF document; set only in the constructor, and both getDoc and getImpl return
	 * it.
	 */
	private PDDocument doc;

	/**
	 * create new document
	 * 
	 * @param poPDFDoc
	 */
	private JSSDoc(PDDocument poPDFDoc) {
		super();
		doc = poPDFDoc;
	}

	/**
	 * Joins the entries of the "Pages" name tree and then those of "Templates" into one array.
	 * This order defines the indexes of getNthTemplate; with two pages and one template, index 2
	 * is the template.
	 */
	protected Object[] basicGetTemplates() {
		List list = new ArrayList();
		List leftList = null;

		leftList = getTemplates(COSName.create("Pages")); //$NON-NLS-1$
		// getTemplates returns null when the "Names" array is missing, not an empty list, so each
		// result is checked before addAll.
		if (leftList != null) {
			list.addAll(leftList);
		}
		leftList = getTemplates(COSName.create("Templates")); //$NON-NLS-1$
		if (leftList != null) {
			list.addAll(leftList);
		}

		Object[] result = list.toArray();
		return result;
	}

	/**
	 * Runs all form calculations at once through a form handler made for this call.
	 */
	public void calculateNow() {
		IFormHandler formHandler = FormHandlerFactory.get().createFormHandler(
				getDoc(), null);
		formHandler.recalculate();
	}

	public void createAppearance(PDAcroFormField field, boolean forceRecreate) {
		getAppearanceCreator().createAppearance(field, forceRecreate);
	}

	/**
	 * Builds a locator for a script path. When the document has a locator with a parent, the path
	 * is resolved relative to that folder; otherwise it is resolved against
	 * FileLocatorFactory.BASEDIR.
	 */
	protected ILocator createFileLocator(String currentPath) {
		ILocator baseLocator = getDoc().cosGetDoc().stGetDoc().getLocator();
		ILocatorFactory locatorFactory = null;
		if (baseLocator != null) {
			ILocator baseParent = baseLocator.getParent();
			if (baseParent != null) {
				locatorFactory = new RelativeLocatorFactory(baseParent);
			}
		}
		if (locatorFactory == null) {
			locatorFactory = FileLocatorFactory.BASEDIR;
		}
		try {
			ILocator resultLocator = PDFFileTools.resolveLocator(
					locatorFactory, currentPath);
			return resultLocator;
		} catch (IOException excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
		}
		return new FileLocator(currentPath);
	}

	/**
	 * Execute any exporter that uses form data
	 * 
	 * @param exporterFactory
	 * @param currentPath
	 * @param args
	 */
	protected void doExport(String exporterFactory, String currentPath,
			Args args) {
		// relative paths are resolved against the document's location
		args.put("exportLocator", createFileLocator(currentPath)); //$NON-NLS-1$
		// The wrapper is created only after exportLocator has been set, and then added as
		// "document", so the exporter receives both entries in one Args map.
		PDDocument pdfDoc = getDoc();
		IDocument target = null;
		try {
			target = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, pdfDoc); //$NON-NLS-1$
			if (target == null) {
				return;
			}
			args.put("document", target);
			FunctorTools.perform(exporterFactory, args);
		} catch (Exception excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
			return;
		} finally {
			if (target != null) {
				target.release(target);
			}
		}
	}

	/**
	 * Execute any importer that needs an existing document
	 * 
	 * @param importerFactory
	 * @param currentPath
	 * @param args
	 */
	protected void doImport(String importerFactory, String currentPath,
			Args args) {
		// relative paths are resolved against the document's location
		args.put("importLocator", createFileLocator(currentPath));
		// Same steps as doExport with "importLocator"; any failure is logged and the script gets
		// no error.
		PDDocument pdfDoc = getDoc();
		IDocument target = null;
		try {
			target = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, pdfDoc); //$NON-NLS-1$
			if (target == null) {
				return;
			}
			args.put("document", target);

			FunctorTools.perform(importerFactory, args);
			target.release(target);
		} catch (Exception excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
			return;
		} finally {
			if (target != null) {
				target.release(target);
			}
		}
	}

	/**
	 * On first use the creator is built with the viewer found at that time; later calls reuse it.
	 */
	public SecureAppearanceCreator getAppearanceCreator() {
		if (appearanceCreator == null) {
			appearanceCreator = new SecureAppearanceCreator(getViewer());
		}
		return appearanceCreator;
	}

	/**
	 * @return author
	 */
	public String getAuthor() {
		return getDoc().getAuthor();
	}

	/**
	 * @return calculate
	 */
	public boolean getCalculate() {
		// Reads the calculate flag from a form handler made for this call; setCalculate writes it
		// the same way.
		IFormHandler formHandler = FormHandlerFactory.get().createFormHandler(
				getDoc(), null);
		return formHandler.isCalculate();
	}

	public String getClassName() {
		return "JSSDoc"; //$NON-NLS-1$
	}

	/**
	 * @return creationDate
	 */
	public String getCreationDate() {
		return getDoc().getCreationDateString();
	}

	/**
	 * @return creator
	 */
	public String getCreator() {
		return getDoc().getCreator();
	}

	/**
	 * delay script execution
	 * 
	 * @return delay
	 */
	public boolean getDelay() {
		// Always false; setDelay stores nothing, so the script property reads false whatever was
		// written.
		return false;
	}

	/**
	 * has document changed since open?
	 * 
	 * @return dirty
	 */
	public boolean getDirty() {
		return getDoc().isDirty();
	}

	/**
	 * @return doc
	 */
	public PDDocument getDoc() {
		return doc;
	}

	/**
	 * @return filename
	 */
	public String getDocumentFileName() {
		// With no locator, the document name is returned in place of a file name.
		ILocator docLocator = getDoc().getLocator();
		if (docLocator == null) {
			return getDoc().getName();
		} else {
			return docLocator.getTypedName();
		}
	}

	/**
	 * @return external
	 */
	public boolean getExternal() {
		return true;
	}

	/**
	 * @param psName
	 * @return field
	 */
	public Object getField(String psName) {
		// The name is trimmed before lookup. Null is returned when there is no AcroForm or no
		// field of that name; otherwise the field is wrapped with createStandardFacade.
		PDAcroForm acroForm = getDoc().getAcroForm();
		if (acroForm == null) {
			return null;
		}
		PDAcroFormField field = acroForm.getField(psName.trim());
		if (field == null) {
			return null;
		}
		return createStandardFacade(field);
	}

	/**
	 * @return filesize in bytes
	 */
	public long getFilesize() {
		try {
			// The size is the length of the random-access data under the storage document; when
			// there is none, or reading fails, 0 is returned.
			IRandomAccess raf = getDoc().cosGetDoc().stGetDoc()
					.getRandomAccess();
			if (raf == null) {
				return 0;
			}
			return raf.getLength();
		} catch (IOException ioe) {
			return 0;
		}
	}

	/**
	 * @return implementation object
	 */
	@Override
	public Object getImpl() {
		return doc;
	}


	/**
	 * @return info dictionary
	 */
	public JSSDictionary getInfo() {
		// Wraps the info dictionary's COS dictionary in a facade and casts it to JSSDictionary.
		return (JSSDictionary) createStandardFacade(getDoc().cosGetDoc().getInfoDict().cosGetDict());
	}

	/**
	 * @return keywords
	 */
	public Object getKeywords() {
		return getDoc().getKeywords();
	}

	/**
	 * @return modDate
	 */
	public String getModDate() {
		return getDoc().getModDateString();
	}

	/**
	 * Indexes the list of leaf fields that getNumFields counts; an index outside 0 to
	 * getNumFields()-1 makes List.get throw.
	 */
	public String getNthFieldName(int index) {
		PDAcroForm acroForm = getDoc().getAcroForm();
		if (acroForm == null) {
			return null;
		}
		return ((PDAcroFormField) acroForm.collectLeafFields().get(index))
				.getQualifiedName();
	}

	public String getNthTemplate(int nIndex) {
		// Uses the same array order as getNumTemplates, "Pages" entries before "Templates"
		// entries.
		JSSTemplate nthTemp = (JSSTemplate) basicGetTemplates()[nIndex];
		return nthTemp.getName();
	}

	/**
	 * @return number of fields
	 */
	public int getNumFields() {
		PDAcroForm acroForm = getDoc().getAcroForm();
		if (acroForm == null) {
			return 0;
		}
		return acroForm.collectLeafFields().size();
	}

	/**
	 * @return number of pages
	 */
	public int getNumPages() {
		return getDoc().getPageTree().getCount();
	}

	/**
	 * @return number of templates
	 */
	public int getNumTemplates() {
		return basicGetTemplates().length;
	}

	/**
	 * @return number of page
	 */
	public int getPageNum() {
		int nPageNum;
		// Casts the viewer to AbstractPDFViewer and its current page to PDFViewerPage to reach the
		// PDPage and its index in the page tree.
		PDPage currentPage = (PDPage) ((PDFViewerPage) ((AbstractPDFViewer)getViewer()).getCurrentPage()).getImpl();
		nPageNum = currentPage.getNodeIndex();
		return nPageNum;
	}

	/**
	 * @return documents path
	 */
	public String getPath() {
		// File locators are converted to the OS-independent path form; other locators return their
		// full name unchanged.
		ILocator docLocator = getDoc().getLocator();
		if (docLocator == null) {
			return null;
		}
		if (docLocator instanceof FileLocator) {
			return PDFFileTools.toOSIndependentPath(docLocator.getFullName());
		}
		return docLocator.getFullName();
	}

	public JSSPrintParams getPrintParams() {
		// Every read of the property yields a new print-parameter object that print accepts as
		// printParams.
		return JSSPrintParams.create();
	}

	/**
	 * @return producer
	 */
	public String getProducer() {
		return getDoc().getProducer();
	}

	/**
	 * @return subject
	 */
	public String getSubject() {
		return getDoc().getSubject();
	}

	/**
	 * returns the named template from pages or templates namedresource of this
	 * document
	 * 
	 * @param name
	 * @return template or page dictionary that can be used to spawn a template
	 */
	public JSSTemplate getTemplate(String name) {
		// The "Pages" tree is searched first, so a name found in both trees resolves to the page
		// entry.
		COSDictionary pageDict = pdLookupPage(name);
		if (pageDict == null) {
			pageDict = pdLookupTemplate(name);
		}
		return pageDict == null ? null : JSSTemplate.create(name, pageDict);
	}

	public NativeArray getTemplates() {
		return JSTools.toNativeArray(basicGetTemplates());
	}

	/**
	 * Reads the alternating key/value "Names" array of one names subtree into JSSTemplate objects.
	 * An empty list is returned when the names dictionary or the subtree is missing, but null when
	 * the subtree has no "Names" array.
	 */
	protected List getTemplates(COSName type) {
		COSArray kids;
		List result = new ArrayList();
		COSDictionary names = getDoc().getCatalog().cosGetNames();
		if (names == null) {
			return result;
		}
		COSDictionary pages = names.get(type).asDictionary();
		if (pages == null) {
			return result;
		}
		kids = pages.get(COSName.create("Names")).asArray(); //$NON-NLS-1$
		if (kids == null) {
			return null;
		}
		for (Iterator iter = kids.iterator(); iter.hasNext();) {
			COSObject key = (COSObject) iter.next();
			// A trailing key with no value after it ends the loop; example: [k1, d1, k2] yields
			// only k1.
			if (!iter.hasNext())
				break;
			COSObject template = (COSObject) iter.next();
			result.add(JSSTemplate.create(key.stringValue(), template
					.asDictionary()));
		}
		return result;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return getDoc().getTitle();
	}

	/**
	 * @return url
	 */
	public String getURL() {
		ILocator docLocator = getDoc().getLocator();
		if (docLocator == null) {
			return null;
		}
		URL url = docLocator.toURL();
		if (url == null) {
			return null;
		}
		return url.toExternalForm();
	}

	/**
	 * Can return null when no viewer shows the document; closeDoc and gotoNamedDest check for
	 * that, while the zoom and page accessors cast the result directly.
	 */
	protected IViewer getViewer() {
		return ViewerTools.getViewer(getDoc());
	}

	/**
	 * @return zoom
	 */
	public double getZoom() {
		// The viewer scale is a factor, so 1.5 is reported as 150.
		return ((ITransformationSupport) getViewer()).getScale() * 100;
	}

	/**
	 * @return zoomType
	 */
	public String getZoomType() {
		return "NoVary"; //$NON-NLS-1$
	}

	/**
	 * jump to the named destination 'destName'
	 * 
	 * @param destName
	 *            the name of the destination to display
	 */
	public void gotoNamedDest(String destName) {
		// The destination is resolved against the document held by the viewer, not against the doc
		// field.
		AbstractPDFViewer viewer = (AbstractPDFViewer)getViewer();
		if (viewer == null) {
			return;
		}
		PDDocument pdfDoc = (PDDocument) ((PDFDocument) viewer.getDocument())
				.getImpl();
		// The name becomes a UTF-8 COSName, from which a named destination is built and resolved
		// to an explicit destination and its page; if any step returns null the viewer stays on
		// its page.
		COSName name = COSName.createUTF8(destName);
		PDDestination dest = (PDDestination) PDDestination.META
				.createFromCos(name);
		if (dest != null) {
			PDExplicitDestination explicitDest = dest
					.getResolvedDestination(pdfDoc);
			if (explicitDest != null) {
				PDPage page = explicitDest.getPage(pdfDoc);
				if (page != null) {
					viewer.setPage(page);
				}
			}
		}
	}

	/**
	 * Builds a FormMailData from the mailArgs arguments and sends it with FormMailer for a
	 * document wrapper made for this call. bUI defaults to true and the address, subject and
	 * message fields to empty strings; errors are logged and the wrapper is released.
	 */
	protected void mail(Object[] paoArgs, String cFormat) {
		IDocument target = null;
		try {
			target = (IDocument) DocumentTools.createFromImpl(
					"com.rentatix.document.pdf.PDFDocumentType", null, this.getDoc()); //$NON-NLS-1$
			if (target == null) {
				return;
			}
			FormMailData data = new FormMailData();
			data.ui = ((Boolean) getArg(paoArgs, mailArgs, "bUI", //$NON-NLS-1$
					Boolean.TRUE)).booleanValue();
			data.recipient = (String) getArg(paoArgs, mailArgs, "cTo", //$NON-NLS-1$
					""); //$NON-NLS-1$
			data.cc = (String) getArg(paoArgs, mailArgs, "cCc", ""); //$NON-NLS-1$ //$NON-NLS-2$
			data.bcc = (String) getArg(paoArgs, mailArgs, "cBcc", ""); //$NON-NLS-1$ //$NON-NLS-2$
			data.subject = (String) getArg(paoArgs, mailArgs, "cSubject", ""); //$NON-NLS-1$ //$NON-NLS-2$
			data.msg = (String) getArg(paoArgs, mailArgs, "cMsg", ""); //$NON-NLS-1$ //$NON-NLS-2$
			data.format = cFormat;
			FormMailer mailer = new FormMailer(target);
			mailer.mailForm(data);
		} catch (Exception excpt) {
			Log.log(Level.WARN, excpt.getMessage(), excpt);
			return;
		} finally {
			if (target != null) {
				target.release(target);
			}
		}
	}

	/**
	 * Appends a name/dictionary pair to the names subtree of the given type, creating the names
	 * dictionary, the subtree and its "Names" array on demand. Names are not checked for
	 * duplicates, so adding a name again appends a second pair; pdLookupTemplate returns the first
	 * match.
	 */
	public void pdAddTemplate(String name, COSDictionary template, COSName type) {
		COSCatalog catalog = getDoc().getCatalog();
		COSDictionary names = catalog.cosGetNames();
		if (names == null) {
			names = COSDictionary.create();
			catalog.cosSetField(COSCatalog.DK_Names, names);
		}
		COSDictionary templates = names.get(type).asDictionary();
		if (templates == null) {
			templates = COSDictionary.create();
			names.put(type, templates);
		}
		COSArray kids = templates.get(COSName.create("Names")).asArray();
		if (kids == null) {
			kids = COSArray.create();
			templates.put(COSName.create("Names"), kids);
		}
		// Key and value are added in that order, keeping the alternation that the lookup, listing
		// and removal loops read in pairs.
		kids.add(COSString.create(name));
		kids.add(template);
	}

	/**
	 * spawn a new template from a page
	 * 
	 * @param name
	 * @param page
	 * @return the new template dictionary that has been added to the
	 *         templatetree. add further annotations or change annotations
	 */
	public COSDictionary pdCreateTemplate(String name, PDPage page) {
		// The dictionary that page.cosGetDict returns is stored as the template, and the same
		// dictionary is returned for further changes.
		COSDictionary result = page.cosGetDict();
		pdAddTemplate(name, result, COSName.create("Pages")); //$NON-NLS-1$
		return result;
	}

	/**
	 * Counts from 0 until no field named "template" plus the count exists. Example: with template0
	 * and template1 present the result is "template2.". Without an AcroForm the result is
	 * "template0.".
	 */
	protected String pdGetNextFieldNamePrefix() {
		String basePrefix = "template"; //$NON-NLS-1$
		int count = 0;
		PDAcroForm acroForm = getDoc().getAcroForm();
		if (acroForm != null) {
			while (acroForm.getField(basePrefix + count) != null) {
				count += 1;
			}
		}
		return basePrefix + count + ".";
	}

	/**
	 * Moves each annotation of a freshly spawned page back onto it; widget annotations are first
	 * imported into the document's AcroForm under their qualified name with namePrefix in front.
	 */
	protected void pdImportFields(PDPage page, String namePrefix, Map map) {
		List annots = page.getAnnotations();
		if (annots == null) {
			return;
		}
		// The list is read before the Annots entry is removed; each annotation that is kept is
		// then added back one at a time.
		page.cosRemoveField(PDPage.DK_Annots);
		for (Iterator iter = annots.iterator(); iter.hasNext();) {
			PDAnnotation annot = (PDAnnotation) iter.next();
			if (annot.isWidgetAnnotation()) {
				PDWidgetAnnotation wa = (PDWidgetAnnotation) annot;
				PDAcroForm acroForm = getDoc().getAcroForm();
				if (acroForm == null) {
					// A document without an AcroForm gets one created the first time a widget
					// needs it.
					acroForm = FormTools.createAcroForm(getDoc());
				}
				String fieldName = wa.getAcroFormField().getQualifiedName();
				if (namePrefix != null) {
					fieldName = namePrefix + fieldName;
				}
				try {
					// map is the same map that copyDeep filled in pdSpawnTemplate, handed on as
					// the importer's memory table.
					wa = FormTools
							.importWidget(wa, acroForm, fieldName, false,
											false,
											map /* table for 'memory' */);
				} catch (AnnotationDesignerException excpt) {
					// A widget that fails to import is not added back, so it disappears from the
					// spawned page while the loop goes on.
					excpt.printStackTrace();
					continue;
				}
				page.addAnnotation(wa);
			} else {
				page.addAnnotation(annot);
			}
		}
	}

	/**
	 * returns a COSDictionary page object
	 * 
	 * @param name
	 * @return a page dictionary or null
	 */
	public COSDictionary pdLookupPage(String name) {
		return pdLookupTemplate(name, COSName.create("Pages")); //$NON-NLS-1$
	}

	/**
	 * returns a COSDictionary template object
	 * 
	 * @param name
	 * @return a templatedictionary or null
	 */
	public COSDictionary pdLookupTemplate(String name) {
		return pdLookupTemplate(name, COSName.create("Templates")); //$NON-NLS-1$
	}

	/**
	 * Returns the dictionary paired with the first key equal to name as a COSString, or null when
	 * any level of the tree or a match is missing.
	 */
	public COSDictionary pdLookupTemplate(String name, COSName type) {
		COSDictionary result = null;
		COSArray kids;
		COSString key = COSString.create(name);
		COSDictionary names = getDoc().getCatalog().cosGetNames();
		if (names == null) {
			return null;
		}
		COSDictionary templates = names.get(type).asDictionary();
		if (templates == null) {
			return null;
		}
		kids = templates.get(COSName.create("Names")).asArray(); //$NON-NLS-1$
		if (kids == null) {
			return null;
		}
		for (Iterator iter = kids.iterator(); iter.hasNext();) {
			COSObject cosKey = (COSObject) iter.next();
			if (!iter.hasNext())
				break;
			COSObject cosTemplate = (COSObject) iter.next();
			if (cosKey.equals(key)) {
				result = cosTemplate.asDictionary();
				break;
			}
		}
		return result;
	}

	public COSDictionary pdRemovePage(String name) {
		return pdRemoveTemplate(name, COSName.create("Pages")); //$NON-NLS-1$
	}

	public COSDictionary pdRemoveTemplate(String name) {
		return pdRemoveTemplate(name, COSName.create("Templates")); //$NON-NLS-1$
	}

	/**
	 * Finds the key/value pair for name and deletes both entries from the "Names" array. If the
	 * name is not found, or any level of the tree is missing, null is returned and nothing
	 * changes.
	 */
	public COSDictionary pdRemoveTemplate(String name, COSName type) {
		COSArray kids;
		COSString key = COSString.create(name);
		COSDictionary names = getDoc().getCatalog().cosGetNames();
		if (names == null) {
			return null;
		}
		COSDictionary templates = names.get(type).asDictionary();
		if (templates == null) {
			return null;
		}
		kids = templates.get(COSName.create("Names")).asArray(); //$NON-NLS-1$
		if (kids == null) {
			return null;
		}
		int idx = -1;
		int refidx = 0;
		// refidx steps by two per pair and marks the array position of the key. Example: in [a,
		// Da, b, Db] the key b sits at 2. When the name occurs more than once, the last match is
		// kept.
		for (Iterator iter = kids.iterator(); iter.hasNext(); refidx += 2) {
			COSObject cosKey = (COSObject) iter.next();
			if (!iter.hasNext()) {
				break;
			}
			COSObject cosTemplate = (COSObject) iter.next();
			if (cosKey.equals(key)) {
				idx = refidx;
			}
		}
		if (idx == -1) {
			return null;
		}
		// After the key at idx is removed, the value slides into position idx, so the second
		// remove at the same index takes the value.
		COSDictionary result = (COSDictionary) kids.remove(idx).asDictionary();
		kids.remove(idx);
		return result;
	}

	/**
	 * spawn a new page from a template
	 * 
	 * @param templ
	 *            the template dictionary that will be cloned to the new page
	 * @param name
	 *            the name of the template that will be set in the page
	 *            dictionary
	 * @param idx
	 *            the pagenumber one-based where the page will be inserted. -1=
	 *            index before first
	 * @param prefixField
	 * @param undo
	 *            remove previous spawned page
	 */
	public void pdSpawnTemplate(COSDictionary templ, String name, int idx,
			boolean prefixField, boolean undo) {
		// Spawns a page by deep-copying the template dictionary, optionally prefixing its field
		// names, and inserting it into the page tree.
		String namePrefix = null;
		if (prefixField) {
			// The prefix is built from the one-based idx before it is decremented. Example: idx 3
			// and name "inv" give "P3.inv.".
			StringBuilder sb = new StringBuilder();
			sb.append('P');
			sb.append(idx);
			sb.append('.');
			sb.append(name);
			sb.append('.');
			namePrefix = sb.toString();
		}
		if (undo) {
			// do nothing yet
		} else {
			HashMap map = new HashMap();
			// The deep copy keeps the new page from sharing objects with the template; map records
			// each original object and its copy for pdImportFields.
			COSDictionary page = (COSDictionary) templ.copyDeep(map);

			// The copy is marked as a page and tagged with the template name it was instantiated
			// from.
			page.put(PDObject.DK_Type, PDPage.CN_Type_Page);
			PDPage newPage = (PDPage) PDPage.META.createFromCos(page);
			newPage.cosSetTemplateInstantiated(COSName.create(name));

			pdImportFields(newPage, namePrefix, map);

			PDPage before = null;
			PDPageTree parent = null;
			// idx is made zero-based here. Example: idx 3 puts the page after getPageAt(2), so it
			// becomes the fourth page; idx 0 or -1 puts it at position 0 of the root tree.
			if (--idx < 0) {
				parent = doc.getPageTree();
			} else {
				before = (PDPage) doc.getPageTree().getPageAt(idx);
				parent = before.getParent();
			}
			if (before != null) {
				parent.addNodeAfter(newPage, before);
			} else {
				parent.addNode(0, newPage);
			}
		}
	}

	/**
	 * Registers the script functions and the properties with Rhino. The numbers are Rhino
	 * attribute bits: 2 is DONTENUM and 1 is READONLY, so properties with 1 cannot be written from
	 * script. Each property name is backed by the matching get/set method, for example "pageNum"
	 * by getPageNum and setPageNum.
	 */
	protected void publish() {
		// Each listed name must have a matching method in JSSDoc; adding a script function means
		// adding both the method and its name here.
		defineFunctionProperties(
				new String[] { "getField", "getNthFieldName", "resetForm", "mailDoc", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"mailForm", "print", "calculateNow", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"submitForm", "saveAs", "closeDoc", "gotoNamedDest", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"getTemplate", "createTemplate", "removeTemplate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"getNthTemplate", "importAnFDF", "exportAsFDF", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"importAnXFDF", "exportAsXFDF", "importTextData", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"exportAsText", "getPrintParams", "insertPages","deletePages"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				JSSDoc.class, 2);
		defineProperty("calculate", getClass(), 2); //$NON-NLS-1$
		defineProperty("author", getClass(), 2); //$NON-NLS-1$
		defineProperty("creationDate", getClass(), 1); //$NON-NLS-1$
		defineProperty("creator", getClass(), 1); //$NON-NLS-1$
		defineProperty("numPages", getClass(), 1); //$NON-NLS-1$
		defineProperty("pageNum", getClass(), 2); //$NON-NLS-1$
		defineProperty("subject", getClass(), 2); //$NON-NLS-1$
		defineProperty("filesize", getClass(), 1); //$NON-NLS-1$
		defineProperty("dirty", getClass(), 2); //$NON-NLS-1$
		defineProperty("keywords", getClass(), 2); //$NON-NLS-1$
		defineProperty("modDate", getClass(), 1); //$NON-NLS-1$
		defineProperty("producer", getClass(), 1); //$NON-NLS-1$
		defineProperty("title", getClass(), 2); //$NON-NLS-1$
		defineProperty("info", getClass(), 1); //$NON-NLS-1$
		defineProperty("zoom", getClass(), 2); //$NON-NLS-1$
		defineProperty("zoomType", getClass(), 2); //$NON-NLS-1$
		defineProperty("numFields", getClass(), 1); //$NON-NLS-1$
		defineProperty("path", getClass(), 1); //$NON-NLS-1$
		defineProperty("external", getClass(), 1); //$NON-NLS-1$
		defineProperty("URL", getClass(), 1); //$NON-NLS-1$
		defineProperty("documentFileName", getClass(), 1);//$NON-NLS-1$
		defineProperty("templates", getClass(), 1); //$NON-NLS-1$
		defineProperty("numTemplates", getClass(), 1); //$NON-NLS-1$
	}

	public void removeTemplate(String name) {
		pdRemoveTemplate(name);
	}

	public void scroll(int dx, int dy) {
	}

	public void setAuthor(String author) {
		getDoc().setAuthor(author);
	}

	public void setCalculate(boolean calculate) {
		IFormHandler formHandler = FormHandlerFactory.get().createFormHandler(
				getDoc(), null);
		formHandler.setCalculate(calculate);
	}

	public void setDelay(boolean delay) {
	}

	/**
	 * The dirty flag is written on the storage document, while getDirty reads it through
	 * PDDocument.isDirty.
	 */
	public void setDirty(boolean dirty) {
		getDoc().cosGetDoc().stGetDoc().setDirty(dirty);
	}

	/**
	 * Focuses a field's annotation later on the UI toolkit's thread. If the viewer can be
	 * activated and is not active, it is activated first. getViewer is looked up again when the
	 * task runs, not when setFocus is called.
	 */
	public void setFocus(final JSSField field) {
		Runnable runnable = new Runnable() {
			public void run() {
				if (getViewer() instanceof IActivateDeactivate) {
					if (!((IActivateDeactivate) getViewer()).isActive()) {
						((IActivateDeactivate) getViewer()).activate();
					}
				}
				FocusSupport.get(getViewer()).setFocus(field.getAnnotation(),
						true);
			}
		};
		Toolkit.get().invokeLater(runnable);
	}

	public void setKeywords(Object keywords) {
		// String.valueOf turns any script value into text, so a null becomes "null".
		getDoc().setKeywords(String.valueOf(keywords));
	}

	/**
	 * Clamps the page number into 0 to count-1 before showing the page. Example: with 5 pages, 9
	 * becomes 4 and -2 becomes 0.
	 */
	public void setPageNum(int pageNum) {
		int pageCount = getDoc().getPageTree().getCount();
		if (pageNum < 0) {
			pageNum = 0;
		} else if (pageNum >= pageCount) {
			pageNum = pageCount - 1;
		}
		PDPage page = getDoc().getPageTree().getPageAt(pageNum);
		((AbstractPDFViewer)getViewer()).setPage(page);
	}

	public void setSubject(String subject) {
		getDoc().setSubject(subject);
	}

	public void setTitle(String title) {
		getDoc().setTitle(title);
	}

	/**
	 * The script passes a percentage and the viewer takes a factor, so 150 becomes 1.5.
	 */
	public void setZoom(double percent) {
		((ITransformationSupport) getViewer()).setScale(percent / 100);
	}

	/**
	 * FitWidth, FitVisibleWidth and ReflowWidth all map to a horizontal fit, FitPage and FitHeight
	 * to their own modes, and Preferred to scale 1.0. "NoVary" and any unknown name leave the zoom
	 * unchanged; getZoomType always reports "NoVary". A null zoomType throws from equals.
	 */
	public void setZoomType(String zoomType) {
		if (zoomType.equals("NoVary")) { //$NON-NLS-1$
		} else if (zoomType.equals("FitPage")) { //$NON-NLS-1$
			((ITransformationSupport) getViewer())
					.setZoom(EnumZoom.FitPage);
		} else if (zoomType.equals("FitWidth")) { //$NON-NLS-1$
			((ITransformationSupport) getViewer())
			.setZoom(EnumZoom.FitPageHorizontal);
		} else if (zoomType.equals("FitHeight")) { //$NON-NLS-1$
			((ITransformationSupport) getViewer())
			.setZoom(EnumZoom.FitPageVertical);
		} else if (zoomType.equals("FitVisibleWidth")) { //$NON-NLS-1$
			((ITransformationSupport) getViewer())
			.setZoom(EnumZoom.FitPageHorizontal);
		} else if (zoomType.equals("Preferred")) { //$NON-NLS-1$
			((ITransformationSupport) getViewer()).setScale(1.0);
		} else if (zoomType.equals("ReflowWidth")) { //$NON-NLS-1$
			((ITransformationSupport) getViewer())
			.setZoom(EnumZoom.FitPageHorizontal);
		}
	}

}
