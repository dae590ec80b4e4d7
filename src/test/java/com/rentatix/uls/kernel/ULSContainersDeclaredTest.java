/*
 * Starts the ULSLauncher once for the whole class, with a profile in a temp folder, its own
 * FileEnvironment, a preferences file and a fresh InstrumentRegistry, so that the containers the
 * instruments declare are loaded; AfterAll stops it and restores the earlier registry and
 * environment. Each test either starts a declared container by id through start, which also checks
 * that the container does not start by itself, or configures its own holder on a free port. It
 * then feeds input over a socket, HTTP, a watched folder or mail, and checks the answer or waits
 * for the output under uls in the profile. The tests that convert PostScript are skipped when
 * Ghostscript is missing.
 */
package com.rentatix.uls.kernel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.extension.runtime.FactoryExtensions;
import de.obvara.ghostscript.GhostscriptFinder;
import de.obvara.security.device.ais.timestamp.AisTimestampDeviceProvider;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ais.AisServer;

/**
 * The ULS containers the class path instruments declare (none starts by itself), each
 * started and given real input on its declared port or folder: PostScript becomes a PDF (port
 * 9100, named after its title made fit for a file name; HTTP, TCP, hot folder, a mail's attachment),
 * and an RFC 3161 query over TCP is answered with a timestamp of the program's timestamp device,
 * carrying the query's nonce, in a frame whose length fits its body (what is no query is rejected).
 */
class ULSContainersDeclaredTest {

	/**
	 * The Title comment holds a slash, which printerPortWritesPdf expects as an underscore in the
	 * file name; the drawn text Hello ULS is what each conversion test looks for in its PDF.
	 */
	private static final String PS = "%!PS-Adobe-3.0\n%%Title: Q3/Greeting\n%%EndComments\n"
			+ "/Helvetica findfont 20 scalefont setfont 72 720 moveto (Hello ULS) show showpage\n%%EOF\n";

	/**
	 * Created once in startLauncher and shared by all tests; the containers write their output
	 * folders below it.
	 */
	private static Path profile;

	private static FileEnvironment previousEnvironment;

	private static InstrumentRegistry previousRegistry;

	@BeforeAll
	static void startLauncher() throws Exception {
		profile = Files.createTempDirectory("uls-profile");
		previousEnvironment = FileEnvironment.get();
		File current = new File("").getAbsoluteFile();
		// The profile and its temp subfolder are handed to the environment here; the output paths
		// the tests read are resolved against this profile.
		FileEnvironment.set(new StandardFileEnvironment(current, profile.toFile(), profile.resolve("temp").toFile(), current));
		PreferencesFactory.set(new PreferencesFactory(profile.resolve("preferences.xml").toFile()));
		previousRegistry = InstrumentRegistry.get();
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		registry.load(ULSContainersDeclaredTest.class.getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		// The factories are installed into the registry that was just made current, before the
		// launcher starts the containers.
		FactoryExtensions.installFactories(registry);
		// the TSP container's default device, a bean of instrument de.obvara.security (registering
		// its factory names when made)
		new AisTimestampDeviceProvider();
		ULSLauncher.get().start();
		// At least six holders must be loaded, matching the six declared ids the tests start:
		// uls.p9100, uls.http, uls.tcp, uls.hotfolder, uls.mailbox and uls.tsp.
		assertTrue(ULSLauncher.get().getServletContainerHolders().size() >= 6);
	}

	@AfterAll
	static void stopLauncher() {
		ULSLauncher.get().stop();
		InstrumentRegistry.set(previousRegistry);
		FileEnvironment.set(previousEnvironment);
	}

	/**
	 * Looks the declared holder up by id and fails unless it exists, does not start by itself and
	 * is running after start; the caller stops it in finally.
	 */
	private static ULSServletContainerHolder start(String id) {
		ULSServletContainerHolder holder = ULSLauncher.get().getServletContainerHolder(id);
		assertNotNull(holder, id);
		assertFalse(holder.isAutoStart(), id);
		holder.start();
		assertTrue(holder.isStarted(), id);
		return holder;
	}

	private static void assumeGhostscript() {
		Assumptions.assumeTrue(GhostscriptFinder.get().findGhostscriptSettings() != null, "no Ghostscript on the PATH");
	}

	private static String text(byte[] pdf) throws IOException {
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	/**
	 * Writes the whole request, then half-closes the socket so the server sees the end of the
	 * input, and reads until the server closes; the 60-second read timeout limits how long a
	 * silent server can hold the test.
	 */
	private static byte[] exchange(int port, byte[] request) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(60000);
			socket.getOutputStream().write(request);
			socket.shutdownOutput();
			return socket.getInputStream().readAllBytes();
		}
	}

	/**
	 * Polls every 500 ms for up to 120 rounds, about a minute, until the file exists and is not
	 * empty. It then waits another 500 ms so a writer still flushing can finish, and fails if the
	 * file never appeared.
	 */
	private static File awaitFile(File dir, String name) throws InterruptedException {
		File file = new File(dir, name);
		for (int i = 0; i < 120 && !(file.isFile() && file.length() > 0); i++) {
			Thread.sleep(500);
		}
		assertTrue(file.isFile(), file.getPath());
		Thread.sleep(500);
		return file;
	}

	@Test
	void printerPortWritesPdf() throws Exception {
		assumeGhostscript();
		ULSServletContainerHolder holder = start("uls.p9100");
		try {
			exchange(9100, PS.getBytes(StandardCharsets.ISO_8859_1));
			File output = profile.resolve("uls/p9100/output").toFile();
			// output.list() is null while the folder does not exist yet, so both a null and an
			// empty result keep the loop waiting.
			for (int i = 0; i < 120 && (output.list() == null || output.list().length == 0); i++) {
				Thread.sleep(500);
			}
			Thread.sleep(500);
			File[] pdfs = output.listFiles();
			// Exactly one PDF must be written; its name starts with the title, slash turned into
			// underscore, followed by another underscore and more characters.
			assertEquals(1, pdfs.length);
			assertTrue(pdfs[0].getName().startsWith("Q3_Greeting_"), pdfs[0].getName());
			assertTrue(text(Files.readAllBytes(pdfs[0].toPath())).contains("Hello ULS"));
		} finally {
			holder.stop();
		}
	}

	@Test
	void httpAndTcpAnswerPdf() throws Exception {
		assumeGhostscript();
		ULSServletContainerHolder http = start("uls.http");
		ULSServletContainerHolder tcp = start("uls.tcp");
		try {
			// The declared HTTP container listens on 8089 at path print and must send the PDF back
			// in a 200 response.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089/print").openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/postscript");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(PS.getBytes(StandardCharsets.ISO_8859_1));
			}
			assertEquals(200, connection.getResponseCode());
			try (InputStream in = connection.getInputStream()) {
				assertTrue(text(in.readAllBytes()).contains("Hello ULS"));
			}
			// The TCP container on 3314 answers on the same connection, so the bytes read back are
			// the PDF itself.
			assertTrue(text(exchange(3314, PS.getBytes(StandardCharsets.ISO_8859_1))).contains("Hello ULS"));
		} finally {
			http.stop();
			tcp.stop();
		}
	}

	@Test
	void hotFolderProcessesFileOnce() throws Exception {
		assumeGhostscript();
		ULSServletContainerHolder holder = start("uls.hotfolder");
		try {
			File dir = profile.resolve("uls/hotfolder").toFile();
			Files.writeString(new File(dir, "input/letter.ps").toPath(), PS, StandardCharsets.ISO_8859_1);
			File pdf = awaitFile(new File(dir, "output"), "letter.pdf");
			assertTrue(text(Files.readAllBytes(pdf.toPath())).contains("Hello ULS"));
			// The 12-second wait gives the folder watcher more rounds. Afterwards the input must
			// be empty, the output must hold exactly two entries, and the error folder, if
			// present, must be empty; this is how the test shows the file was processed only once.
			Thread.sleep(12000);
			assertEquals(0, new File(dir, "input").list().length);
			assertEquals(2, new File(dir, "output").list().length);
			String[] errors = new File(dir, "error").list();
			assertTrue(errors == null || errors.length == 0);
		} finally {
			holder.stop();
		}
	}

	@Test
	void mailboxHandsOnAttachment() throws Exception {
		assumeGhostscript();
		// SMTP runs on a dynamic port for sending, and POP3 on the fixed port 3110 for the mailbox
		// container; the uls account is created before that container starts.
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(),
				new ServerSetup(3110, "127.0.0.1", "pop3") });
		mail.start();
		mail.setUser("uls@localhost", "uls", "uls");
		ULSServletContainerHolder holder = start("uls.mailbox");
		try {
			Properties properties = new Properties();
			properties.put("mail.smtp.host", "127.0.0.1");
			properties.put("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			message.setFrom(new InternetAddress("client@localhost"));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress("uls@localhost"));
			message.setSubject("print job");
			MimeBodyPart body = new MimeBodyPart();
			body.setText("please print the attachment");
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.setContent(PS, "application/postscript");
			attachment.setFileName("invoice.ps");
			// The message is multipart, a text body plus the PostScript attachment named
			// invoice.ps, whose base name yields invoice.pdf in the output folder.
			message.setContent(new MimeMultipart(body, attachment));
			Transport.send(message);
			File pdf = awaitFile(profile.resolve("uls/mailbox/output").toFile(), "invoice.pdf");
			byte[] bytes = Files.readAllBytes(pdf.toPath());
			// The first four bytes must be the PDF header, showing that the attachment was
			// converted and not just saved as it came.
			assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.ISO_8859_1));
			assertTrue(text(bytes).contains("Hello ULS"));
		} finally {
			holder.stop();
			mail.stop();
		}
	}

	/**
	 * A stored "element" replaces the declared services (after the restart that reads it), and what
	 * is stored again is that element as given, without the contexts made of it.
	 */
	@Test
	void storedElementReplacesServices() throws Exception {
		// Two free ports: the declared element listens on the first and the stored one on the
		// second, so an answer on the second shows that the stored element took over.
		int[] ports = new int[2];
		for (int i = 0; i < 2; i++) {
			try (ServerSocket socket = new ServerSocket(0)) {
				ports[i] = socket.getLocalPort();
			}
		}
		// A format string whose placeholders are the port and the script's string literal, so the
		// two elements differ only there.
		String container = "<container id=\"uls.replaced\"><listener class=\"de.obvara.uls.tcp.basic.TCPListener\" port=\"%d\"/>"
				+ "<services path=\"ROOT\" name=\"s\"><service name=\"s\" class=\"com.rentatix.api.http.CodeExitServlet\">"
				+ "<method><perform type=\"JavaScript\"><source>'%s'</source></perform></method></service></services></container>";
		ULSServletContainerHolder holder = new ULSServletContainerHolder();
		holder.configure(ElementTools.parseElement(String.format(container, ports[0], "declared")));
		String stored = String.format(container, ports[1], "answer one");
		// The stored text is put under element before restore reads it; store then writes it back,
		// and what it writes must contain no context elements.
		ULSLauncher.get().getPreferences(holder).put("element", stored);
		ULSLauncher.get().preferencesRestore(holder);
		ULSLauncher.get().preferencesStore(holder);
		assertFalse(ULSLauncher.get().getPreferences(holder).get("element", null).contains("<context"));
		holder.start();
		try {
			// A single byte x is sent over TCP, and the whole reply must be the stored script's
			// value.
			assertEquals("answer one", new String(exchange(ports[1], "x".getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8));
		} finally {
			holder.stop();
		}
	}

	/**
	 * A form POST to a code exit of the HTTP listener is answered from its parameters; a body that
	 * is no form (curl's default content type for a file) is answered too.
	 */
	@Test
	void httpFormPostAnswersFromParameters() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ULSServletContainerHolder holder = new ULSServletContainerHolder();
		holder.configure(ElementTools.parseElement("<container id=\"uls.form\"><listener class=\"de.obvara.uls.http.HttpListener\" port=\""
				+ port + "\"/><services path=\"ROOT\" name=\"s\"><service name=\"s\" class=\"com.rentatix.api.http.CodeExitServlet\">"
				+ "<method><perform type=\"JavaScript\"><source>'hello ' + (typeof who == 'undefined' ? 'nobody' : who)</source>"
				+ "</perform></method></service></services></container>"));
		holder.start();
		try {
			// Each pair is a body and its expected reply. who=Ann sets the script variable who,
			// while in 50% done the percent sign is not followed by two hex digits, so no
			// parameter is set and the script answers nobody.
			for (String[] body : new String[][] { { "who=Ann", "hello Ann" }, { "50% done", "hello nobody" } }) {
				// The request is written by hand over TCP with HTTP/1.0; Content-Length is the
				// string length, which equals the byte count for these ASCII bodies.
				String reply = new String(exchange(port, ("POST / HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
						+ "Content-Length: " + body[0].length() + "\r\n\r\n" + body[0]).getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
				// The reply must end with the blank line after the headers followed by the
				// script's value, so the body holds nothing else.
				assertTrue(reply.endsWith("\r\n\r\n" + body[1]), reply);
			}
		} finally {
			holder.stop();
		}
	}

	/**
	 * Frames a TSP message for TCP: a four-byte big-endian length that counts the flag byte plus
	 * the body, a flag byte 0, then the body. A 100-byte query gives length 101 and a 105-byte
	 * frame.
	 */
	private static byte[] frame(byte[] body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(body.length + 1);
		out.writeByte(0);
		out.write(body);
		return bytes.toByteArray();
	}

	/** The body of a TSP frame, checking that the length tells the bytes that follow. */
	private static byte[] unframe(byte[] frame) throws IOException {
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(frame));
		int length = in.readInt();
		// The length must cover every byte after the four length bytes: a 105-byte frame must
		// state 101.
		assertEquals(frame.length - 4, length);
		// The flag byte is skipped without being checked.
		in.readByte();
		return in.readAllBytes();
	}

	@Test
	void tspAnswersTimestampQuery() throws Exception {
		// AisServer on port 0 picks a free port; its base URL and the customer name go into the
		// preferences node before the tsp container starts.
		AisServer ais = AisServer.start(0);
		PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("serviceAddress",
				ais.getBaseUrl() + "/");
		PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("customerName", "uls");
		ULSServletContainerHolder holder = start("uls.tsp");
		try {
			// The query carries the SHA-256 of PS, asks for the certificate and uses nonce 4711;
			// the answer must have status 0, the same digest and the same nonce.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(PS.getBytes(StandardCharsets.ISO_8859_1));
			TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
			generator.setCertReq(true);
			byte[] query = generator.generate(NISTObjectIdentifiers.id_sha256, hash, BigInteger.valueOf(4711)).getEncoded();
			TimeStampResponse response = new TimeStampResponse(unframe(exchange(3318, frame(query))));
			assertEquals(0, response.getStatus());
			assertArrayEquals(hash, response.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest());
			assertEquals(BigInteger.valueOf(4711), response.getTimeStampToken().getTimeStampInfo().getNonce());

			// Bytes that form no DER query must still get a framed answer, with rejection status
			// and the badDataFormat failure bit.
			TimeStampResponse refused = new TimeStampResponse(
					unframe(exchange(3318, frame("no query".getBytes(StandardCharsets.US_ASCII)))));
			assertEquals(PKIStatus.REJECTION, refused.getStatus());
			assertEquals(PKIFailureInfo.badDataFormat, refused.getFailInfo().intValue());
		} finally {
			holder.stop();
			ais.stop();
		}
	}
}
