package com.rentatix.application.pdf.form;

import java.util.List;

/**
 * What a form submission sends and where (the options of the PDF SubmitForm action and of the
 * JavaScript <code>doc.submitForm</code>): the target URL (http(s): or mailto:) and the format
 * and selection of the data.
 */
public class FormSubmitData {

	/** Include annotations (FDF/XFDF). */
	public boolean annotations;

	/** Canonical date format. */
	public boolean canonical;

	/** Character set of the submitted field values. */
	public String charset;

	/** Include fields without a value. */
	public boolean empty = true;

	/** Embed the form (FDF). */
	public boolean embedForm;

	/** Exclude the field /F key (FDF). */
	public boolean exclFKey;

	/** Exclude annotations not made by the user. */
	public boolean exclNonUserAnnots;

	/** {@link #fields} are the fields to leave out rather than the ones to send. */
	public boolean exclude;

	/** Send as FDF (else as HTML form data), unless {@link #submitAs} or {@link #pdf} say otherwise. */
	public boolean fdf = true;

	/** The fully qualified names of the fields to send (all fields when null or empty). */
	public List<String> fields;

	/** Use HTTP GET (HTML form data only). */
	public boolean get;

	/** Include the NM key of annotations. */
	public boolean inclNMKey;

	/** Include incremental changes (FDF). */
	public boolean incrChanges;

	/** Instance id (XFA, not used). */
	public String instID;

	/** The JavaScript to add to the FDF (not used). */
	public Object oJavaScript;

	/** XML data (XFA, not used). */
	public Object oXML;

	/** XFA packets (not used). */
	public List<?> packets;

	/** Password for FDF (not used). */
	public String password;

	/** Send the whole document as PDF. */
	public boolean pdf;

	/** Permanent id (XFA, not used). */
	public String permID;

	/** "FDF", "XFDF", "HTML", "XML", "PDF", "CSV" (overrides the flags when set). */
	public String submitAs;

	/** Send the click coordinates (HTML form data, not used). */
	public boolean submitCoordinates;

	/** The target: an http(s): or mailto: URL. */
	public String url;

	/** Usage rights (not used). */
	public String usageRights;

	/** Let the web browser show the response (not used, the response is read). */
	public boolean useWebBrowser;

	/** Send as XML (XFDF). */
	public boolean xml;

	/**
	 * All flags start false except empty and fdf, so a fresh instance sends every field, including
	 * empty ones, as FDF. url must be set before submitting. FormSubmitter picks the format from
	 * submitAs first, then pdf, then xml, then fdf, in that order.
	 */
	public FormSubmitData() {
		super();
	}
}
