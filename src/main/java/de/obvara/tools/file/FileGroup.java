package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ScopedResolver;
import de.obvara.tools.functor.Args;

/**
 * A master file below a root directory together with its attachments, moved or deleted as one.
 */
public class FileGroup {

	/**
	 * "${" up to the first "}"; nesting is not supported, and group 1 is the expression between
	 * the braces.
	 */
	private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}]*)\\}");

	private final File root;

	private File master;

	private final List<Attachment> attachments = new ArrayList<>();

	public FileGroup(File root, File master) {
		this.root = root;
		this.master = master;
	}

	/**
	 * Deletes master and attachment files; directories left empty between them and the root are
	 * kept.
	 */
	public void delete() {
		FileTools.delete(master);
		for (Attachment attachment : attachments) {
			if (attachment.getFile() != null) {
				FileTools.delete(attachment.getFile());
			}
		}
	}

	/** The attachments (modifiable). */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public File getMaster() {
		return master;
	}

	public File getRoot() {
		return root;
	}

	/**
	 * Moves the group to <code>targetDir</code>; each file's new name is <code>template</code>
	 * expanded with "${file.*}" for that file and <code>resolver</code> for everything else.
	 * 
	 * @param deleteSource
	 *            move the files (else copy them)
	 * @param deleteSubdirectories
	 *            remove the directories between master and root left empty
	 * @param keepLastModified
	 *            give the targets the modification time of their sources
	 * @param collision
	 *            fail with {@link CollisionException} instead of replacing an existing target
	 */
	public void move(File targetDir, String template, IStringEvaluator resolver, boolean deleteSource,
			boolean deleteSubdirectories, boolean keepLastModified, boolean collision)
			throws IOException, CollisionException {
		List<File> sources = new ArrayList<>();
		List<File> targets = new ArrayList<>();
		sources.add(master);
		// Index 0 of sources and targets is always the master; the attachments with a file follow
		// in list order.
		targets.add(FileTools.resolvePath(targetDir, FileTools.trimPath(expand(template, master, resolver))));
		for (Attachment attachment : attachments) {
			File file = attachment.getFile();
			if (file == null) {
				continue;
			}
			sources.add(file);
			targets.add(FileTools.resolvePath(targetDir, FileTools.trimPath(expand(template, file, resolver))));
		}
		// Every target is checked before anything is moved, so a collision leaves all files where
		// they were.
		if (collision) {
			for (File target : targets) {
				if (target.exists()) {
					throw new CollisionException(target);
				}
			}
		}
		for (int i = 0; i < sources.size(); i++) {
			File source = sources.get(i);
			File target = targets.get(i);
			// A missing source is skipped, and so is a file that already is its own target,
			// because moving it onto itself would gain nothing.
			if (!source.exists() || source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
				continue;
			}
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("can not create directory '" + parent + "'");
			}
			// Read before the move because the source is gone afterwards.
			long modified = source.lastModified();
			if (deleteSource) {
				Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if (keepLastModified) {
				target.setLastModified(modified);
			}
		}
		if (deleteSource) {
			// Starts at 1 past the master and advances only for attachments with a file, matching
			// how targets was filled.
			int i = 1;
			for (Attachment attachment : attachments) {
				if (attachment.getFile() != null) {
					attachment.setFile(targets.get(i++));
				}
			}
		}
		if (deleteSubdirectories && root != null) {
			// Runs before master is replaced so the directories of the old location are the ones
			// cleaned up.
			deleteEmptyParents(master.getAbsoluteFile().getParentFile(), root.getAbsoluteFile());
		}
		if (deleteSource) {
			// the moved master is the group's master from now on
			master = targets.get(0);
		}
	}

	private static void deleteEmptyParents(File dir, File stop) {
		// Climbs from dir towards stop and ends at stop, outside of it, at a directory that is not
		// empty or can not be listed, or at a failed delete.
		while (dir != null && !dir.equals(stop) && dir.getPath().startsWith(stop.getPath())) {
			String[] rest = dir.list();
			if (rest == null || rest.length > 0 || !dir.delete()) {
				return;
			}
			dir = dir.getParentFile();
		}
	}

	private static String expand(String template, File file, IStringEvaluator resolver) throws IOException {
		IStringEvaluator scoped = ScopedResolver.create(new MapResolver().define("file", new FilenameResolver(file)),
				resolver);
		Matcher m = EXPRESSION.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value;
			try {
				value = scoped.evaluate(m.group(1).trim(), Args.create());
			} catch (EvaluationException e) {
				throw new IOException("can not expand '" + m.group() + "' in '" + template + "'", e);
			}
			// quoteReplacement keeps '\' and '$' in values (e.g. Windows paths) from being read as
			// group references; a null value expands to nothing.
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
