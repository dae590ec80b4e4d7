package com.rentatix.converter.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.instrument.exchange.CLIOPImport;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start and import: with the stage's declared importers, a file named on the command
 * line that does not exist is no import argument, and every declared stream importer tells the
 * file extensions it takes.
 */
class DeclaredImportersTest {

	@Test
	void declaredImportersAnswerForAMissingFile(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		// A headless launch, so unlike the stage window tests this one needs no display.
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			// The file does not exist, so it must not be taken as an import argument.
			assertFalse(new CLIOPImport().canProcessArgument(dir.resolve("missing.pdf").toString())); //$NON-NLS-1$
			// Every factory registered for IStreamImporter is cast to IStreamImporterFactory. The
			// factory id in the message names the one that fails.
			for (IFactory factory : Outlet.get().lookupFactories(IStreamImporter.class)) {
				assertNotNull(((IStreamImporterFactory) factory).getSupportedFileExtensions(), factory.getId());
			}
		} finally {
			builder.shutdown();
		}
	}
}
