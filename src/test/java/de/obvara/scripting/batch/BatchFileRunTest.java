/*
 * Writes a batch definition into a temporary directory, launches the container headless, and
 * checks that the JavaScript action factory is registered. It then builds the batch from the
 * written file and expects perform to throw. After shutdown it inspects the run directory: there
 * must be exactly one folder named by a timestamp, holding batch.log and a copy of the source
 * file, while the ok destination stays empty.
 */
package de.obvara.scripting.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.batch.kernel.BatchActionOutlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the stage launched headless, the batch instrument declares the batch action factories,
 * so a .batch file naming the JavaScript action factory is read and started: its log goes to the
 * default "${run.start:d}/batch.log", a folder named by the run's start date. Without a licence
 * the automation check refuses the run and no source file reaches the "ok" destination.
 */
class BatchFileRunTest {

	/**
	 * A fresh directory for each test; it holds the input, the run folder, the ok destination and
	 * the profile.
	 */
	@TempDir
	Path dir;

	@Test
	void declaredFactoryRunsWithDatedLogAndLicenceCheck() throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		Files.write(in.resolve("good.txt"), "a".getBytes(StandardCharsets.UTF_8));
		// Backslashes become forward slashes, so that the "/run", "/ok" and "/in" segments
		// appended below join the path with one separator style.
		String work = dir.toAbsolutePath().toString().replace('\\', '/');
		// Sources are the .txt files directly in "in", not its subfolders. The ok destination
		// would copy and then delete each source. The single action names the JavaScript factory,
		// with visit set to "true;".
		String xml = "<batch class=\"de.obvara.batch.kernel.Batch\" path=\"" + work + "/run\">"
				+ "<destination name=\"ok\" path=\"" + work + "/ok\" copysource=\"true\" deletesource=\"true\"/>"
				+ "<source class=\"de.obvara.batch.kernel.BatchFileSourceTemplate\" path=\"" + work
				+ "/in\" regexFilter=\".*\\.txt\" recursive=\"false\"/>"
				+ "<action factory=\"de.obvara.scripting.batch.js.BatchJavaScriptActionFactory\" visit=\"true;\"/>"
				+ "</batch>";
		Path file = dir.resolve("sort.batch");
		Files.write(file, xml.getBytes(StandardCharsets.UTF_8));

		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// The test requires 0 from launch; the outlet lookup below only works once the container
		// is up.
		assertEquals(0, builder.launch());
		try {
			assertNotNull(BatchActionOutlet.get().lookupBatchActionFactory(
					"de.obvara.scripting.batch.js.BatchJavaScriptActionFactory"), "factory declared");
			// Both null arguments are passed as they stand; the batch definition is read through
			// the locator of sort.batch.
			BatchExecutable executable = (BatchExecutable) new BatchFactory().createExecutable(null,
					new FileLocator(file.toFile()), null);
			// Any Exception subtype satisfies this check.
			assertThrows(Exception.class,
					() -> executable.getBatch().perform(new FunctorCall(null, Args.create())), "unlicensed");
		} finally {
			// Kept in finally so that a failed assertion still shuts the container down; the
			// folder checks below run only after shutdown.
			builder.shutdown();
		}
		// If no run folder was ever created, listFiles returns null and the length check fails
		// with a NullPointerException.
		File[] runs = dir.resolve("run").toFile().listFiles();
		assertEquals(1, runs.length);
		// The name must be digit groups of the shape dddd_dd_dd-dd_dd_dd_ddd: the date and time
		// down to three-digit milliseconds, with a hyphen between the date and the time.
		assertTrue(runs[0].getName().matches("\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d{3}"), runs[0].getName());
		assertTrue(new File(runs[0], "batch.log").exists(), "log in the run's dated folder");
		// The copy may sit at any depth below the run folder, so the whole tree is walked;
		// try-with-resources closes the stream.
		try (Stream<Path> kept = Files.walk(runs[0].toPath())) {
			assertTrue(kept.anyMatch(p -> p.endsWith("good.txt")), "refused source kept in the run's folder");
		}
		// The path checked is where a sorted copy would land, keeping its in/ subfolder below the
		// destination.
		assertFalse(Files.exists(dir.resolve("ok/in/good.txt")), "nothing sorted");
	}
}
