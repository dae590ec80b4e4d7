/*
 * Mutable settings for mailing a form: UI flag, semicolon-separated address lists, subject, body
 * and export format, which defaults to PDF.
 */
package com.rentatix.scripting.javascript.application.pdf.util;

public class FormMailData {

	public final static String FORMAT_PDF = "PDF";

	public final static String FORMAT_FDF = "FDF";

	public final static String FORMAT_XFDF = "XFDF";

	public final static String FORMAT_CSV = "CSV";

	public boolean ui = true;

	public String recipient;

	public String cc;

	public String bcc;

	public String subject;

	public String msg;

	public String format = FORMAT_PDF;

}
