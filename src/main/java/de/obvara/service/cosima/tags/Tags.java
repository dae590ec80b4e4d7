/*
 * Keeps a static, shared list of tag keywords, filled with the built-in tags and their localized
 * labels when the class loads. Lookups test each tag's name and then its aliases in registration
 * order, so the first match wins; canonicalName maps an alias to that tag's name and addAliases
 * copies aliased map entries to their canonical keys.
 */
package de.obvara.service.cosima.tags;

import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tags {
	private static final List<Tag> keywords = new ArrayList<Tag>();
	static private final IMessageBundle Msg = PACKAGE.Messages;
	static {
		addKeyword(new Tag("cosima", Msg.getString("Tags.cosima.label"), null,
				"ca"));
		addKeyword(new Tag("emailTo", Msg.getString("Tags.emailTo.label"),
				null, "aa"));
		addKeyword(new Tag("emailCc", Msg.getString("Tags.emailCc.label"), null,
				"cc"));
		addKeyword(new Tag("emailSubject", Msg
				.getString("Tags.emailSubject.label"), null, "ed"));
		addKeyword(new Tag("emailMsg", Msg
				.getString("Tags.emailMsg.label"), null, "sa"));
		addKeyword(new Tag("emailMsgLocator", Msg
				.getString("Tags.emailMsgLocator.label"), null, "mb"));
		// An empty alias string gives an empty alias list, so this tag matches only by its name.
		addKeyword(new Tag("emailInteractive", Msg
				.getString("Tags.emailInteractive.label"), null, ""));
	}

	/**
	 * For each key that names or aliases a tag, the value is copied under the tag's name unless
	 * that key already holds a non-null value; e.g. {"aa": v} gains "emailTo": v, and unknown keys
	 * are left alone.
	 */
	static public void addAliases(Map<String, String> map) {
		// iterate over a copy, as canonical names are added to the map
		for (Iterator i = new ArrayList(map.entrySet()).iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Tag tag = lookupKeyword((String) entry.getKey());
			if (tag != null) {
				if (map.get(tag.getName()) == null) {
					map.put(tag.getName(), map.get(entry.getKey()));
				}
			}
		}
	}

	static public void addKeyword(Tag tag) {
		keywords.add(tag);
	}

	/**
	 * Unknown names come back unchanged: "cc" gives "emailCc", while "xyz" gives "xyz".
	 */
	static public String canonicalName(String name) {
		for (Iterator i = getKeywords().iterator(); i.hasNext();) {
			Tag tag = (Tag) i.next();
			if (tag.getName().equals(name)) {
				return name;
			}
			if (tag.getAliasList().contains(name)) {
				return tag.getName();
			}
		}
		return name;
	}

	static public List<Tag> getKeywords() {
		return keywords;
	}

	static public Tag lookupKeyword(String name) {
		for (Iterator i = getKeywords().iterator(); i.hasNext();) {
			Tag tag = (Tag) i.next();
			if (tag.getName().equals(name)) {
				return tag;
			}
			if (tag.getAliasList().contains(name)) {
				return tag;
			}
		}
		return null;
	}

	static public void removeKeyword(Tag tag) {
		keywords.remove(tag);
	}

}
