package de.obvara.service.cosima;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 24: the document pipeline made by its declared factory in the headless stage runs its
 * declared steps in order on the posted PostScript: converted to PDF by the declared converter,
 * signed (a step past the licence check here), archived to the archive folder. A step that fails
 * stops the pipeline: the real signer without a licence leaves nothing in the archive.
 */
class CosimaServicePipelineTest {

	/** The signing step past the licence check: notes the document it is handed. */
	public static class NotingSigner implements IFunctor<Object> {
		static Object signed;

		@Override
		public Object perform(IFunctorCall call) {
			signed = call.getArgs().get("document");
			return null;
		}
	}

	private static final byte[] PS = ("%!PS-Adobe-3.0\n%%Title: Pipeline\n%%EndComments\n"
			+ "/Helvetica findfont 20 scalefont setfont 72 720 moveto (Hello pipeline) show showpage\n%%EOF\n")
			.getBytes(StandardCharsets.ISO_8859_1);

	@TempDir
	Path dir;

	private ContainerBuilder builder;

	@BeforeEach
	void launch() throws Exception {
		Assumptions.assumeTrue(GhostscriptFinder.get().findGhostscriptSettings() != null, "no Ghostscript");
		builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile());
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
	}

	@AfterEach
	void shutdown() {
		if (builder != null) {
			builder.shutdown();
		}
	}

	private IService pipeline(String signerFactory, String signerFunctor) throws Exception {
		CosimaService service = (CosimaService) Outlet.get().lookupFactory(CosimaServiceFactory.class.getName())
				.createInstance(Args.create());
		service.declare("converter.factory", "com.rentatix.converter.ps2pdf");
		service.declare("signer.factory", signerFactory);
		service.declare("signer.functor", signerFunctor);
		service.setArchiver("com.rentatix.archive.filesystem.FileSystemArchiverFactory");
		service.setArchiverArchiveDir(dir.resolve("archive").toString());
		service.init(new ServiceConfig("cosima", Args.create()));
		return service;
	}

	private static Object post(IService service) throws ServiceException {
		IArgs args = Args.createNamed("content", PS, "fileName", "hello.ps");
		ServiceResponse response = new ServiceResponse();
		service.invoke(new ServiceRequest(null, args), response);
		return response.getValue();
	}

	@Test
	void convertsSignsAndArchives() throws Exception {
		Object result = post(pipeline(null, NotingSigner.class.getName()));
		assertTrue(NotingSigner.signed instanceof IDocument, String.valueOf(NotingSigner.signed));
		assertEquals("com.rentatix.document.pdf.PDFDocumentType", ((IDocument<?>) result).getType().getId());
		File[] archived = dir.resolve("archive").toFile().listFiles();
		assertEquals(1, archived.length);
		try (PDDocument pdf = PDDocument.load(archived[0])) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("Hello pipeline"));
		}
	}

	@Test
	void failingStepStopsThePipeline() throws Exception {
		ServiceException refused = assertThrows(ServiceException.class,
				() -> post(pipeline("com.rentatix.security.document.signing.DocumentSignerFactory", null)));
		assertTrue(refused.getMessage().startsWith("signer: "), refused.getMessage());
		assertFalse(dir.resolve("archive").toFile().exists(), "nothing archived");
	}
}
