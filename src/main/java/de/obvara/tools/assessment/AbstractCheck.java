/*
 * Base for checks that produce assessment statements. Presentation text falls back along a chain
 * from description to tip to label to id, so a check with only an id still shows that id
 * everywhere. The generate and helper methods build statements with this check as their first
 * subject. The statement constructors copy presentation defaults from any IPresentationSupport
 * subject, so these statements start out with this check's texts and icon.
 */
package de.obvara.tools.assessment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

public abstract class AbstractCheck implements IPresentationSupport {

	private String id;

	private String label;

	private String tip;

	private String description;

	private String iconName;

	private Reference reference;

	/**
	 * Enclosing check, or null for a top-level one; set only at construction.
	 */
	private AbstractCheck parent;

	public AbstractCheck() {
		this(null);
	}

	public AbstractCheck(AbstractCheck parent) {
		this.parent = parent;
	}

	protected CompositeStatement generateComposite(Object subject) {
		// The check itself is the composite's subject, so the composite starts with this check's
		// label, tip, description and icon.
		CompositeStatement result = new CompositeStatement(this);
		return result;
	}

	protected SimpleStatement generateStatement(Object subject,
			StatementSeverity severity, String label, String description) {
		// The statement is created with this check as subject to copy its presentation. Its label,
		// description and subject are then replaced, while its tip and icon stay those of the
		// check.
		SimpleStatement result = new SimpleStatement(this);
		result.setLabel(label);
		result.setDescription(description);
		result.setSeverity(severity);
		result.setSubject(subject);
		return result;
	}

	protected SimpleStatement generateStatementNLS(Object subject,
			StatementSeverity severity, String labelKey, String descriptionKey) {
		// With no bundle, which is the base behaviour, the keys themselves become the label and
		// description; a subclass that returns a bundle gets them looked up.
		if (getMessageBundle() == null) {
			return generateStatement(subject, severity, labelKey,
					descriptionKey);
		}
		return generateStatement(subject, severity, getMessageBundle()
				.getString(labelKey), getMessageBundle().getString(
				descriptionKey));
	}

	protected IStatement genericException(Object subject,
			String additionalInfo) {
		SimpleStatement result = new SimpleStatement(this);
		// Null and empty extra text are treated alike; for example, "x" gives the label "PDF
		// Format error [x]".
		if (additionalInfo != null && additionalInfo.length() > 0) {
			result.setLabel("PDF Format error [" + additionalInfo + "]");
		} else {
			result.setLabel("PDF Format error");
		}
		result.setSeverity(StatementSeverity.ERROR);
		return result;
	}

	@Override
	public String getDescription() {
		if (description == null) {
			return getTip();
		}
		return description;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		if (label == null) {
			return getId();
		}
		return label;
	}

	/**
	 * The base returns null, which makes generateStatementNLS use its keys verbatim.
	 */
	protected IMessageBundle getMessageBundle() {
		return null;
	}

	public AbstractCheck getParent() {
		return parent;
	}

	public Reference getReference() {
		return reference;
	}

	@Override
	public String getTip() {
		if (tip == null) {
			return getLabel();
		}
		return tip;
	}

	protected IStatement notLicensed(Object subject, String additionalInfo) {
		SimpleStatement result = new SimpleStatement(this);
		// Here the extra text replaces the default label outright instead of being bracketed after
		// it.
		if (additionalInfo != null && additionalInfo.length() > 0) {
			result.setLabel(additionalInfo);
		} else {
			result.setLabel("No license for this check");
		}
		result.setSeverity(StatementSeverity.INFORMATION);
		return result;
	}

	protected IStatement notYetImplemented(Object subject,
			String additionalInfo) {
		SimpleStatement result = new SimpleStatement(this);
		if (additionalInfo != null && additionalInfo.length() > 0) {
			result.setLabel("under construction [" + additionalInfo + "]");
		} else {
			result.setLabel("under construction");
		}
		result.setSeverity(StatementSeverity.UNDERCONSTRUCTION);
		return result;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
