package de.obvara.scripting.batch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.batch.common.DeferredBatchActionOutlet;

import de.obvara.batch.kernel.BatchActionOutlet;
import de.obvara.batch.kernel.IBatchActionOutlet;
import de.obvara.scripting.batch.js.BatchJavaScriptActionFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.locator.FileLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 9: a .batch file loaded by the script engine's batch factory runs its JavaScript action on
 * every source file; files the action accepts go to the "ok" destination, a file whose visit
 * fails goes to "error" (each under the source folder's name).
 */
class BatchFileRunTest {

	@TempDir
	Path dir;

	@Test
	void batchFileRunsActionAndSortsTargets() throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		Files.write(in.resolve("good.txt"), "a".getBytes(StandardCharsets.UTF_8));
		Files.write(in.resolve("bad.txt"), "b".getBytes(StandardCharsets.UTF_8));
		String work = dir.toAbsolutePath().toString().replace('\\', '/');
		String xml = "<batch class=\"de.obvara.batch.kernel.Batch\" path=\"" + work + "/run\">"
				+ "<destination name=\"ok\" path=\"" + work + "/ok\" copysource=\"true\" deletesource=\"true\"/>"
				+ "<destination name=\"error\" path=\"" + work + "/error\" copysource=\"true\" deletesource=\"true\"/>"
				+ "<source class=\"de.obvara.batch.kernel.BatchFileSourceTemplate\" path=\"" + work
				+ "/in\" regexFilter=\".*\\.txt\" recursive=\"false\"/>"
				+ "<action factory=\"de.obvara.scripting.batch.js.BatchJavaScriptActionFactory\""
				+ " visit=\"if (String(jevent.getTarget()).indexOf('bad') &gt;= 0) throw 'refused';\"/>"
				+ "</batch>";
		Files.write(dir.resolve("sort.batch"), xml.getBytes(StandardCharsets.UTF_8));

		// What the batch instrument installs: its outlet, with the JavaScript action factory registered
		// under its id (as an extension of com.rentatix.batch.batchactionfactories would).
		IBatchActionOutlet saved = BatchActionOutlet.get();
		new DeferredBatchActionOutlet().registerBatchActionFactory(BatchJavaScriptActionFactory.class.getName(),
				new BatchJavaScriptActionFactory());
		try {
			run(in);
		} finally {
			BatchActionOutlet.set(saved);
		}
	}

	private void run(Path in) throws Exception {
		Path file = dir.resolve("sort.batch");
		BatchExecutable executable = (BatchExecutable) new BatchFactory().createExecutable(null,
				new FileLocator(file.toFile()), null);
		executable.getBatch().perform(new FunctorCall(null, Args.create()));

		assertTrue(Files.exists(dir.resolve("ok/in/good.txt")), "accepted file in ok");
		assertTrue(Files.exists(dir.resolve("error/in/bad.txt")), "failed file in error");
		assertFalse(Files.exists(in.resolve("good.txt")), "source deleted");
	}
}
