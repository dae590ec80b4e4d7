/*
 * Reads JSON into TransportItem with a plain ObjectMapper. The tests check that "type" picks a
 * folder for "f" and a document for "d", and that items nested in a folder point back to it. They
 * also check that a null handle does not make a link and that another field between "type" and
 * "name" fails the mapping.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;

import org.junit.jupiter.api.Test;

/**
 * The "type" then "name" order decides the item class, and nested items know their folder.
 */
class TransportItemDeserializerTest {

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	void folderWithDocumentLinksParent() throws Exception {
		TransportItem item = mapper.readValue(
				"{\"type\":\"f\",\"name\":\"root\",\"items\":[{\"type\":\"d\",\"name\":\"a.txt\"}]}",
				TransportItem.class);
		assertTrue(item instanceof TransportFolder);
		assertEquals("root", item.getName());
		TransportItem child = ((TransportFolder) item).getItems().get(0);
		assertTrue(child instanceof TransportDocument);
		assertEquals("a.txt", child.getName());
		// assertSame demands identity: the child's parent is the very folder object returned, not
		// an equal copy.
		assertSame(item, child.getParent());
	}

	@Test
	void documentWithNullHandleIsNoLink() throws Exception {
		TransportItem item = mapper.readValue("{\"type\":\"d\",\"name\":\"a.txt\",\"handle\":null}",
				TransportItem.class);
		assertEquals("a.txt", item.getName());
		// An explicit null handle counts the same as no link at all.
		assertFalse(item.isLink());
	}

	@Test
	void nameMustComeSecond() {
		// The field "other" sits between "type" and "name", so mapping fails even though both
		// required fields are present.
		assertThrows(JsonMappingException.class,
				() -> mapper.readValue("{\"type\":\"d\",\"other\":\"x\",\"name\":\"a\"}", TransportItem.class));
	}
}
