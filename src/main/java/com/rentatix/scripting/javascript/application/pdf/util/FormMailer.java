/*
 * Mails a document, or its exported form data, as an attachment. mailForm picks a path by format,
 * ignoring case. Each path creates a processor by factory class name, registers a listener for its
 * stopped event and then starts it; the listener calls mail with the file that was produced. The
 * PDF path saves the document and attaches the file at its locator, while the export paths write
 * to a temp file named after the document. mail splits the address fields on ';' and sends through
 * the interactive gateway; a mail failure is reported, not thrown.
 */
package com.rentatix.scripting.javascript.application.pdf.util;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Helper to mail a document.
 * 
 */
public class FormMailer {

	/**
	 * Factory class names resolved at runtime by FactoryTools; a null instance is reported as no
	 * exporter being registered.
	 */
	protected final static String CSVEXPORTER = "com.rentatix.pdf.exchange.csv.CSVExporterFactory";

	protected final static String FDFEXPORTER = "com.rentatix.pdf.exchange.xfdf.FDFExporterFactory";

	protected final static String XFDFEXPORTER = "com.rentatix.pdf.exchange.xfdf.XFDFExporterFactory";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IDocument document;

	public FormMailer(IDocument document) {
		super();
		this.document = document;
	}

	public IDocument getDocument() {
		return document;
	}

	/**
	 * Null when there is no document; otherwise the implementation object is cast to PDDocument.
	 */
	protected PDDocument getPDDocument() {
		if (getDocument() == null) {
			return null;
		}
		return (PDDocument) getDocument().getImpl();
	}

	/**
	 * Null fields become empty strings, which add no addresses; "a@x;b@y" gives two recipients,
	 * and tokens are not trimmed, so "a@x; b@y" yields " b@y".
	 */
	protected void mail(FormMailData data, File file) {
		boolean ui = data.ui;
		String recipient = data.recipient == null ? "" : data.recipient; //$NON-NLS-1$
		String cc = data.cc == null ? "" : data.cc; //$NON-NLS-1$
		String bcc = data.bcc == null ? "" : data.bcc; //$NON-NLS-1$
		String subject = data.subject == null ? "" : data.subject; //$NON-NLS-1$
		String msg = data.msg == null ? "" : data.msg; //$NON-NLS-1$
		SimpleMail mail = new SimpleMail();
		StringTokenizer st = new StringTokenizer(recipient, ";");
		while (st.hasMoreTokens()) {
			mail.addRecipient(st.nextToken());
		}
		st = new StringTokenizer(cc, ";");
		while (st.hasMoreTokens()) {
			mail.addCcRecipient(st.nextToken());
		}
		st = new StringTokenizer(bcc, ";");
		while (st.hasMoreTokens()) {
			mail.addBccRecipient(st.nextToken());
		}
		mail.setSubject(subject);
		mail.setText(msg);
		mail.addAttachment(file);
		try {
			// The ui flag goes to the gateway as is; a MailException is reported with a localized
			// title.
			InteractiveMailGateway.get().send(mail, ui);
		} catch (MailException e) {
			Reporter.get().reportError(
					Msg.getString("FormMailer.TitleError"), //$NON-NLS-1$
					e.getMessage(), e, 0);
		}
	}

	/**
	 * A null or unknown format matches no branch, so nothing is exported or sent.
	 */
	public void mailForm(final FormMailData data) {
		if (FormMailData.FORMAT_PDF.equalsIgnoreCase(data.format)) {
			mailFormPDF(data);
		} else if (FormMailData.FORMAT_FDF.equalsIgnoreCase(data.format)) {
			mailFormFDF(data);
		} else if (FormMailData.FORMAT_XFDF.equalsIgnoreCase(data.format)) {
			mailFormXFDF(data);
		} else if (FormMailData.FORMAT_CSV.equalsIgnoreCase(data.format)) {
			mailFormCSV(data);
		}
	}

	/**
	 * Passes only the document and the target locator; the FDF and XFDF paths also ask for form
	 * data and annotations.
	 */
	protected void mailFormCSV(final FormMailData data) {
		try {
			final File exportFile = TempTools.createTempFile(getPDDocument()
					.getName(), ".csv");
			Args params = Args.create();
			params.put("document", getDocument());
			params.put("exportLocator", new FileLocator(exportFile));
			IProcessor exporter = (IProcessor) FactoryTools.createInstance(
					FormMailer.CSVEXPORTER, params);
			if (exporter == null) {
				Reporter.get().reportMessage("Error",
						"Unable to export form data - no csv exporter registered.", 0);
			} else {
				// The listener is registered before start so the stopped event cannot be missed;
				// the event itself is not inspected before mailing.
				exporter
						.addNotificationListener(StoppedEvent.ID,
								new INotificationListener() {
									public void handleEvent(Event event) {
										mail(data, exportFile);
									}
								});
				exporter.start();
			}
		} catch (ObjectCreationException e) {
			Reporter.get().reportError("Error exporting form",
					"Cannot create temp file.", e, 0);
		}
	}

	protected void mailFormFDF(final FormMailData data) {
		try {
			final File exportFile = TempTools.createTempFile(getPDDocument()
					.getName(), ".fdf"); //$NON-NLS-1$
			Args params = Args.create();
			params.put("document", getDocument());
			params.put("exportLocator", new FileLocator(exportFile));
			params.put("exportFormdata", Boolean.TRUE);
			params.put("exportAnnotations", Boolean.TRUE);
			IProcessor exporter = (IProcessor) FactoryTools.createInstance(
					FormMailer.FDFEXPORTER, params);
			if (exporter == null) {
				Reporter.get().reportMessage("Error",
						"Unable to export form data - no fdf exporter registered.", 0);
			} else {
				exporter
						.addNotificationListener(StoppedEvent.ID,
								new INotificationListener() {
									public void handleEvent(Event event) {
										mail(data, exportFile);
									}
								});
				exporter.start();
			}
		} catch (ObjectCreationException e) {
			Reporter.get().reportError("Error exporting form",
					"Cannot create temp file.", e, 0);
		}
	}

	/**
	 * Saves the document in place and then mails the saved file; a factory failure or a null saver
	 * returns without any message.
	 */
	protected void mailFormPDF(final FormMailData data) {
		Args params = Args.create();
		params.put("document", getDocument());
		params.put("locatorRecentContext", null);
		IProcessor saver;
		try {
			saver = (IProcessor) FactoryTools
					.createInstance(
							"com.rentatix.application.document.processor.DocumentSaverFactory",
							params);
		} catch (ObjectCreationException e) {
			return;
		}
		if (saver != null) {
			saver.addNotificationListener(StoppedEvent.ID,
					new INotificationListener() {
						public void handleEvent(Event event) {
							// The path is read when the event fires, after the save has finished.
							mail(data, new File(getDocument().getLocator()
									.getFullName()));
						}
					});
			saver.start();
		}
	}

	/**
	 * Same flow as the FDF path, with the XFDF factory and a ".xfdf" temp file.
	 */
	protected void mailFormXFDF(final FormMailData data) {
		try {
			final File exportFile = TempTools.createTempFile(getPDDocument()
					.getName(), ".xfdf"); //$NON-NLS-1$
			Args params = Args.create();
			params.put("document", getDocument());
			params.put("exportLocator", new FileLocator(exportFile));
			params.put("exportFormdata", Boolean.TRUE);
			params.put("exportAnnotations", Boolean.TRUE);
			IProcessor exporter = (IProcessor) FactoryTools.createInstance(
					FormMailer.XFDFEXPORTER, params);
			if (exporter == null) {
				Reporter.get().reportMessage("Error",
						"Unable to export form data - no xfdf exporter registered.", 0);
			} else {
				exporter
						.addNotificationListener(StoppedEvent.ID,
								new INotificationListener() {
									public void handleEvent(Event event) {
										mail(data, exportFile);
									}
								});
				exporter.start();
			}
		} catch (ObjectCreationException e) {
			Reporter.get().reportError("Error exporting form",
					"Cannot create temp file.", e, 0);
		}
	}
}
