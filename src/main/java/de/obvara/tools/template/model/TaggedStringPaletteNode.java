package de.obvara.tools.template.model;

/**
 * An entry of a palette of template expressions: a group or an expression.
 */
public abstract class TaggedStringPaletteNode {

	private final String label;

	private final TaggedStringPaletteContainer parent;

	protected TaggedStringPaletteNode(TaggedStringPaletteContainer parent, String label) {
		super();
		this.parent = parent;
		this.label = label;
		if (parent != null) {
			// Registers itself with the parent while still constructing, so subclass fields are
			// not yet set when the parent receives it.
			parent.addNode(this);
		}
	}

	public String getLabel() {
		return label;
	}

	public TaggedStringPaletteContainer getParent() {
		return parent;
	}

	@Override
	public String toString() {
		return label;
	}
}
