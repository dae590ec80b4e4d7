/*
 * Describes one tag keyword: a name, an optional label and description, and aliases kept as one
 * semicolon-separated string. Missing values fall back in a chain, description to tip, tip to
 * label and label to name, so with only a name set all four return it.
 */
package de.obvara.service.cosima.tags;

import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tag implements IPresentationSupport {
	private String name;
	private String label;
	private String description;
	private String aliases;
	private List<String> aliasList;

	public Tag(String name, String label, String description, String aliases) {
		super();
		this.name = name;
		this.label = label;
		this.description = description;
		this.aliases = aliases;
	}

	/**
	 * @return Returns the aliases.
	 */
	public String getAliases() {
		return aliases;
	}

	public List<String> getAliasList() {
		if (aliasList == null) {
			if (StringTools.isEmpty(getAliases())) {
				aliasList = new ArrayList<String>();
			} else {
				// Split once and cached until setAliases; "ca;cb" gives ["ca", "cb"], a fixed-size
				// list from Arrays.asList that cannot be added to.
				aliasList = Arrays.asList(getAliases().split("\\;"));
			}
		}
		return aliasList;
	}

	public String getDescription() {
		if (description == null) {
			return getTip();
		}
		return description;
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		if (label == null) {
			return getName();
		}
		return label;
	}

	public String getName() {
		return name;
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * @param aliases
	 *            The aliases to set.
	 */
	public void setAliases(String aliases) {
		// Clearing the cache makes the next getAliasList split the new string.
		aliasList = null;
		this.aliases = aliases;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

}
