/*
 * Replaces the global FileEnvironment with one rooted in a temporary directory and registers the
 * text document type when no type handles txt. It then archives a text document through
 * FileSystemArchiverFactory. The first test archives once into a directory named by ARG_ARCHIVEDIR
 * under the profile directory, and once to an explicit locator. The second attaches a file through
 * AttachmentTools and expects it copied beside the target, named after the target. Each test saves
 * the previous environment, which is put back after it.
 */
package com.rentatix.archive.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.document.text.TextDocumentType;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file system archiver, created by its factory for a document the way the pipeline
 * and the archive wizard do, copies the document into the archive directory under the profile
 * directory, or to an explicit locator.
 */
class FileSystemArchiverTest {

	/**
	 * Holds the environment in place before the test. Each test stores it here before replacing
	 * the environment, so restore can put it back.
	 */
	private FileEnvironment saved;

	@AfterEach
	void restore() {
		// Without this restore, the temporary-directory environment would outlive this test's
		// directory and carry into later tests.
		FileEnvironment.set(saved);
	}

	@Test
	void archivesIntoProfileArchiveDirOrExplicitLocator(@TempDir Path tmp) throws Exception {
		saved = FileEnvironment.get();
		File profile = tmp.resolve("profile").toFile();
		profile.mkdirs();
		// The profile directory is the second argument and the only one that differs from the
		// temporary directory; the archive directory is resolved against it.
		FileEnvironment.set(new StandardFileEnvironment(tmp.toFile(), profile, tmp.toFile(), tmp.toFile()));
		// The document type registry is shared by every test in the VM, so the text type is
		// registered only when no type for txt exists yet.
		if (DocumentTools.getDocumentTypeForExtension("txt") == null) {
			DocumentOutlet.get().registerDocumentType(new TextDocumentType());
		}
		Path input = tmp.resolve("report.txt");
		Files.write(input, "archived text".getBytes(StandardCharsets.UTF_8));
		IDocument<?> document = DocumentTools.createFromLocator(new FileLocator(input.toFile()), Args.create());

		FileSystemArchiver archiver = (FileSystemArchiver) new FileSystemArchiverFactory()
				.createInstance(Args.createNamed("document", document, FileSystemArchiver.ARG_ARCHIVEDIR, "store"));
		archiver.start();
		assertTrue(archiver.isOk(), String.valueOf(archiver.getException()));
		Path archived = profile.toPath().resolve("store").resolve("report.txt");
		assertEquals("archived text", new String(Files.readAllBytes(archived), StandardCharsets.UTF_8));

		File target = tmp.resolve("elsewhere.txt").toFile();
		FileSystemArchiver explicit = (FileSystemArchiver) new FileSystemArchiverFactory().createInstance(
				Args.createNamed("document", document, FileSystemArchiver.ARG_LOCATOR, new FileLocator(target)));
		explicit.start();
		assertTrue(explicit.isOk(), String.valueOf(explicit.getException()));
		assertEquals("archived text", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * The attachments of the input document go with its archived copy, named after it.
	 */
	@Test
	void archivesAttachmentsBesideTheCopy(@TempDir Path tmp) throws Exception {
		saved = FileEnvironment.get();
		// Here the profile directory is the temporary directory itself.
		FileEnvironment.set(new StandardFileEnvironment(tmp.toFile(), tmp.toFile(), tmp.toFile(), tmp.toFile()));
		if (DocumentTools.getDocumentTypeForExtension("txt") == null) {
			DocumentOutlet.get().registerDocumentType(new TextDocumentType());
		}
		Path input = Files.writeString(tmp.resolve("report.txt"), "archived text");
		Path signature = Files.writeString(tmp.resolve("report.txt.sig"), "signature");
		IDocument<?> document = DocumentTools.createFromLocator(new FileLocator(input.toFile()), Args.create());
		Attachment attachment = new Attachment("signature", signature.toFile());
		File target = Files.createDirectories(tmp.resolve("archive")).resolve("kept.txt").toFile();
		// The attachments added between attach and detach are the ones the archiver copies here.
		// detach runs in finally, so a failure does not leave them attached for later tests.
		AttachmentTools.attach();
		try {
			AttachmentTools.addAttachments(List.of(attachment));
			FileSystemArchiver archiver = (FileSystemArchiver) new FileSystemArchiverFactory().createInstance(
					Args.createNamed("document", document, FileSystemArchiver.ARG_LOCATOR, new FileLocator(target)));
			archiver.start();
			assertTrue(archiver.isOk(), String.valueOf(archiver.getException()));
		} finally {
			AttachmentTools.detach();
		}
		// The attachment read from report.txt.sig is written as kept.txt.sig, the target's name
		// plus the attachment's suffix, in the target's directory.
		assertEquals("signature", Files.readString(tmp.resolve("archive").resolve("kept.txt.sig")));
	}
}
