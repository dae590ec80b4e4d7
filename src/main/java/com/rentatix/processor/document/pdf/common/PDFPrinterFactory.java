/*
 * Creates and configures PDFPrinter processors from call args merged with stored preferences, and
 * guards shutdown while printing. createInstanceArgs merges the preferences into the args before
 * basicCreateDocumentProcessor reads each setting with a fallback default. The factory lazily
 * creates one single-thread daemon executor, and its monitor guards both that executor and the
 * active printer. basicStopRequested asks the user before stopping while isPrinting holds, and
 * basicStop shuts the executor down.
 */
package com.rentatix.processor.document.pdf.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.document.pdf.PACKAGE;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.processor.document.model.EnumPrintArea;
import de.obvara.processor.document.model.IPrinter;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Factory for creating-/configuring PDF printer processes.
 * <p>
 * When the factory is asked to stop while printing is still active, the user
 * is asked to confirm cancelling the pending print jobs.
 */
public class PDFPrinterFactory extends CommonDocumentProcessorFactory {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_PRINTERCUSTOMIZER = "printercustomizer"; //$NON-NLS-1$
	public static final String XP_PRINTERCUSTOMIZERS = "com.rentatix.application.pdf.printercustomizers"; //$NON-NLS-1$

	public static final String ID = PDFPrinterFactory.class.getName();

	private ExecutorService printExecutor;

	private IPrinter activePrinter;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * With no printMode, or one other than "awt" or "swt", the printer keeps its own mode. Without
	 * args the printer prints synchronously and not silently from firstPage 0 to lastPage -1, with
	 * 10 mm borders on each side, scale factor 1.0 and reorientation on. Area and scaleWhen are
	 * read through their enum META.
	 */
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		PDFPrinter printer = new PDFPrinter(this, document);
		String printMode = ArgTools.getString(args, "printMode", null); //$NON-NLS-1$
		if ("awt".equals(printMode)) { //$NON-NLS-1$
			printer.setPrintModeAwt();
		} else if ("swt".equals(printMode)) { //$NON-NLS-1$
			printer.setPrintModeSwt();
		}
		printer.setSynch(ArgTools.getBool(args, "synch", true)); //$NON-NLS-1$
		printer.setSilent(ArgTools.getBool(args, "silent", false)); //$NON-NLS-1$
		printer.setPrinterName(ArgTools.getString(args, "printerName", null)); //$NON-NLS-1$
		printer.setFirstPage(ArgTools.getInt(args, "firstPage", 0)); //$NON-NLS-1$
		printer.setLastPage(ArgTools.getInt(args, "lastPage", -1)); //$NON-NLS-1$
		printer.setReverse(ArgTools.getBool(args, "reverse", false)); //$NON-NLS-1$
		printer.setArea((EnumPrintArea) ArgTools.getEnumItem(args, EnumPrintArea.META, "area")); //$NON-NLS-1$
		printer.setLeftBorderMM(ArgTools.getFloat(args, "leftBorder", 10.0f)); //$NON-NLS-1$
		printer.setRightBorderMM(ArgTools.getFloat(args, "rightBorder", 10.0f)); //$NON-NLS-1$
		printer.setTopBorderMM(ArgTools.getFloat(args, "topBorder", 10.0f)); //$NON-NLS-1$
		printer.setBottomBorderMM(ArgTools.getFloat(args, "bottomBorder", 10.0f)); //$NON-NLS-1$
		printer.setScaleWhen((EnumScaleWhen) ArgTools.getEnumItem(args, EnumScaleWhen.META, "scaleWhen")); //$NON-NLS-1$
		printer.setScaleFactor(ArgTools.getFloat(args, "scaleFactor", 1.0f)); //$NON-NLS-1$
		printer.setJobNameTemplate(ArgTools.getString(args, "jobNameTemplate", "${s}-${c}")); //$NON-NLS-1$ //$NON-NLS-2$
		printer.setReorient(ArgTools.getBool(args, "reorient", true)); //$NON-NLS-1$
		return (CommonProcessor) printer;
	}

	/**
	 * The printer preferences as stored now (node "args", written by the printer preferences page)
	 * complete the args of each printer before the factory's defaults.
	 */
	@Override
	protected IArgs createInstanceArgs(IArgs callArgs) throws ObjectCreationException {
		// Null call args start from an empty Args; otherwise the merge works on callArgs.copy().
		// The preferences are merged before super runs, so super receives them already in place.
		IArgs args = callArgs == null ? Args.create() : callArgs.copy();
		PreferencesTools.mergeArgs(getPreferences().node("args"), args); //$NON-NLS-1$
		return super.createInstanceArgs(args);
	}

	/**
	 * getPrintExecutor creates the executor if needed, so the check passes and the queue is shut
	 * down before the inherited stop. With a zero timeout awaitTermination returns at once, so
	 * stopping does not wait for queued jobs.
	 */
	protected void basicStop() {
		if (getPrintExecutor() != null) {
			getPrintExecutor().shutdown();
			try {
				getPrintExecutor().awaitTermination(0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// TODO check how to handle
			}
		}
		super.basicStop();
	}

	/**
	 * While printing, a yes/no prompt with yes preselected decides, and any answer but yes keeps
	 * the factory running by returning false. Otherwise the inherited check decides.
	 */
	protected boolean basicStopRequested(Set keepAliveObjects) {
		if (isPrinting()) {
			IMessage title = Msg.getMessage("PDFPrinterFactory.TitleCancel"); //$NON-NLS-1$
			IMessage message = Msg.getMessage("PDFPrinterFactory.QueryCancelPrintJobs"); //$NON-NLS-1$
			int result = RequestConfirmation.requestYesNo(ApplicationTools.getApplicationWindow(), title, message, RequestConfirmation.OPTION_YES);
			if (result != RequestConfirmation.OPTION_YES) {
				return false;
			}
		}
		return super.basicStopRequested(keepAliveObjects);
	}

	protected synchronized IPrinter getActivePrinter() {
		return activePrinter;
	}

	/**
	 * The executor is created on the first call and then reused. Its single daemon thread, named
	 * "print queue", runs jobs one after another in submission order and does not keep the JVM
	 * alive.
	 */
	protected synchronized ExecutorService getPrintExecutor() {
		if (printExecutor == null) {
			printExecutor = Executors.newSingleThreadExecutor(ThreadTools.newThreadFactoryDaemon("print queue")); //$NON-NLS-1$
		}
		return printExecutor;
	}

	/**
	 * True while a printer is set as active or the inherited size() is greater than zero.
	 */
	public synchronized boolean isPrinting() {
		return getActivePrinter() != null || size() > 0;
	}

	/**
	 * Synchronized like the getter, so isPrinting reads a consistent value across threads.
	 */
	protected synchronized void setActivePrinter(IPrinter activePrinter) {
		this.activePrinter = activePrinter;
	}
}
