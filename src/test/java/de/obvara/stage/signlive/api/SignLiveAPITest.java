package de.obvara.stage.signlive.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.validation.IValidationState;
import de.obvara.stage.signlive.api.impl.SignLiveAPIImpl;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 32: the API made by SignLiveAPI.create() refuses work until connected, then digests a
 * document through the digester factory, and refuses again after disconnect; a document named by
 * its path is validated.
 */
class SignLiveAPITest {

	@Test
	void connectDigestDisconnect(@TempDir Path dir) throws Exception {
		ISignLiveAPI api = SignLiveAPI.create();
		assertTrue(api instanceof SignLiveAPIImpl, String.valueOf(api));
		Path doc = Files.writeString(dir.resolve("doc.txt"), "hello");
		IArgs args = Args.create();
		args.put("document", new FileLocator(doc.toFile()));
		assertThrows(SignLiveAPIException.class, () -> api.digestDocument(args));

		api.connect(Args.create());
		IArgs result = (IArgs) api.digestDocument(args);
		String expected = HexFormat.of().withUpperCase().formatHex(
				MessageDigest.getInstance("SHA-256").digest("hello".getBytes(StandardCharsets.UTF_8)));
		assertTrue(String.valueOf(result.get("digest")).contains(expected), String.valueOf(result));

		api.disconnect();
		assertThrows(SignLiveAPIException.class, () -> api.digestDocument(args));
	}

	@Test
	void validateDocumentByPath(@TempDir Path dir) throws Exception {
		ISignLiveAPI api = SignLiveAPI.create();
		api.connect(Args.create());
		Path doc = Files.writeString(dir.resolve("unsigned.txt"), "hello");
		IArgs result = (IArgs) api.validateDocument(Args.createNamed("document", doc.toString()));
		assertEquals(IValidationState.STATE_UNDEFINED, result.get("state"), String.valueOf(result));
		assertThrows(SignLiveAPIException.class,
				() -> api.validateDocument(Args.createNamed("document", dir.resolve("missing.txt").toString())));
		api.disconnect();
	}

}
