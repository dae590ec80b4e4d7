/*
 * Describes a file source for a batch: a path template, an optional regular-expression filter and
 * a recursion flag. check validates the filter, and createTarget hands this template to a new file
 * target. The path template is expanded and resolved against the batch path in the same way as for
 * destinations. The label is the path template itself.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.util.regex.Pattern;

public class BatchFileSourceTemplate extends BatchSourceTemplate {

	private String pathTemplate;

	private String regexFilter;

	private boolean recursive = true;

	public BatchFileSourceTemplate() {
		super();
	}

	public BatchFileSourceTemplate(Batch batch) {
		super(batch);
	}

	public void check() throws BatchException {
		super.check();
		try {
			// A malformed pattern makes compile throw; the runtime exception is wrapped so callers
			// see a BatchException.
			if (getRegexFilter() != null) {
				Pattern.compile(getRegexFilter());
			}
		} catch (RuntimeException e) {
			throw new BatchException(e);
		}
	}

	@Override
	public IBatchTarget createTarget(BatchRun run) throws BatchException {
		// The target takes its settings from this template through initFromTemplate.
		BatchFileTarget batchTarget = new BatchFileTarget(run, null);
		batchTarget.initFromTemplate(this);
		return batchTarget;
	}

	/**
	 * Equality rests on the path template and regex filter only; the recursive flag is not
	 * compared.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof BatchFileSourceTemplate)) {
			return false;
		}
		BatchFileSourceTemplate other = (BatchFileSourceTemplate) object;
		// the path template must be the same
		if (pathTemplate == null) {
			return other.pathTemplate == null;
		} else {
			if (!pathTemplate.equals(other.pathTemplate)) {
				return false;
			}
		}
		// the regex filter must be the same
		if (regexFilter == null) {
			return other.regexFilter == null;
		} else {
			if (!regexFilter.equals(other.regexFilter)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getIconName() {
		return "icons/batchfilesourcetemplate";
	}

	public String getLabel() {
		return getPathTemplate();
	}

	@Override
	public File getPathResolved() {
		File dir = getBatch().getPathResolved();
		if (dir == null) {
			return null;
		}
		String d = getPathSample();
		if (d == null) {
			return null;
		}
		return FileTools.resolvePath(dir, d);
	}

	@Override
	public String getPathSample() {
		String template = getPathTemplate();
		if (StringTools.isEmpty(template)) {
			return "";
		}
		try {
			return expand(template);
		} catch (EvaluationException e) {
			return template;
		}
	}

	/**
	 * @return The template describing the source path for the documents
	 */
	public String getPathTemplate() {
		return pathTemplate;
	}

	public String getRegexFilter() {
		return regexFilter;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setPathTemplate(String pathTemplate) {
		this.pathTemplate = pathTemplate;
		triggerChanged("pathTemplate", null, null);
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
		triggerChanged("recursive", null, null);
	}

	public void setRegexFilter(String wildCard) {
		// Blank input such as "  " is stored as null, so check skips the pattern and equals treats
		// it like no filter.
		if (wildCard != null && wildCard.trim().length() == 0) {
			wildCard = null;
		}
		this.regexFilter = wildCard;
		triggerChanged("regexFilter", null, null);
	}
}
