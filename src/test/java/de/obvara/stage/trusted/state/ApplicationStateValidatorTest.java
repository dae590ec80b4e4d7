package de.obvara.stage.trusted.state;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.functor.Args;

/**
 * The application state validation checks the install directory's seal; an
 * install directory that is not sealed is reported as not valid, and a run without the integrity
 * check keeps the earlier verdict.
 */
class ApplicationStateValidatorTest {

	@TempDir
	Path dir;

	@Test
	void unsealedInstallDirectoryIsNotValid() throws Exception {
		// One plain file and nothing else, so the directory carries no seal.
		Files.write(dir.resolve("a.txt"), "abc".getBytes(StandardCharsets.UTF_8));
		// The file environment is global. The old one is restored in finally so later tests see
		// it.
		FileEnvironment saved = FileEnvironment.get();
		// All four directories are the temp folder, so the validator checks this folder as the
		// install directory.
		FileEnvironment.set(new StandardFileEnvironment(dir.toFile(), dir.toFile(), dir.toFile(),
				dir.toFile()));
		try {
			ApplicationStateValidator validator = (ApplicationStateValidator) new ApplicationStateValidatorFactory()
					.createInstance(Args.createNamed(ApplicationStateValidator.ARG_CHECKINTEGRITY, true));
			assertTrue(validator.isCheckIntegrity());
			validator.start();
			// isOk only says the validation ran without an exception. The verdict is in the result
			// and must be "not valid".
			assertTrue(validator.isOk(), String.valueOf(validator.getException()));
			VSApplication state = (VSApplication) validator.getResult();
			// the directory itself was checked, not the "no state" placeholder
			assertNotNull(state.getDirectoryState().getSecureElement());
			assertFalse(state.getDirectoryState().isValid());

			// without the integrity check the verdict of the previous run is kept
			ApplicationStateValidator again = (ApplicationStateValidator) new ApplicationStateValidatorFactory()
					.createInstance(Args.createNamed(ApplicationStateValidator.ARG_PREVIOUSSTATE, state));
			again.start();
			assertTrue(again.isOk(), String.valueOf(again.getException()));
			assertSame(state.getDirectoryState(),
					((VSApplication) again.getResult()).getDirectoryState());
		} finally {
			FileEnvironment.set(saved);
		}
	}
}
