/*
 * Typed repaint task for PDF pages; it only passes the repainter, event, delay and poll time on to
 * RepaintTask.
 */
package com.rentatix.application.pdf.common;

import de.obvara.pdf.pd.PDPage;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;

import org.eclipse.swt.widgets.Event;

public class PDFRepaintTask extends RepaintTask <PDPage> {

	public PDFRepaintTask(Repainter repainter, Event event, int delay, int pollTime) {
		super(repainter, event, delay, pollTime);
	}
}
