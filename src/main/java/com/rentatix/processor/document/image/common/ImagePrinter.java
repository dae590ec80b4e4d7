/*
 * Prints an inclusive range of images from the document's container through AWT printing, and the
 * printer serves as its own Pageable and Printable. basicStart sets the default range and builds
 * the PrinterJob. basicRun starts a thread that shows the print dialog unless the printer is
 * silent, then queues the job on the factory's print executor. There print() runs the job, and AWT
 * calls print(Graphics, PageFormat, int) for each page index. That method walks the container
 * forward from firstPage or backward from lastPage, scales and draws the image, and fires
 * PrintProgress events that listenPrintProgress turns into progress-monitor updates. A rendering
 * exception is stored during the callback and rethrown as a PrinterException once the job returns.
 */
package com.rentatix.processor.document.image.common;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.EnumPrintArea;
import de.obvara.processor.document.model.IPrinter;
import de.obvara.processor.document.model.PrintProgress;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public class ImagePrinter extends ImageRenderer implements IPrinter, Pageable, Printable {

	/**
	 * Borders go straight into Paper.setImageableArea, so they are in 1/72-inch units.
	 */
	public static double DEFAULT_BOTTOMBORDER = 1;

	public static double DEFAULT_LEFTBORDER = 1;

	public static double DEFAULT_RIGHTBORDER = 1;

	/**
	 * Incremented by every constructor call and never reset; its current value resolves the c
	 * variable in job names.
	 */
	private static int COUNTER = 0;

	public static double DEFAULT_SCALEFACTOR = 1;

	public static double DEFAULT_TOPBORDER = 1;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * s resolves to the short name and c to COUNTER in evaluateFallback.
	 */
	public final static String DEFAULT_JOBNAMETEMPLATE = "${s}-${c}";

	private EnumPrintArea area;

	/**
	 * bottom border
	 */
	private double bottomBorder;

	private int callbacks = -1;

	/**
	 * The index of the currently being printed page
	 */
	private int currentIndex = -1;

	/**
	 * The page actually being printed
	 */
	private IImageEntry currentPage;

	/**
	 * Printer first page
	 */
	private int firstPage;

	private String jobNameTemplate;

	/**
	 * Printer last page
	 */
	private int lastPage;

	/**
	 * left border
	 */
	private double leftBorder;



	/**
	 * An activity listener handling the print progress information.
	 */
	protected final INotificationListener listenPrintProgress = new INotificationListener() {
		// Each event advances the monitor by one unit, matching the getNumberOfPages total passed
		// to begin. The page number shown is the zero-based currentIndex that print() puts into
		// the event.
		@Override
		public void handleEvent(Event event) {
			PrintProgress progressEvent = (PrintProgress) event;
			IPrinter printer = progressEvent.getPrinter();
			String task = Msg.getString("ImagePrinter.ProgressPrint",

					printer.getShortName(),
					String.valueOf(progressEvent.getCurrentPage()),
					String.valueOf(progressEvent.getTotalPages()));
			getProgressMonitor().subTask(task);
			getProgressMonitor().worked(1);
		};
	};

	private Paper paper;

	private PrinterJob printerJob;

	/**
	 * The rendering error that ended the current job early, if any.
	 */
	private Exception renderError;

	/**
	 * If TRUE, the pages are printed in reverse order.
	 */
	private boolean reverse = false;

	/**
	 * right border
	 */
	private double rightBorder;

	/**
	 * Scaling factor
	 */
	private double scaleFactor;

	private EnumScaleWhen scaleWhen;

	private boolean silent = false;

	/**
	 * top border
	 */
	private double topBorder;

	protected ImagePrinter(IFactory factory, IDocument document) {
		super(factory, document);
		// Area and scale mode start from their enum metadata defaults.
		area = (EnumPrintArea) EnumPrintArea.META.getDefault();
		scaleWhen = (EnumScaleWhen) EnumScaleWhen.META.getDefault();
		scaleFactor = DEFAULT_SCALEFACTOR;
		bottomBorder = DEFAULT_BOTTOMBORDER;
		leftBorder = DEFAULT_LEFTBORDER;
		rightBorder = DEFAULT_RIGHTBORDER;
		topBorder = DEFAULT_TOPBORDER;
		// Starts at -1; basicStart replaces it with the last image index unless the printer is
		// silent.
		lastPage = -1;
		jobNameTemplate = DEFAULT_JOBNAMETEMPLATE;
		COUNTER++;
	}

	/**
	 * The fit factor is the smaller of the two imageable-to-image ratios. For an image of 1000x500
	 * on a 500x700 imageable area, min(0.5, 1.4) gives 0.5.
	 */
	protected void adjustScale(IImageEntry page, PageFormat pageFormat, IGraphicsContext gc) {
		if (getScaleWhen().isScaleNever()) {
			return;
		}
		Rectangle2D rect = new Rectangle2D.Float(0, 0, page.getWidth(), page
				.getHeight());
		double scaleFactor = Math.min(
				pageFormat.getImageableWidth() / rect.getWidth(), pageFormat
						.getImageableHeight()
						/ rect.getHeight());
		// Scale-up mode only ever enlarges, so with a factor of 0.5 the image prints at its
		// natural size.
		if (getScaleWhen().isScaleUp() && scaleFactor <= 1.0) {
			return;
		}
		// Scale-down mode only ever shrinks, so a factor of 1.4 leaves the image at its natural
		// size.
		if (getScaleWhen().isScaleDown() && scaleFactor >= 1.0) {
			return;
		}
		// When no early return applied and the mode is user, the configured factor replaces the
		// fitted one.
		if (getScaleWhen().isUser()) {
			scaleFactor = getScaleFactor();
		}
		gc.transform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
	}

	@Override
	protected void basicRun() {
		// basicRun returns at once, and the dialog and queuing happen on this thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				basicRunThreaded();
			}
		};
		t.start();
	}

	protected void basicRunThreaded() {
		if (printDialog()) {
			// The factory's single-thread executor runs the jobs one at a time. The active printer
			// is set for the length of the job so the factory reports printing, and the finally
			// block clears it and ends the monitor even when the job fails.
			getPrinterFactory().getPrintExecutor().execute(new Runnable() {
				public void run() {
					IMessage message = Msg.getMessage("ImagePrinter.ProgressPrint",

					getShortName(), 0, getNumberOfPages());
					setProgressMonitor(Reporter.get()
							.reportActivityStart(message, 0));
					getProgressMonitor().begin(message.getString(),
							getNumberOfPages());
					try {
						getPrinterFactory().setActivePrinter(ImagePrinter.this);
						// Registered before print() so every PrintProgress from the page callbacks
						// reaches the monitor.
						addNotificationListener(PrintProgress.ID,
								listenPrintProgress);
						long start = System.currentTimeMillis();
						print();
						long end = System.currentTimeMillis();
						Reporter.get().reportStatus(
								Msg.getString(
										"ImagePrinter.StatusPrintComplete",

										getShortName(),
										String.valueOf((end - start) / 1000)),
								0);
						ok();
					} catch (Exception e) {
						// This also receives the PrinterException that print() builds from a
						// stored rendering error.
						fail(e);
					} finally {
						getProgressMonitor().end();
						getPrinterFactory().setActivePrinter(null);
					}
				}

			});

		} else {
			Reporter.get().reportStatus(
					Msg.getString(
							"ImagePrinter.StatusPrintCanceled",
							getShortName()), 0);
			cancel();
		}
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// Non-silent runs reset the range to the whole container, and silent runs keep the range
		// set beforehand.
		if (!isSilent()) {
			// setup defaults unless running in silent mode
			int count = getImageContainer().getImageCount();
			setFirstPage(0);
			setLastPage(count - 1);
		}
		// Clearing paper makes getPaper recompute it with the current area and borders. Setting
		// currentIndex to -1 makes the first callback begin at the start of the range.
		paper = null;
		currentIndex = -1;
		callbacks = -1;
		PrinterJob.lookupPrintServices();
		printerJob = PrinterJob.getPrinterJob();
		// The job asks this object for the page count, the formats and the printables.
		printerJob.setPageable(this);
		// The name is evaluated here, so template changes made after start do not reach this job.
		printerJob.setJobName(getJobName());
	}

	@Override
	protected Object evaluateFallback(String name, IArgs args)
			throws EvaluationException {
		if ("s".equals(name)) {
			return getShortName();
		}
		if ("l".equals(name)) {
			return getLongName();
		}
		if ("c".equals(name)) {
			return String.valueOf(COUNTER);
		}
		return super.evaluateFallback(name, args);
	}

	public EnumPrintArea getArea() {
		return area;
	}

	/**
	 * Return the {@link PrintService} used on this job.
	 * 
	 * @return A {@link PrintService}
	 */
	public PrintService getAwtPrintService() {
		// Null until basicStart has created the job.
		if (getPrinterJob() == null) {
			return null;
		}
		return getPrinterJob().getPrintService();
	}

	public double getBottomBorder() {
		return bottomBorder;
	}

	public int getFirstPage() {
		return firstPage;
	}

	protected IImageContainer getImageContainer() {
		return (IImageContainer) getDocument().getImpl();
	}

	/**
	 * @return Returns the jobName.
	 */
	protected String getJobName() {
		try {
			// Backslashes become underscores, and any evaluation failure yields the fixed error
			// message instead.
			return ((String) getTemplateEvaluator().evaluate(
					getJobNameTemplate(), Args.create())).replace('\\', '_');
		} catch (Exception e) {
			return Msg.getString("ImagePrinter.JobNameError");
		}
	}

	public String getJobNameTemplate() {
		return jobNameTemplate;
	}

	public int getLastPage() {
		return lastPage;
	}

	public double getLeftBorder() {
		return leftBorder;
	}

	/**
	 * @see java.awt.print.Pageable#getNumberOfPages()
	 */
	public int getNumberOfPages() {
		// The range is inclusive: first 2 and last 4 give 3 pages.
		return getLastPage() - getFirstPage() + 1;
	}

	/**
	 * @see java.awt.print.Pageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		// Before basicStart a plain PageFormat is returned; after it, every index gets the same
		// paper from getPaper.
		if (printerJob == null) {
			return new PageFormat();
		}
		PageFormat pf = printerJob.defaultPage();
		pf.setPaper(getPaper());
		return pf;
	}

	/**
	 * The result is cached until basicStart clears it, and printerJob must already exist. For a
	 * user area on a 612x792 sheet with borders of 1, the imageable area is (1, 1, 610, 790).
	 */
	protected Paper getPaper() {
		if (paper == null) {
			PageFormat pf = printerJob.defaultPage();
			paper = pf.getPaper();
			if (getArea().isUser()) {
				paper
						.setImageableArea(
								getLeftBorder(),
								getTopBorder(),
								paper.getWidth() - getLeftBorder()
										- getRightBorder(), paper.getHeight()
										- getTopBorder() - getBottomBorder());
			} else {
				paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
				// A printer area hands the full sheet to validatePage, which adjusts it to what
				// the printer supports. Any other non-user area keeps the full sheet.
				if (getArea().isPrinter()) {
					pf.setPaper(paper);
					paper = printerJob.validatePage(pf).getPaper();
				}
			}
		}
		return paper;
	}

	/**
	 * @see java.awt.print.Pageable#getPrintable(int)
	 */
	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		// Every index gets this object, because print(Graphics, PageFormat, int) picks the image
		// from pageIndex itself.
		return this;
	}

	protected ImagePrinterFactory getPrinterFactory() {
		return (ImagePrinterFactory) getFactory();
	}

	public PrinterJob getPrinterJob() {
		return printerJob;
	}

	/**
	 * Return the printer options for this job.
	 * 
	 * @return A {@link PrintRequestAttributeSet}
	 */
	public PrintRequestAttributeSet getPrintOptions() {
		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		if (pras.isEmpty()) {
			return null;
		}
		return pras;
	}

	public double getRightBorder() {
		return rightBorder;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public EnumScaleWhen getScaleWhen() {
		return scaleWhen;
	}

	public double getTopBorder() {
		return topBorder;
	}

	/**
	 * Holds the same s, l and c values that evaluateFallback resolves.
	 */
	protected Map getVariables() {
		Map variables = new HashMap();
		variables.put("s", getShortName());
		variables.put("l", getLongName());
		variables.put("c", String.valueOf(COUNTER));
		return variables;
	}

	public boolean isReverse() {
		return reverse;
	}

	public boolean isSilent() {
		return silent;
	}

	public void print() throws PrinterException {
		PrintRequestAttributeSet pras = null;
		// Cleared first so an error from an earlier job is not rethrown.
		renderError = null;
		if ((pras = getPrintOptions()) == null) {
			printerJob.print();
		} else {
			printerJob.print(pras);
		}
		// The stored exception becomes the PrinterException's cause, so basicRunThreaded's fail(e)
		// sees the original error.
		if (renderError != null) {
			PrinterException pe = new PrinterException(renderError.toString());
			pe.initCause(renderError);
			throw pe;
		}
	}

	/**
	 * @see java.awt.print.Printable#print(java.awt.Graphics,
	 *      java.awt.print.PageFormat, int)
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		callbacks++;
		// Thread.interrupted also clears the flag, and returning NO_SUCH_PAGE ends the job.
		if (Thread.interrupted()) {
			return Printable.NO_SUCH_PAGE;
		}
		// AWT may call this several times for the same index, and the loop only advances when
		// pageIndex passes currentIndex, so repeated calls reuse currentPage. For pageIndex 0 with
		// firstPage 2, the forward order picks 2 + (-1) + 1 = 2; in reverse with lastPage 4, it
		// picks 4 - (-1) - 1 = 4.
		while (pageIndex > currentIndex) {
			if (isReverse()) {
				currentPage = getImageContainer().getImageAt(
						getLastPage() - currentIndex - 1);
			} else {
				currentPage = getImageContainer().getImageAt(
						getFirstPage() + currentIndex + 1);
			}
			currentIndex++;
		}
		if (currentPage == null) {
			return Printable.NO_SUCH_PAGE;
		}
		IGraphicsContext gc = new CwtAwtGraphicsContext((Graphics2D) g);
		AffineTransform at = new AffineTransform();
		// The shift to the imageable origin comes before adjustScale, so the margins themselves
		// are not scaled.
		at.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		at.scale(1.0, 1.0);
		gc.transform(at);
		Rectangle2D rect = new Rectangle2D.Float(0, 0, currentPage.getWidth(),
				currentPage.getHeight());
		adjustScale(currentPage, pageFormat, gc);
		gc.transform(AffineTransform.getTranslateInstance(-rect.getMinX(),
				-rect.getMinY()));
		try {
			renderPage(currentPage, gc);
		} catch (Exception ex) {
			// A rendering failure ends the job instead of propagating out of the AWT callback; it
			// is reported once the job returns.
			renderError = ex;
			// Returning NO_SUCH_PAGE ends the job, and print() then throws the stored error.
			return Printable.NO_SUCH_PAGE;
		}
		// Fired only after a page draws without error.
		triggerEvent(new PrintProgress(this, currentIndex, getNumberOfPages()));
		return Printable.PAGE_EXISTS;
	}

	public boolean printDialog() {
		// Silent mode skips the dialog and prints with the job's current service and settings.
		if (isSilent()) {
			return true;
		} else {

			return printerJob.printDialog();

		}
	}

	public void renderPage(IImageEntry page, IGraphicsContext gc) {
		// The transform and rendering hints are saved and restored in finally, so the graphics
		// context comes back unchanged even when drawing throws.
		AffineTransform oldAt = gc.getTransform();
		HashMap oldRenderingHints = new HashMap(gc.getRenderingHints());

		try {
			gc.drawImage(page, 0, 0);
		} finally {
			gc.setTransform(oldAt);
			gc.setRenderingHints(oldRenderingHints);
		}

	}

	public void setArea(EnumPrintArea area) {
		this.area = area;
	}

	public void setBottomBorder(double bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setFirstPage(int firstPage) {
		// Clamped to [0, count-1]: with 5 images, 7 becomes 4 and -3 becomes 0. With an empty
		// container the result is -1.
		this.firstPage = Math.min(getImageContainer().getImageCount() - 1, Math
				.max(0, firstPage));
	}

	public void setJobNameTemplate(String jobNameTemplate) {
		this.jobNameTemplate = jobNameTemplate;
	}

	public void setLastPage(int lastPage) {
		int count = getImageContainer().getImageCount() - 1;
		// A negative value means the last image: with 5 images, -1 becomes 4 and 9 is capped at 4.
		// Nothing here checks it against firstPage.
		if (lastPage < 0) {
			lastPage = count;
		}
		this.lastPage = Math.min(count, lastPage);
	}

	public void setLeftBorder(double leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public void setRightBorder(double rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setScaleWhen(EnumScaleWhen scaleWhen) {
		this.scaleWhen = scaleWhen;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setTopBorder(double topBorder) {
		this.topBorder = topBorder;
	}

}
