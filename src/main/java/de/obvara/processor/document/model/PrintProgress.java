/*
 * An event whose source is the printer, with the page position; listeners recognize it by the one
 * static event type and get the printer back from the source.
 */
package de.obvara.processor.document.model;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Sent by a printer for each page printed: the page (counted from 1) of the total.
 */
public class PrintProgress extends Event {

	public static final EventType<PrintProgress> ID = new EventType<>("printProgress"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final int currentPage;

	private final int totalPages;

	public PrintProgress(IPrinter printer, int currentPage, int totalPages) {
		super(printer);
		this.currentPage = currentPage;
		this.totalPages = totalPages;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public EventType<PrintProgress> getEventType() {
		return ID;
	}

	public IPrinter getPrinter() {
		// The constructor hands the printer to the event as its source, so this cast gets that
		// printer back.
		return (IPrinter) getSource();
	}

	public int getTotalPages() {
		return totalPages;
	}
}
