/*
 * Creates one ImagePrinter per document and owns the executor that queues their print jobs one
 * after another. It also tracks the printer currently printing, which ImagePrinter sets for the
 * length of its job. isPrinting combines that printer with the inherited size(). That value
 * decides whether a stop request first asks the user to confirm with a yes/no question, and
 * basicStop shuts the executor down.
 */
package com.rentatix.processor.document.image.common;

import com.rentatix.claptz.application.model.ApplicationTools;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.processor.document.model.IPrinter;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImagePrinterFactory extends CommonDocumentProcessorFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ID = "com.rentatix.document.image.ImagePrinterFactory"; //$NON-NLS-1$

	/**
	 * Read and written only through the synchronized accessors, so the print thread and stop
	 * checks see the same value.
	 */
	private IPrinter activePrinter;

	/**
	 * Created on first use by getPrintExecutor.
	 */
	private ExecutorService printExecutor;

	public ImagePrinterFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) {
		// The args are not used; each document gets its own printer.
		return new ImagePrinter(this, document);
	}

	@Override
	protected void basicStop() {
		if (getPrintExecutor() != null) {
			// shutdown still runs queued jobs but accepts no new ones. Waiting zero seconds lets
			// stop continue without blocking on them.
			getPrintExecutor().shutdown();
			try {
				getPrintExecutor().awaitTermination(0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// ignore
			}
		}
		super.basicStop();
	}

	@Override
	protected boolean basicStopRequested(Set controllers) {
		if (isPrinting()) {
			IMessage title = Msg.getMessage(
					"ImagePrinterFactory.confirm.stop.title"); //$NON-NLS-1$
			IMessage message = Msg.getMessage(
					"ImagePrinterFactory.confirm.stop.message"); //$NON-NLS-1$
			// Yes is preselected, and any other answer vetoes the stop.
			int confirm = RequestConfirmation.requestYesNo(ApplicationTools
					.getApplicationWindow(), title, message,
					RequestConfirmation.OPTION_YES);
			if (confirm != RequestConfirmation.OPTION_YES) {
				return false;
			}
		}
		return super.basicStopRequested(controllers);
	}

	protected synchronized IPrinter getActivePrinter() {
		return activePrinter;
	}

	// a single thread executor serializes all print jobs
	protected ExecutorService getPrintExecutor() {
		if (printExecutor == null) {
			printExecutor = Executors.newSingleThreadExecutor(ThreadTools
					.newThreadFactoryDaemon("print queue"));
		}
		return printExecutor;
	}

	public synchronized boolean isPrinting() {
		// True while a job runs between setActivePrinter calls, or while the inherited size() is
		// non-zero.
		return getActivePrinter() != null || size() > 0;
	}

	protected boolean isUnique() {
		return true;
	}

	protected synchronized void setActivePrinter(IPrinter printer) {
		activePrinter = printer;
	}

}
