package com.rentatix.document.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.document.common.DocumentTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save a text document (Document > Save in the headless stage): a UTF-16 file with byte order
 * mark is written with the mark again, so it reads back as the same text.
 */
class TextDocumentSaveTest {

	@Test
	void utf16WithByteOrderMarkReadsBackAfterSave(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		try {
			Path file = dir.resolve("le.txt"); //$NON-NLS-1$
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(new byte[] { (byte) 0xff, (byte) 0xfe });
			bytes.write("Grüße\nzwei €".getBytes(StandardCharsets.UTF_16LE)); //$NON-NLS-1$
			Files.write(file, bytes.toByteArray());
			TextDocument document = (TextDocument) DocumentTools.createFromLocator(new FileLocator(file.toString()),
					Args.create());
			document.getText().setValue(document.getText().getValue() + "\ndrei"); //$NON-NLS-1$
			document.save();
			TextDocument reopened = (TextDocument) DocumentTools.createFromLocator(new FileLocator(file.toString()),
					Args.create());
			assertEquals("Grüße\nzwei €\ndrei", reopened.getText().getValue()); //$NON-NLS-1$
		} finally {
			builder.shutdown();
		}
	}
}
