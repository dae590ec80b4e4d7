package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.attachment.Attachment;

/**
 * Files that travel with a master file: an attachment of "doc.pdf" is a file in the same
 * directory whose name starts with "doc.pdf." or "doc." and ends with the attachment extension,
 * e.g. "doc.pdf.att", "doc.pdf.1.att" or "doc.att" for extension "att".
 */
public class FileAttachmentTools {

	private FileAttachmentTools() {
	}

	/** The attachment files of <code>master</code> among <code>files</code>. */
	public static List<File> createAttachments(File master, File[] files, String extension) {
		List<File> result = new ArrayList<>();
		// Never null: a missing or empty extension, or no files, gives an empty list.
		if (extension == null || extension.isEmpty() || files == null) {
			return result;
		}
		// Both prefixes are accepted, so for master "doc.pdf" both "doc.pdf.att" and "doc.att"
		// qualify; without an extension on the master they are equal.
		String prefix = master.getName() + ".";
		String basePrefix = FileTools.getBaseName(master) + ".";
		for (File file : files) {
			String name = file.getName();
			// The master itself is never its own attachment, even if its name ends with the
			// extension.
			if (!file.equals(master) && (name.startsWith(prefix) || name.startsWith(basePrefix))
					&& isAttachment(file, extension)) {
				result.add(file);
			}
		}
		return result;
	}

	/** Deletes the files of the attachments. */
	public static void deleteAttachments(List<Attachment> attachments) {
		if (attachments == null) {
			return;
		}
		for (Attachment attachment : attachments) {
			if (attachment != null && attachment.getFile() != null) {
				// The delete result is ignored; a file that can not be deleted stays without
				// notice.
				attachment.getFile().delete();
			}
		}
	}

	/**
	 * <code>true</code> if <code>master</code> may be processed as far as attachments go: always
	 * without attachment extension, else when at least one attachment is present.
	 */
	public static boolean existsAttachments(File master, File[] files, String extension) {
		if (extension == null || extension.isEmpty()) {
			return true;
		}
		return !createAttachments(master, files, extension).isEmpty();
	}

	/** <code>true</code> if the name of <code>file</code> ends with "." + <code>extension</code>. */
	public static boolean isAttachment(File file, String extension) {
		if (extension == null || extension.isEmpty()) {
			return false;
		}
		// The extension may be given with or without its dot, and case is ignored, so "ATT" finds
		// "doc.pdf.att".
		String ext = extension.startsWith(".") ? extension : "." + extension;
		return file.getName().toLowerCase().endsWith(ext.toLowerCase());
	}

	/**
	 * Moves (or with <code>!deleteSource</code> copies) the attachment files beside
	 * <code>target</code>: an attachment named after <code>master</code> gets the name of target
	 * with the same ending, others keep their names. A directory as target receives them as they
	 * are.
	 */
	public static void moveAttachments(File master, List<Attachment> attachments, File target, boolean deleteSource)
			throws IOException {
		moveAttachments(master, attachments, target, deleteSource, true);
	}

	/** As {@link #moveAttachments(File, List, File, boolean)}; existing files are kept if not <code>overwrite</code>. */
	public static void moveAttachments(File master, List<Attachment> attachments, File target, boolean deleteSource,
			boolean overwrite) throws IOException {
		if (attachments == null || target == null) {
			return;
		}
		boolean targetIsDir = target.isDirectory();
		// The parent is taken from the absolute file so that a bare file name as target still has
		// a directory.
		File targetDir = targetIsDir ? target : target.getAbsoluteFile().getParentFile();
		if (targetDir != null && !targetDir.exists()) {
			targetDir.mkdirs();
		}
		String masterName = master == null ? null : master.getName();
		for (Attachment attachment : attachments) {
			File source = attachment == null ? null : attachment.getFile();
			if (source == null || !source.exists()) {
				continue;
			}
			String name = source.getName();
			// Master "doc.pdf", target "out.pdf": "doc.pdf.att" becomes "out.pdf.att" here, and
			// "doc.att" becomes "out.att" in the branch below.
			if (!targetIsDir && masterName != null && name.startsWith(masterName)) {
				name = target.getName() + name.substring(masterName.length());
			} else if (!targetIsDir && masterName != null
					&& name.startsWith(FileTools.getBaseName(masterName) + ".")) {
				name = FileTools.getBaseName(target.getName()) + name.substring(FileTools.getBaseName(masterName).length());
			}
			File dest = new File(targetDir, name);
			// With overwrite an existing file is replaced through REPLACE_EXISTING; without it the
			// attachment is left where it is.
			if (dest.exists() && !overwrite) {
				continue;
			}
			if (deleteSource) {
				Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				// Only a moved attachment is pointed at its new file; a copied one keeps its
				// source.
				attachment.setFile(dest);
			} else {
				Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
