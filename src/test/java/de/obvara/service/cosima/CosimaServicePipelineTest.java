/*
 * Runs a document pipeline service inside a headless stage container that is launched for each
 * test into a temporary directory, and skips the test when no Ghostscript installation is found.
 * pipeline builds the service through the outlet's factory and declares its converter, signer and
 * archiver before init; post sends the PostScript bytes and returns the response value. The tests
 * check the converted and archived PDF, that a signer failure stops the run before archiving, and,
 * in an HTTP container, the mail, the notification and the PDF answer. NotingSigner keeps what it
 * received in a static field.
 */
package de.obvara.service.cosima;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.document.model.IDocument;
import de.obvara.ghostscript.GhostscriptFinder;
import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceConfig;
import de.obvara.service.common.ServiceRequest;
import de.obvara.service.common.ServiceResponse;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.preferences.PreferencesFactory;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ais.AisServer;

/**
 * The document pipeline made by its declared factory in the headless stage runs its
 * declared steps in order on the posted PostScript: converted to PDF by the declared converter,
 * signed (a step past the licence check here), archived to the archive folder. A step that fails
 * stops the pipeline: the real signer with its declared digest signer ends in the licence refusal
 * and leaves nothing in the archive. Declared in
 * an HTTP container, the pipeline tags, mails the PDF as attachment, runs its notifier and answers
 * with the PDF's bytes.
 */
class CosimaServicePipelineTest {

	/** The signing step past the licence check: notes the document it is handed. */
	public static class NotingSigner implements IFunctor<Object> {
		/**
		 * Document handed to the step on its last run. The field is static because the step is
		 * named only by its class, so the test never holds the instance.
		 */
		static Object signed;

		@Override
		public Object perform(IFunctorCall call) {
			signed = call.getArgs().get("document");
			return null;
		}
	}

	/**
	 * One-page PostScript that draws Hello pipeline, which is later searched for in the resulting
	 * PDFs. ISO-8859-1 keeps each character a single byte.
	 */
	private static final byte[] PS = ("%!PS-Adobe-3.0\n%%Title: Pipeline\n%%EndComments\n"
			+ "/Helvetica findfont 20 scalefont setfont 72 720 moveto (Hello pipeline) show showpage\n%%EOF\n")
			.getBytes(StandardCharsets.ISO_8859_1);

	@TempDir
	Path dir;

	private ContainerBuilder builder;

	@BeforeEach
	void launch() throws Exception {
		// Conversion needs Ghostscript, so without it the test is skipped, not failed.
		Assumptions.assumeTrue(GhostscriptFinder.get().findGhostscriptSettings() != null, "no Ghostscript");
		builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// launch returns 0 on success; each test gets a new container under its own temporary
		// directory.
		assertEquals(0, builder.launch());
	}

	@AfterEach
	void shutdown() {
		if (builder != null) {
			builder.shutdown();
		}
	}

	/**
	 * A null signerFactory with a functor class name runs that class as the signing step; the
	 * document signer factory with no functor runs the real signer with the declared digest
	 * signer. All declarations are made before init, since the config passed to init has empty
	 * args.
	 */
	private IService pipeline(String signerFactory, String signerFunctor) throws Exception {
		CosimaService service = (CosimaService) Outlet.get().lookupFactory(CosimaServiceFactory.class.getName())
				.createInstance(Args.create());
		service.declare("converter.factory", "com.rentatix.converter.ps2pdf");
		service.declare("signer.factory", signerFactory);
		service.declare("signer.functor", signerFunctor);
		service.declare("signer.args.digestSigner.factory", "de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory");
		service.setArchiver("com.rentatix.archive.filesystem.FileSystemArchiverFactory");
		// The archive folder lies in the temporary directory; failingStepStopsThePipeline relies
		// on it not existing when nothing was archived.
		service.setArchiverArchiveDir(dir.resolve("archive").toString());
		service.init(new ServiceConfig("cosima", Args.create()));
		return service;
	}

	private static Object post(IService service) throws ServiceException {
		// Raw PostScript as content plus a fileName; the request itself carries null as its first
		// argument.
		IArgs args = Args.createNamed("content", PS, "fileName", "hello.ps");
		ServiceResponse response = new ServiceResponse();
		service.invoke(new ServiceRequest(null, args), response);
		return response.getValue();
	}

	@Test
	void convertsSignsAndArchives() throws Exception {
		// No signer factory, with NotingSigner's class name as the functor.
		Object result = post(pipeline(null, NotingSigner.class.getName()));
		assertTrue(NotingSigner.signed instanceof IDocument, String.valueOf(NotingSigner.signed));
		assertEquals("com.rentatix.document.pdf.PDFDocumentType", ((IDocument<?>) result).getType().getId());
		File[] archived = dir.resolve("archive").toFile().listFiles();
		// Exactly one archived file, and its text must still hold the drawn string.
		assertEquals(1, archived.length);
		try (PDDocument pdf = PDDocument.load(archived[0])) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("Hello pipeline"));
		}
	}

	@Test
	void failingStepStopsThePipeline() throws Exception {
		// Port 0 lets the local AIS server take a free port, and the preferences below point the
		// service address at its base URL.
		AisServer ais = AisServer.start(0);
		try {
			PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("serviceAddress", ais.getBaseUrl() + "/");
			PreferencesFactory.get().getRoot().node("com.rentatix.prefs.security.common/ais").put("customerName", "cosima");
			// The real signer fails on the licence check; the message prefix names the failing
			// step, and the LicenseException is found in the cause chain.
			ServiceException refused = assertThrows(ServiceException.class,
					() -> post(pipeline("com.rentatix.security.document.signing.DocumentSignerFactory", null)));
			assertTrue(refused.getMessage().startsWith("signer: "), refused.getMessage());
			assertNotNull(ExceptionTools.getFromChain(refused, LicenseException.class), String.valueOf(refused));
			// No archive folder at all shows that the archiver never ran after the failure.
			assertFalse(dir.resolve("archive").toFile().exists(), "nothing archived");
		} finally {
			ais.stop();
		}
	}

	@Test
	void overHttpMailsNotifiesAndAnswersPdf() throws Exception {
		// SMTP server on a dynamic port that receives what the mailer sends.
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		mail.start();
		int port;
		// A free port is found by binding port 0 and closing the socket again, for the HTTP
		// listener to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Path notified = dir.resolve("notified.txt");
		ULSServiceContainer container = new ULSServiceContainer();
		try {
			// Declarations add a tagger, an SMTP mailer aimed at the local server, and a notifier
			// script that writes 'notified ' plus the document to a file. Backslashes become
			// slashes so a Windows path stays intact inside the script string.
			container.configure(ElementTools.parseElement("<container id=\"pipeline\">"
					+ "<listener class=\"de.obvara.uls.http.HttpListener\" port=\"" + port + "\"/>"
					+ "<service id=\"cosima\" factory=\"" + CosimaServiceFactory.class.getName() + "\"><declarations>"
					+ "<arg name=\"converter.factory\" value=\"com.rentatix.converter.ps2pdf\"/>"
					+ "<arg name=\"tagger.factory\" value=\"com.rentatix.pdf.processor.tagdetector.PDFContentTagDetectorFactory\"/>"
					+ "<arg name=\"mailer.factory\" value=\"com.rentatix.processor.mail.SmtpMailerFactory\"/>"
					+ "<arg name=\"mailer.args.smtpHost\" value=\"127.0.0.1\"/>"
					+ "<arg name=\"mailer.args.smtpPort\" value=\"" + mail.getSmtp().getPort() + "\"/>"
					+ "<arg name=\"mailer.args.sender\" value=\"stage@localhost\"/>"
					+ "<arg name=\"mailer.args.to\" value=\"rcpt@localhost\"/>"
					+ "<arg name=\"notifier.args.source\" value=\"java.nio.file.Files.writeString(java.nio.file.Path.of('"
					+ notified.toString().replace("\\", "/") + "'), 'notified ' + document);\"/>"
					+ "</declarations></service></container>"));
			container.start();
			// fileName travels as a query parameter and the PostScript as the request body.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/cosima?fileName=hello.ps")
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/postscript");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(PS);
			}
			assertEquals(200, connection.getResponseCode());
			try (PDDocument pdf = PDDocument.load(connection.getInputStream())) {
				assertTrue(new PDFTextStripper().getText(pdf).contains("Hello pipeline"));
			}
			MimeMessage[] mails = mail.getReceivedMessages();
			assertEquals(1, mails.length);
			MimeMultipart parts = (MimeMultipart) mails[0].getContent();
			// The PDF is the second body part of the multipart mail.
			try (PDDocument pdf = PDDocument.load(parts.getBodyPart(1).getInputStream())) {
				assertTrue(new PDFTextStripper().getText(pdf).contains("Hello pipeline"));
			}
			// The document's string form starts with PDFDocument, which shows that the notifier
			// received the converted document.
			assertTrue(Files.readString(notified).startsWith("notified PDFDocument"), Files.readString(notified));
		} finally {
			// The container is stopped and removed from the global registry so that it does not
			// outlive the test.
			container.stop();
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
			mail.stop();
		}
	}
}
