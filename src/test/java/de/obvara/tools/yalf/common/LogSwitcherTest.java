/*
 * Builds a file handler from Yalf's IFileHandler factory and wraps it in a LogSwitcher, whose
 * detached handler is added to a logger. The test logs before, during and after attach. Only the
 * record logged between attach and detach, at or above DEBUG, reaches the file.
 */
package de.obvara.tools.yalf.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;

/**
 * A packet log gets the records of its logger only while attached, formatted by the pattern with
 * the "{}" placeholders filled in.
 */
public class LogSwitcherTest {

	@TempDir
	Path dir;

	@Test
	public void writesOnlyWhileAttached() throws Exception {
		File file = dir.resolve("packet.log").toFile();
		IFileHandlerFactory factory = (IFileHandlerFactory) Yalf.get().getFactory(IFileHandler.class);
		factory.setFilename(file.getAbsolutePath());
		// With this pattern, INFO prints as "I", and the category's last part "packet" is cut to
		// its last five characters, "acket".
		factory.setPattern("[%.-1p][%-5.5c{0}] %msg%n");
		LogSwitcher switcher = new LogSwitcher();
		switcher.setHandlerFactory(factory);
		ILogger log = LogTools.getLogger("test.logswitcher.packet");
		log.setLevel(Level.DEBUG);
		log.addHandler(switcher.getHandlerDetached());

		log.info("before {}", 1);
		// Nothing was logged while detached, so the file has not even been created.
		assertFalse(file.exists());
		switcher.attach();
		log.info("inside {} of {}", 2, "x");
		// Below the logger's DEBUG level, so it is dropped even though the switcher is attached.
		log.trace("too fine");
		switcher.detach();
		log.warn("after");
		switcher.close();

		assertTrue(file.exists());
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertEquals("[I][acket] inside 2 of x" + System.lineSeparator(), text);
	}
}
