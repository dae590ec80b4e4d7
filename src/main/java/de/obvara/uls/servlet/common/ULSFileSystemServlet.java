/*
 * Maps the HTTP path info onto a directory tree rooted at the configured path prefix. GET returns
 * a file's bytes or an HTML listing of a directory, and POST writes the request body into a file.
 * Both build the target path by joining the prefix and the path info, then check it with
 * isInsidePathPrefix, which compares canonical paths, before touching the disk. The prefix is read
 * in init from the PathPrefix init parameter and is shared by all requests.
 */
package de.obvara.uls.servlet.common;

import de.obvara.stage.report.model.ReportTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;
import de.obvara.uls.servlet.http.ULSGenericHttpServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ULSFileSystemServlet extends ULSGenericHttpServlet {
	private static final long serialVersionUID = 3691038785588507958L;

	private String pathPrefix;

	public ULSFileSystemServlet() {
		super();
	}

	protected void doFileNotFound(HttpServletRequest request, HttpServletResponse response, File file)
		throws IOException {
		response.sendError(HttpServletResponse.SC_NOT_FOUND, "Datei " + file.getAbsolutePath() + " nicht gefunden");
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The path info is appended with no separator added, so the prefix is expected to end with
		// one, as the default "c:\\" does.
		File f = new File(getPathPrefix() + request.getPathInfo());
		// Existence is checked first, so a missing path and a path outside the prefix both get the
		// same 404 response from doFileNotFound.
		if (f.exists() && isInsidePathPrefix(f)) {
			if (f.isDirectory()) {
				doServeDirectory(request, response, f);
			} else {
				doServeFile(request, response, f);
			}
		} else {
			doFileNotFound(request, response, f);
		}
	}

	/**
	 * schreibe die Daten aus request.getInputStream() in Datei request.getPathInfo() und
	 * antworte mit einem Text
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Unlike doGet, the joined path goes through FileTools.trimPath, and there is no existence
		// check: FileOutputStream creates the file or truncates an existing one.
		File f = new File(FileTools.trimPath(getPathPrefix() + request.getPathInfo()));
		if (!isInsidePathPrefix(f)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		FileOutputStream stream = new FileOutputStream(f);
		ServletInputStream in = request.getInputStream();
		byte[] buf = new byte[4000];
		// Copies the body in chunks of up to 4000 bytes until read returns -1, and writes only the
		// i bytes actually read in each round.
		for (int i = in.read(buf); i > -1; i = in.read(buf)) {
			stream.write(buf, 0, i);
		}
		stream.close();
		String s = "you are so right...";
		response.setContentType("text/plain");
		// The content length is a character count, which matches the byte count because the reply
		// text is plain ASCII.
		response.setContentLength(s.length());
		ServletOutputStream out = response.getOutputStream();
		out.print(s);
		out.flush();
	}

	protected void doServeDirectory(HttpServletRequest request, HttpServletResponse response, File file)
		throws IOException {
		StringWriter sw = new StringWriter();
		htmlDirectory(file, sw);
		String s = sw.toString();
		response.setContentType("text/html");
		response.setContentLength(s.length());
		ServletOutputStream out = response.getOutputStream();
		out.println(s);
		out.flush();
	}

	protected void doServeFile(HttpServletRequest request, HttpServletResponse response, File file)
		throws IOException {
		// The content type comes from the container's MIME mapping for the file name.
		response.setContentType(getServletContext().getMimeType(file.getAbsolutePath()));
		response.setContentLength((int) file.length());
		ServletOutputStream out = response.getOutputStream();
		try {
			StreamTools.copyStream(new FileInputStream(file), true, out, false);
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Fehler beim Lesen der Datei");
		}
		out.flush();
	}

	/**
	 * @return Returns the pathPrefix.
	 */
	public String getPathPrefix() {
		return pathPrefix;
	}

	/**
	 * With no prefix set, every file counts as inside. Otherwise both paths are canonicalized, so
	 * ".." segments are resolved before the comparison. The base itself counts as inside. A
	 * separator is appended to the base so that, with base /data, the path /data/x passes and
	 * /database does not.
	 */
	private boolean isInsidePathPrefix(File file) throws IOException {
		String prefix = getPathPrefix();
		if (prefix == null || prefix.length() == 0) {
			return true;
		}
		String base = new File(prefix).getCanonicalPath();
		String path = file.getCanonicalPath();
		if (path.equals(base)) {
			return true;
		}
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return path.startsWith(base);
	}

	/**
	 * @param file
	 */
	protected void htmlDirectory(File file, Writer writer) throws IOException {
		writer.write("<html>");
		writer.write(StringTools.LS);
		writer.write("<table>");
		writer.write(StringTools.LS);
		writer.write("<tr valign=\"top\">");
		writer.write(StringTools.LS);
		writer.write("<td class=\"norm\"><a href=\"");
		// The link text is the absolute path with its first prefix-length characters removed, so
		// the absolute path must start with the prefix. Appending "/.." makes the link point to
		// the parent. For example, prefix "c:\\" and directory c:\docs give "docs/..".
		writer.write(file.getAbsolutePath().substring(getPathPrefix().length()));
		writer.write("/..");
		writer.write("\">");
		writer.write("..");
		writer.write("</a>");
		writer.write("</td>");
		writer.write(StringTools.LS);
		writer.write("</tr>");
		writer.write(StringTools.LS);
		String[] children = file.list();
		for (int i = 0; i < children.length; i++) {
			File f = new File(file, children[i]);
			String p = f.getAbsolutePath().substring(getPathPrefix().length());
			// Backslashes become slashes so that Windows paths form URL paths. For example,
			// c:\docs\a.txt with prefix c:\ gives "docs/a.txt". Both the href and the name are
			// HTML-escaped below.
			p = p.replace('\\', '/');
			String name = f.getName();
			writer.write("<tr valign=\"top\">");
			writer.write(StringTools.LS);
			writer.write("<td class=\"norm\"><a href=\"");
			writer.write(ReportTools.escapeHtml(p));
			writer.write("\">");
			writer.write(ReportTools.escapeHtml(name));
			writer.write("</a>");
			writer.write("</td>");
			writer.write(StringTools.LS);
			writer.write("</tr>");
			writer.write(StringTools.LS);
		}
		writer.write("</table>");
		writer.write(StringTools.LS);
		writer.write("</html>");
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// If PathPrefix is not given, the prefix falls back to "c:\\". super.init runs first so
		// that DebugMode and ShowMessages are read.
		setPathPrefix(Converter.asString(config.getInitParameter("PathPrefix"), "c:\\"));
	}

	/**
	 * @param prefix
	 *            The pathPrefix to set.
	 */
	public void setPathPrefix(String prefix) {
		pathPrefix = prefix;
	}

}
