package de.obvara.tools.template.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of palette entries.
 */
public class TaggedStringPaletteContainer extends TaggedStringPaletteNode {

	private final String id;

	private final List<TaggedStringPaletteNode> nodes = new ArrayList<TaggedStringPaletteNode>();

	/**
	 * A top level group.
	 */
	public TaggedStringPaletteContainer(String label) {
		// The label doubles as the id.
		this(label, label);
	}

	/**
	 * A top level group with an id.
	 */
	public TaggedStringPaletteContainer(String id, String label) {
		super(null, label);
		this.id = id;
	}

	/**
	 * A group within parent.
	 */
	public TaggedStringPaletteContainer(TaggedStringPaletteContainer parent, String label) {
		super(parent, label);
		// Nested groups use their label as id.
		this.id = label;
	}

	/**
	 * Called by the node constructor, so nodes are kept in creation order.
	 */
	protected void addNode(TaggedStringPaletteNode node) {
		nodes.add(node);
	}

	public String getId() {
		return id;
	}

	public List<TaggedStringPaletteNode> getNodes() {
		// Read-only view; nodes added later show through it.
		return Collections.unmodifiableList(nodes);
	}
}
