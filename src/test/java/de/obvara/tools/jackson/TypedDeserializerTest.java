/*
 * Writes DtoResultStage and DtoTypedObject values with a plain ObjectMapper and reads them back,
 * expecting the same values. Reading must also reject classes that are not allowed. A ResultSigner
 * result and a Long both come back through the DtoReplyStage base type. JSON naming
 * java.util.Locale in "@class" must fail with an IOException, both inside a result stage and in a
 * typed object.
 */
package de.obvara.tools.jackson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoResultStage;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;

import java.io.IOException;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Typed values read back what the typed serializers write, and only the allowed classes.
 */
class TypedDeserializerTest {

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	void resultReadsOnlyAllowedClasses() throws Exception {
		ResultSigner signer = new ResultSigner();
		signer.setDocumentNames(Collections.singletonList("a.pdf"));
		// Reading through the base type relies on the written "scheme" property to select
		// DtoResultStage; the cast fails if another subtype is chosen.
		DtoResultStage stage = (DtoResultStage) mapper.readValue(
				mapper.writeValueAsString(new DtoResultStage(signer)), DtoReplyStage.class);
		assertEquals(Collections.singletonList("a.pdf"), ((ResultSigner) stage.getResult()).getDocumentNames());
		// Equality with 42L holds only if the value comes back as a Long; a bare JSON number this
		// small would be read as an Integer.
		assertEquals(42L, ((DtoResultStage) mapper.readValue(mapper.writeValueAsString(new DtoResultStage(42L)),
				DtoReplyStage.class)).getResult());
		// The JSON is well formed and carries the right scheme, so only the class not being
		// allowed can cause the failure.
		assertThrows(IOException.class, () -> mapper.readValue("{\"scheme\":\"" + DtoResultStage.SCHEME
				+ "\",\"result\":{\"@class\":\"java.util.Locale\",\"value\":\"de_DE\"}}", DtoReplyStage.class));
	}

	@Test
	void typedObjectReadsOnlyAllowedClasses() throws Exception {
		assertEquals("text",
				mapper.readValue(mapper.writeValueAsString(new DtoTypedObject("text")), DtoTypedObject.class).getValue());
		assertThrows(IOException.class, () -> mapper.readValue("{\"@class\":\"java.util.Locale\",\"value\":\"de_DE\"}",
				DtoTypedObject.class));
	}
}
