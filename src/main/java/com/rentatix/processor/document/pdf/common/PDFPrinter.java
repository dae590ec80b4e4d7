/*
 * Prints the pages of a PDF document through one of two back ends chosen in the constructor: an
 * AWT PrinterJob on macOS and an SWT Printer on other systems, both behind IPrintMode. basicRun
 * checks the print permission, then submits a task to the factory's print executor. That task
 * shows the dialog (skipped when silent) and calls basicPrint, and basicRun may wait for it while
 * pumping the caller's SWT display. Each back end walks the selected pages forward or in reverse,
 * places each page with transform, clips it to the crop box and calls renderPage. renderPage runs
 * every page renderer and fires a PrintProgress event, which the progress listener turns into
 * monitor updates. The range, border, scaling and orientation settings are fields of the outer
 * printer that both back ends read.
 */
package com.rentatix.processor.document.pdf.common;

import com.rentatix.claptz.common.license.ClaptzLicenseTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.document.pdf.PACKAGE;
import com.rentatix.pdf.processor.common.PDFRenderer;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.swt.environment.CwtSwtGraphicsContext;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.processor.document.model.EnumPrintArea;
import de.obvara.processor.document.model.IPrinter;
import de.obvara.processor.document.model.PrintProgress;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.ui.Toolkit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterName;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PDFPrinter extends PDFRenderer implements IPrinter {

	/**
	 * Areas are returned in points (1/72 inch) and are read by transform to pick the destination
	 * rectangle; printDialog returns whether printing should go ahead.
	 */
	interface IPrintMode {
		Rectangle2D getPageArea();

		Rectangle2D getPrintableArea();

		void print();

		boolean printDialog();
	}

	/**
	 * The AWT Style Printing implementation
	 * 
	 * 
	 */
	class PrintModeAwt implements IPrintMode, Pageable, Printable {

		/**
		 * Collects the printer name (silent mode) and the page range; the same set is passed to
		 * the dialog and to the job, so choices made in the dialog carry into print.
		 */
		protected PrintRequestAttributeSet attributes;

		protected PrinterJob printerJob;

		/**
		 * Zero-based job index of the page held in currentPage; -1 means no page has been fetched
		 * yet, and initPrinter resets it to that value.
		 */
		private int currentIndex = -1;

		private PDPage currentPage;

		/**
		 * Set at the start of every print callback; getPageArea and getPrintableArea read it, so
		 * they need a callback to have run first.
		 */
		private PageFormat currentPageFormat;

		public PrintModeAwt() {
			super();
			this.attributes = new HashPrintRequestAttributeSet();
			initPrinter();
		}

		/**
		 * Reports the page count of the whole document as the Pageable count.
		 */
		public int getNumberOfPages() {
			return getPDDoc().getPageTree().getCount();
		}

		@Override
		public Rectangle2D getPageArea() {
			return new Rectangle2D.Double(0, 0, this.currentPageFormat.getWidth(),
					this.currentPageFormat.getHeight());
		}

		@Override
		public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
			// Starts from the job's default page, widens the imageable area to the maximum and
			// lets validatePage shrink it, so the result carries the printer's own printable
			// margins.
			PageFormat pageFormat = this.printerJob.defaultPage();
			Paper paper = pageFormat.getPaper();
			paper.setImageableArea(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
			pageFormat.setPaper(paper);
			return this.printerJob.validatePage(pageFormat);
		}

		/**
		 * This object serves as the Printable for every index; the page to draw is chosen inside
		 * print(Graphics, PageFormat, int).
		 */
		public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
			return this;
		}

		@Override
		public Rectangle2D getPrintableArea() {
			return new Rectangle2D.Double(this.currentPageFormat.getImageableX(),
					this.currentPageFormat.getImageableY(),
					this.currentPageFormat.getImageableWidth(),
					this.currentPageFormat.getImageableHeight());
		}

		public PrintService getPrintService() {
			return this.printerJob.getPrintService();
		}

		/**
		 * Init the printer
		 * 
		 */
		public void initPrinter() {
			this.currentIndex = -1;
			// The returned services are discarded.
			PrinterJob.lookupPrintServices();

			this.printerJob = PrinterJob.getPrinterJob();
			// Registering this object as the Pageable makes the job ask it for the page count,
			// formats and printables.
			this.printerJob.setPageable(this);
			this.printerJob.setJobName(getJobName());
			// The printer name goes into the attributes only in silent mode.
			if (isSilent()) {
				if (getPrinterName() != null) {
					this.attributes.add(new PrinterName(getPrinterName(), Locale.getDefault()));
				}
			}
		}

		public void print() {
			if (isSilent()) {
				if (isPageRange()) {
					// PageRanges is 1-based and inclusive, so the zero-based indices get +1;
					// firstPage 2 and lastPage 4 give pages 3 to 5.
					PageRanges pageRanges = new PageRanges(getFirstPage() + 1, getLastPage() + 1);
					this.attributes.add(pageRanges);
				}
			}
			try {
				this.printerJob.print(this.attributes);
			} catch (PrinterException e) {
				// Wrapped unchecked so that basicPrint's RuntimeException handler reports it as a
				// ComponentTargetException.
				throw new RuntimeException(e);
			}
		}

		/**
		 * print a page
		 * 
		 */
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
			this.currentPageFormat = pageFormat;
			// Thread.interrupted also clears the flag; an interrupted print thread ends the job by
			// reporting that no further page exists.
			if (Thread.interrupted()) {
				return Printable.NO_SUCH_PAGE;
			}
			// Moves through the linked page list until currentIndex reaches the requested index:
			// the first step fetches the start page (lastPage when reversing, else firstPage) and
			// later steps follow the previous or next link. A repeated call for the same index
			// skips the loop and reuses currentPage; for calls with 0, 0, 1 the first fetches the
			// start page, the second does nothing and the third follows one link.
			while (pageIndex > this.currentIndex) {
				if (this.currentIndex == -1) {
					PDDocument pdDoc = getPDDoc();
					if (isReverse()) {
						this.currentPage = pdDoc.getPageTree().getPageAt(getLastPage());
					} else {
						this.currentPage = pdDoc.getPageTree().getPageAt(getFirstPage());
					}
				} else {
					if (isReverse()) {
						this.currentPage = this.currentPage.getPreviousPage();
					} else {
						this.currentPage = this.currentPage.getNextPage();
					}
				}
				this.currentIndex++;
			}
			// Following a link past the end of the document yields null, which ends the job.
			if (this.currentPage == null) {
				return Printable.NO_SUCH_PAGE;
			}
			IGraphicsContext gc = new CwtAwtGraphicsContext((Graphics2D) graphics);
			// transform runs before setClip, so the crop box clip is expressed in page
			// coordinates.
			transform(this.currentPage, gc);

			// use the normalized crop rectangle for content clipping
			gc.setClip(this.currentPage.getCropBox().toNormalizedRectangle());
			try {
				renderPage(this.currentPage, this.currentIndex, gc);
			} catch (PageRenderingException e) {
				// A rendering failure ends the job at this page instead of raising an error.
				return Printable.NO_SUCH_PAGE;
			}
			return Printable.PAGE_EXISTS;
		}

		public boolean printDialog() {
			// Pre-fills the dialog with the selected range.
			if (isPageRange()) {
				PageRanges pageRanges = new PageRanges(getFirstPage() + 1, getLastPage() + 1);
				this.attributes.add(pageRanges);
			}
			// An empty set uses the no-argument dialog; otherwise the attribute overload is used,
			// which writes the user's choices back into the set.
			if (this.attributes.isEmpty()) {
				return (printerJob.printDialog());
			}
			return (printerJob.printDialog(this.attributes));
		}
	}

	/**
	 * The SWT Style printing implementation
	 * 
	 * 
	 */
	class PrintModeSwt implements IPrintMode {

		/**
		 * Created at the start of print and disposed at its end; the area methods use it while
		 * printPages runs.
		 */
		Printer printer;

		@Override
		public Rectangle2D getPageArea() {
			// Device pixels are converted to points by 72/dpi; 4961 pixels at 600 dpi give 4961 *
			// 72 / 600 ≈ 595.3 points.
			Rectangle clientArea = this.printer.getBounds();
			Point dpi = this.printer.getDPI();
			return new Rectangle2D.Double(clientArea.x * 72.0 / dpi.x, clientArea.y * 72.0 / dpi.y,
					clientArea.width * 72.0 / dpi.x, clientArea.height * 72.0 / dpi.y);
		}

		@Override
		public Rectangle2D getPrintableArea() {
			Rectangle clientArea = this.printer.getClientArea();
			// computeTrim(0, 0, 0, 0) gives the non-printable margin as negative x and y offsets,
			// so negating them yields the printable origin in points, while the client area gives
			// its size.
			Rectangle trimArea = this.printer.computeTrim(0, 0, 0, 0);
			Point dpi = this.printer.getDPI();
			return new Rectangle2D.Double(-trimArea.x * 72.0 / dpi.x, -trimArea.y * 72.0
					/ dpi.y, clientArea.width * 72.0 / dpi.x,
					clientArea.height * 72.0 / dpi.y);
		}

		/**
		 * Print the document
		 * 
		 */
		@Override
		public void print() {
			// Resolves the printer data and creates the Printer inside a task run through
			// Toolkit.get().invokeNow; futureSimpleGet returns the Printer or surfaces the task's
			// exception. In silent mode with a name the first case-insensitive match from the
			// printer list is used and no match is an error; otherwise the dialog's printerData is
			// used, or the default printer when there is none.
			Callable<Printer> callable = new Callable<Printer>() {

				@Override
				public Printer call() throws Exception {
					if (isSilent() && getPrinterName() != null) {
						PrinterData[] printers = Printer.getPrinterList();
						// The loop condition stops at the first match, because printerData becomes
						// non-null.
						for (int i = 0; (printerData == null) && (i < printers.length); i++) {
							if (getPrinterName().equalsIgnoreCase(printers[i].name)) {
								printerData = printers[i];
							}
						}
						if (printerData == null) {
							throw new RuntimeException("unknown printer"); //$NON-NLS-1$
						}
					} else {
						if (printerData == null) {
							printerData = Printer.getDefaultPrinterData();
						}
					}
					return new Printer(printerData);
				}
			};
			FutureTask<Printer> future = new FutureTask<Printer>(callable);
			Toolkit.get().invokeNow(future);
			this.printer = ExceptionTools.futureSimpleGet(future);
			try {
				// When startJob returns false nothing is printed, but the printer is still
				// disposed below.
				if (this.printer.startJob(getJobName())) {
					try {
						printPages();
					} finally {
						this.printer.endJob();
					}
				}
			} finally {
				this.printer.dispose();
				// Clearing the shared printerData means the next dialog opens without a
				// preselected printer.
				printerData = null;
			}
		}

		/**
		 * Process a printer dialog
		 * 
		 */
		@Override
		public boolean printDialog() {
			// The dialog is built and opened on the shell's display thread through syncExec, while
			// the caller keeps running on the print thread.
			Shell shell = SWTStageTools.getParentShellOrDefault();
			Callable<PrinterData> callable = () -> {
				PrintDialog dialog = new PrintDialog(shell);
				if (printerData != null) {
					dialog.setPrinterData(printerData);
				}
				if (isPageRange()) {
					dialog.setScope(PrinterData.PAGE_RANGE);
				}
				// Dialog page numbers are 1-based, hence the +1 on both ends.
				dialog.setEndPage(getLastPage() + 1);
				dialog.setStartPage(getFirstPage() + 1);
				return dialog.open();
			};
			FutureTask<PrinterData> future = new FutureTask<PrinterData>(callable);
			shell.getDisplay().syncExec(future);
			// open returns null when the dialog is cancelled, giving false; otherwise the chosen
			// printer, scope and range stay in printerData for print and printPages.
			printerData = ExceptionTools.futureSimpleGet(future);
			return printerData != null;
		}

		/**
		 * Print one single page
		 * 
		 * @param page
		 * @throws PageRenderingException
		 */
		protected void printPage(PDPage page, int pageIndex) throws PageRenderingException {
			// The GC and the context wrapping it are disposed in nested finally blocks, the
			// wrapper first.
			GC gc = new GC(this.printer);
			try {
				IGraphicsContext gc1 = new CwtSwtGraphicsContext(gc, this.printer);
				try {
					// The base transform maps points to device pixels: it translates by the
					// negative trim offset so point (0,0) lands on the paper's corner, then scales
					// by dpi/72 (8.33 pixels per point at 600 dpi). transform then adds the page's
					// own placement on top.
					Rectangle trimArea = this.printer.computeTrim(0, 0, 0, 0);
					AffineTransform t = new AffineTransform();
					t.translate(trimArea.x, trimArea.y);
					t.scale(this.printer.getDPI().x / 72.0, this.printer.getDPI().y / 72.0);
					gc1.setTransform(t);
					transform(page, gc1);

					// use the normalized crop rectangle for content clipping
					gc1.setClip(page.getCropBox().toNormalizedRectangle());

					renderPage(page, pageIndex, gc1);
				} finally {
					gc1.dispose();
				}
			} finally {
				gc.dispose();
			}
		}

		/**
		 * Print the selected pages
		 * 
		 */
		protected void printPages() {
			// Computes maxPages, the count to print, and offsetPages, the count to skip from the
			// start: silent mode uses firstPage and lastPage, a dialog page range uses the clamped
			// 1-based dialog numbers, and any other dialog scope prints the whole document.
			PDPageTree pages = getPDDoc().getPageTree();
			int maxPages;
			int offsetPages;
			if (isSilent()) {
				maxPages = getLastPage() - getFirstPage() + 1;
				offsetPages = getFirstPage();
			} else {
				if (printerData.scope == PrinterData.PAGE_RANGE) {
					printerData.endPage = Math.min(printerData.endPage, pages.getCount());
					printerData.startPage = Math.max(printerData.startPage, 0);
					// A dialog range of 2 to 4 gives maxPages 3 and offsetPages 1, so page index 0
					// is skipped.
					maxPages = printerData.endPage - printerData.startPage + 1;
					offsetPages = printerData.startPage - 1;
				} else {
					maxPages = pages.getCount();
					offsetPages = 0;
				}
			}
			PDPage page;
			if (isReverse()) {
				page = pages.getLastPage();
				// When reversing, walking starts at the last page, so the skip becomes the number
				// of pages after the range: 10 pages with maxPages 3 and offset 1 skip 10 - 3 - 1
				// = 6 pages back from index 9, landing on index 3, then print 3, 2 and 1.
				offsetPages = pages.getCount() - maxPages - offsetPages;
			} else {
				page = pages.getFirstPage();
			}
			for (int pageNo = 0; pageNo < offsetPages; pageNo++) {
				if (isReverse()) {
					page = page.getPreviousPage();
				} else {
					page = page.getNextPage();
				}
			}

			// A PageRenderingException leaves the loop and drops the remaining pages; the job is
			// still ended by the finally in print.
			try {
				// pageNo, counting from 0 within this job, is what renderPage reports as progress;
				// when startPage returns false the page is skipped but the walk still advances.
				for (int pageNo = 0; pageNo < maxPages; pageNo++) {
					if (this.printer.startPage()) {
						try {
							printPage(page, pageNo);
						} finally {
							this.printer.endPage();
						}
					}
					if (isReverse()) {
						page = page.getPreviousPage();
					} else {
						page = page.getNextPage();
					}
				}
			} catch (PageRenderingException e) {
				// stop printing pages
			}
		}

	}

	/**
	 * Key added to the rendering options with an empty value.
	 */
	public static final String ARG_PRINTMODE = "printMode"; //$NON-NLS-1$

	/**
	 * Evaluated by getJobName; evaluateFallback resolves s to the short name and c to the serial.
	 */
	public static final String DEFAULT_JOBNAMETEMPLATE = "${s}-${c}"; //$NON-NLS-1$

	public static final boolean DEFAULT_REORIENT = true;

	public static final float DEFAULT_SCALEFACTOR = 1.0f;

	public static final float DEFAULT_BOTTOMBORDER_MM = 10.0f;

	public static final float DEFAULT_LEFTBORDER_MM = 10.0f;

	public static final float DEFAULT_RIGHTBORDER_MM = 10.0f;

	public static final float DEFAULT_TOPBORDER_MM = 10.0f;

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static, so it is shared by every PDFPrinter; in SWT mode it carries the dialog's result from
	 * printDialog to print.
	 */
	protected static PrinterData printerData;

	private EnumPrintArea area = EnumPrintArea.META.getDefault();

	/**
	 * Zero-based page index, clamped into the document by setFirstPage.
	 */
	private int firstPage;

	private String jobNameTemplate = DEFAULT_JOBNAMETEMPLATE;

	/**
	 * Zero-based inclusive page index, clamped by setLastPage.
	 */
	private int lastPage;

	/**
	 * Registered in basicPrint; each PrintProgress event raised by renderPage updates the subtask
	 * text and advances the monitor by one of its getNumberOfPages units.
	 */
	protected final INotificationListener listenPrintProgress = new INotificationListener() {

		@Override
		public void handleEvent(Event evt) {
			PrintProgress event = (PrintProgress) evt;
			IPrinter printer = event.getPrinter();
			String msg = Msg.getString("PDFPrinter.ProgressPrint", printer.getShortName(), //$NON-NLS-1$
					String.valueOf(event.getCurrentPage()), String.valueOf(event.getTotalPages()));
			getProgressMonitor().subTask(msg);
			getProgressMonitor().worked(1);
		}
	};

	private String printerName;

	private IPrintMode printMode;

	private boolean reorient;

	private boolean reverse = false;

	private double bottomBorder;

	private double leftBorder;

	private double rightBorder;

	private double topBorder;

	private float scaleFactor = DEFAULT_SCALEFACTOR;

	private EnumScaleWhen scaleWhen = EnumScaleWhen.META.getDefault();

	private boolean silent = false;

	private boolean synch = true;

	/**
	 * @param factory
	 * @param document
	 */
	protected PDFPrinter(IFactory factory, IDocument document) {
		super(factory, document);
		this.firstPage = 0;
		// The initial range covers the whole document.
		this.lastPage = getPDDoc().getPageTree().getCount() - 1;
		// The print mode is created here, so PrintModeAwt's initPrinter reads the silent flag and
		// printer name as they stand at construction.
		if (SystemTools.isMac()) {
			setPrintModeAwt();
		} else {
			setPrintModeSwt();
		}
		// Each border of 10 mm becomes 10 * 72 / 25.4 ≈ 28.35 points.
		setTopBorderMM(DEFAULT_TOPBORDER_MM);
		setBottomBorderMM(DEFAULT_BOTTOMBORDER_MM);
		setLeftBorderMM(DEFAULT_LEFTBORDER_MM);
		setRightBorderMM(DEFAULT_RIGHTBORDER_MM);
	}

	/**
	 * main part of the printer implementation
	 * 
	 */
	protected void basicPrint() {
		IMessage message = Msg.getMessage("PDFPrinter.ProgressPrint", getShortName(), 0, //$NON-NLS-1$
				getNumberOfPages());
		setProgressMonitor(Reporter.get().reportActivityStart(message, 0));
		getProgressMonitor().begin(message.getString(), getNumberOfPages());
		try {
			// Runs the will-print trigger, registers the active printer and the progress listener,
			// and only then prints; the finally clears the active printer and ends the monitor
			// even when printing fails.
			triggerWillPrint(this);
			getPrinterFactory().setActivePrinter(this);
			addNotificationListener(PrintProgress.ID, this.listenPrintProgress);
			long start = System.currentTimeMillis();
			this.printMode.print();
			triggerDidPrint(this);
			long now = System.currentTimeMillis();
			// Elapsed time is reported in whole seconds by integer division, so 2500 ms shows as
			// 2.
			long time = now - start;
			Reporter.get().reportStatus(
					Msg.getString("PDFPrinter.StatusPrintComplete", getShortName(), String.valueOf(time / 1000)), //$NON-NLS-1$
					0);
			ok();
		} catch (RuntimeException e) {
			String text = Msg.getString("PDFPrinter.ErrorRuntime", getShortName(), //$NON-NLS-1$
					e.getLocalizedMessage());
			// Any RuntimeException from the steps above is rewrapped with a localized message; the
			// print task in basicRun catches it and calls fail.
			throw new ComponentTargetException(text, e);
		} finally {
			getProgressMonitor().end();
			getPrinterFactory().setActivePrinter(null);
		}
	}

	/**
	 * basic template method for printing the document
	 * 
	 */
	@Override
	protected void basicRun() {
		// Refuses to print when the document's permissions forbid it, before any dialog or job
		// starts.
		if (!getPDDoc().getAccessPermissions().mayPrint()) {
			String text = Msg.getString("PDFPrinterFactory.MessagePrintPermissionMissing"); //$NON-NLS-1$
			throw new RuntimeException(text);
		}
		ClaptzLicenseTools.reportIfUnauthorizedAutomation();
		// do printing in pooled thread to leave the main ui thread active and
		// running
		Display waiting = Display.getCurrent();
		// The dialog and the print run on the executor thread, and their outcome is reported
		// through fail or cancel rather than as an exception from the future; done wakes the
		// display captured here so its sleeping loop rechecks isDone.
		FutureTask<Void> futurePrint = new FutureTask<Void>(() -> {
			if (printDialog()) {
				try {
					basicPrint();
				} catch (Exception e) {
					fail(e);
				}
			} else {
				Reporter.get().reportStatus(
						Msg.getString("PDFPrinter.StatusPrintCanceled", getShortName()), 0); //$NON-NLS-1$
				cancel();
			}
			return null;
		}) {
			@Override
			protected void done() {
				// wakes a synchronized caller waiting below in its display's sleep
				if (waiting != null && !waiting.isDisposed()) {
					waiting.wake();
				}
			}
		};
		getPrinterFactory().getPrintExecutor().execute(futurePrint);
		// When not synchronized, basicRun returns as soon as the task is submitted.
		if (isSynch()) {
			// we are to run synchronized with the printer thread
			Display display = Display.getCurrent();
			if (display == null) {
				// maybe some awt dispatch thread?
				ExceptionTools.futureSimpleGet(futurePrint);
			} else {
				// On a display thread, events keep being dispatched while waiting, so work such as
				// the dialog's syncExec can still run on this thread.
				while (!futurePrint.isDone()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			}
		}
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// Page content is rendered before form field content, so fields are drawn over it.
		addPageRenderer(new PageContentRenderer());
		addPageRenderer(new FieldContentRenderer());
		return;
	}

	@Override
	protected Map<String, Object> createRenderingOptions() {
		Map<String, Object> options = super.createRenderingOptions();
		options.put(ARG_PRINTMODE, ""); //$NON-NLS-1$
		return options;
	}

	@Override
	protected Object evaluateFallback(String name, IArgs args) throws EvaluationException {
		// Template variables: s is the short name, l the long name and c the serial.
		if ("s".equals(name)) { //$NON-NLS-1$
			return getShortName();
		}
		if ("l".equals(name)) { //$NON-NLS-1$
			return getLongName();
		}
		if ("c".equals(name)) { //$NON-NLS-1$
			return String.valueOf(getSerial());
		}
		return super.evaluateFallback(name, args);
	}

	public EnumPrintArea getArea() {
		return this.area;
	}

	public PrintService getAwtPrintService() {
		// Returns null in SWT mode.
		if (!(printMode instanceof PrintModeAwt)) {
			return null;
		}
		return ((PrintModeAwt) this.printMode).getPrintService();
	}

	/**
	 * The size in points below page end (1/72 inch)
	 * 
	 * @return
	 */
	public double getBottomBorder() {
		return this.bottomBorder;
	}

	public int getFirstPage() {
		return this.firstPage;
	}

	protected String getJobName() {
		try {
			Object result = getTemplateEvaluator().evaluate(getJobNameTemplate(),
					Args.create());
			// Backslashes become underscores; an evaluation failure or a non-String result (its
			// cast exception is caught too) gives the localized error name.
			return ((String) result).replace('\\', '_');
		} catch (Exception e) {
			return Msg.getString("PDFPrinter.JobNameError"); //$NON-NLS-1$
		}
	}

	public String getJobNameTemplate() {
		return this.jobNameTemplate;
	}

	public int getLastPage() {
		return this.lastPage;
	}

	/**
	 * The size in points from left page end (1/72 inch)
	 * 
	 * @return
	 */
	public double getLeftBorder() {
		return this.leftBorder;
	}

	public int getNumberOfPages() {
		// The range is inclusive: first 2 and last 4 give 3 pages.
		return getLastPage() - getFirstPage() + 1;
	}

	protected PDFPrinterFactory getPrinterFactory() {
		return (PDFPrinterFactory) getFactory();
	}

	public String getPrinterName() {
		return this.printerName;
	}

	/**
	 * The size in points from right page end (1/72 inch)
	 * 
	 * @return
	 */
	public double getRightBorder() {
		return this.rightBorder;
	}

	public float getScaleFactor() {
		return this.scaleFactor;
	}

	public EnumScaleWhen getScaleWhen() {
		return this.scaleWhen;
	}

	/**
	 * The size in points below page top (1/72 inch)
	 * 
	 * @return
	 */
	public double getTopBorder() {
		return this.topBorder;
	}

	protected boolean isPageRange() {
		// True when the range leaves out at least one page at either end of the document.
		return (getFirstPage() > 0)
				|| (getLastPage() < getPDDoc().getPageTree().getCount() - 1);
	}

	public boolean isReorient() {
		return this.reorient;
	}

	public boolean isReverse() {
		return this.reverse;
	}

	public boolean isSilent() {
		return this.silent;
	}

	public boolean isSynch() {
		return this.synch;
	}

	/**
	 * Process a printer dialog
	 * 
	 */
	public boolean printDialog() {
		// Silent mode skips the dialog and always proceeds.
		if (isSilent()) {
			return true;
		}
		return printMode.printDialog();
	}

	/**
	 * Render the page and report the printing progress
	 * 
	 * @param page
	 * @param index
	 * @param gc
	 * @throws PageRenderingException
	 */
	public void renderPage(PDPage page, int index, IGraphicsContext gc)
			throws PageRenderingException {
		// Saves the transform and clip so that every renderer starts from the same state; they are
		// restored after each renderer even if it throws, while the rendering hints are restored
		// once after all renderers.
		AffineTransform gcTransform = gc.getTransform();
		// backup the previous rendering hints as we don't know how wild a page
		// renderer will mess around on the gc
		Map renderingHints = new HashMap<>(gc.getRenderingHints());
		Shape gcClip = gc.getClip();
		try {
			for (Iterator<?> iter = getPageRenderers().iterator(); iter.hasNext();) {
				IPageRenderer pageRenderer = (IPageRenderer) iter.next();
				try {
					pageRenderer.renderPage(page, getRenderingOptions(), gc);
					// an error in one renderer must not halt the page rendering
				} catch (RuntimeException e) {
					// A RuntimeException is reported and the next renderer still runs; a
					// PageRenderingException propagates to the caller.
					Reporter.get().reportError("Internal error", "Error rendering page", //$NON-NLS-1$ //$NON-NLS-2$
							e, 0);
				} finally {
					gc.setTransform(gcTransform);
					gc.setClip(gcClip);
				}
			}
			// The event carries a 1-based page number, so index 0 is reported as page 1.
			triggerEvent(new PrintProgress(this, index + 1, getNumberOfPages()));
		} finally {
			// restore the previous rendering hints
			gc.setRenderingHints(renderingHints);
		}

	}

	public void setArea(EnumPrintArea area) {
		this.area = area;
	}

	public void setBottomBorder(double bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setBottomBorderMM(float bottomBorderMM) {
		double points = bottomBorderMM * 72f / 25.4d;
		setBottomBorder(points);
	}

	public void setFirstPage(int page) {
		// Clamps into 0 to count - 1; in a 10-page document 15 becomes 9 and -3 becomes 0.
		this.firstPage = Math.min(getPDDoc().getPageTree().getCount() - 1,
				Math.max(0, page));
	}

	public void setJobNameTemplate(String jobNameTemplate) {
		this.jobNameTemplate = jobNameTemplate;
	}

	public void setLastPage(int page) {
		int maxPages = getPDDoc().getPageTree().getCount() - 1;
		// A negative page means through the last page: -1 becomes 9 in a 10-page document.
		if (page < 0) {
			this.lastPage = maxPages;
		} else {
			this.lastPage = Math.min(maxPages, page);
		}
	}

	public void setLeftBorder(double leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setLeftBorderMM(float leftBorderMM) {
		double points = leftBorderMM * 72f / 25.4d;
		setLeftBorder(points);
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	protected void setPrintModeAwt() {
		this.printMode = new PrintModeAwt();
	}

	protected void setPrintModeSwt() {
		this.printMode = new PrintModeSwt();
	}

	public void setReorient(boolean reorient) {
		this.reorient = reorient;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setRightBorder(double rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setRightBorderMM(float rightBorderMM) {
		double points = rightBorderMM * 72f / 25.4d;
		setRightBorder(points);
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setScaleWhen(EnumScaleWhen scaleWhen) {
		this.scaleWhen = scaleWhen;
	}

	public void setSilent(boolean silentMode) {
		this.silent = silentMode;
	}

	public void setSynch(boolean synch) {
		this.synch = synch;
	}

	public void setTopBorder(double topBorder) {
		this.topBorder = topBorder;
	}

	public void setTopBorderMM(float topBorderMM) {
		double points = topBorderMM * 72d / 25.4d;
		setTopBorder(points);
	}

	/**
	 * Transform the page context based on page settings
	 * 
	 * @param page
	 * @param gc
	 */
	protected void transform(PDPage page, IGraphicsContext gc) {
		Rectangle2D dest;
		// PAPER uses the whole sheet, PRINTER the printer's printable area, and any other value
		// the sheet inside the borders; an A4 sheet of 595 x 842 with 28.35-point borders gives a
		// rectangle at (28.35, 28.35) of 538.3 x 785.3.
		if (getArea() == EnumPrintArea.PAPER) {
			dest = this.printMode.getPageArea();
		} else if (getArea() == EnumPrintArea.PRINTER) {
			dest = this.printMode.getPrintableArea();
		} else {
			// area inside the configured borders
			dest = new Rectangle2D.Double(getLeftBorder(), getTopBorder(),
					this.printMode.getPageArea().getWidth() - getRightBorder()
							- getLeftBorder(),
					this.printMode.getPageArea().getHeight() - getBottomBorder()
							- getTopBorder());
		}
		AffineTransform t = new AffineTransform();
		t.translate(dest.getMinX(), dest.getMinY());
		gc.transform(t);
		// srcCoords starts as the crop box's lower-left corner and is the point finally translated
		// to the origin.
		Rectangle2D src = page.getCropBox().toNormalizedRectangle();
		double srcCoords[] = { src.getMinX(), src.getMinY() };

		AffineTransform at = null;
		double rotAngle = 0;
		// The page's Rotate value is negated and converted to radians, and src becomes the bounds
		// of the rotated crop box.
		if (page.getRotate() != 0) {
			rotAngle = Math.toRadians(-page.getRotate());
			at = AffineTransform.getRotateInstance(rotAngle);
			src = at.createTransformedShape(src).getBounds2D();
		}
		// Adds a quarter turn when exactly one of src and dest is wider than tall, rebuilding the
		// rotation from the unrotated crop box with the total angle; an 842 x 595 page onto a
		// portrait destination is turned 90 degrees.
		if (isReorient()) {
			boolean changeOr = (src.getWidth() > src.getHeight())
					^ (dest.getWidth() > dest.getHeight());
			if (changeOr) {
				rotAngle += Math.PI / 2;
				at = AffineTransform.getRotateInstance(rotAngle);
				src = at.createTransformedShape(page.getCropBox().toNormalizedRectangle())
						.getBounds2D();
			}
		}
		// The finally block still applies the flip and the translation when the scaling step
		// returns early.
		try {
			if (getScaleWhen().isScaleNever()) {
				return;
			}
			double scale;
			if (getScaleWhen().isUser()) {
				scale = getScaleFactor();
			} else {
				// Fit scaling keeps the aspect ratio by taking the smaller ratio: dest 538.3 x
				// 785.3 and src 612 x 792 give min(0.88, 0.99) = 0.88.
				scale = Math.min(dest.getWidth() / src.getWidth(), dest.getHeight()
						/ src.getHeight());
			}
			// Scale-up mode applies only enlargements and scale-down mode only reductions;
			// otherwise the page keeps scale 1.
			if (getScaleWhen().isScaleUp() && scale <= 1.0) {
				return;
			}
			if (getScaleWhen().isScaleDown() && scale >= 1.0) {
				return;
			}
			gc.transform(AffineTransform.getScaleInstance(scale, scale));
		} finally {
			AffineTransform assureOrigin = new AffineTransform();
			// PDF's y axis points up while the device's points down, so the content is flipped and
			// shifted by the source height to put the page's top at the destination's top.
			assureOrigin.scale(1d, -1d);
			assureOrigin.translate(0, -src.getHeight());
			gc.transform(assureOrigin);
			if (rotAngle != 0) {
				// Maps the rotated bounds' origin back into unrotated page space, giving the point
				// to move to the origin so the rotated content starts at the destination corner;
				// if the inverse fails, srcCoords keeps the crop box corner.
				try {
					at.createInverse().transform(new double[] { src.getX(), src.getY() },
							0, srcCoords, 0, 1);
				} catch (NoninvertibleTransformException e) {
					// ignore silently
				}
				gc.transform(at);
			}
			gc.transform(AffineTransform.getTranslateInstance(-srcCoords[0], -srcCoords[1]));

		}
	}

	/**
	 * Trigger an action event after printing is done.
	 * 
	 * @param printer
	 * 
	 * @return the event object that has been processed
	 */
	protected TriggerEvent triggerDidPrint(IPrinter printer) {
		// The argument is cast to PDFPrinter to reach its PDF document.
		return ActionTools.documentTriggerDidPrint(((PDFPrinter) printer).getPDDoc());
	}

	/**
	 * Trigger an action event before printing is done.
	 * 
	 * @param printer
	 * 
	 * @return the event object that has been processed
	 */
	protected TriggerEvent triggerWillPrint(IPrinter printer) {
		return ActionTools.documentTriggerWillPrint(((PDFPrinter) printer)
				.getPDDoc());
	}

}
