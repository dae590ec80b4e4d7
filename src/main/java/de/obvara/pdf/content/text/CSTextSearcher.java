package de.obvara.pdf.content.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the text a content stream shows for a string (ignoring case and differences in white
 * space).
 */
public class CSTextSearcher extends CSTextCollector {

	private String searchString;

	/**
	 * The occurrences in the content last interpreted.
	 */
	public List<CSTextSearchHit> getHits() {
		List<CSTextSearchHit> hits = new ArrayList<>();
		// A null or blank search string gives no hits.
		if (searchString == null || searchString.trim().isEmpty()) {
			return hits;
		}
		List<CSTextElement> elements = getElements();
		List<Integer> offsets = new ArrayList<>();
		// The offsets index the unnormalized text; they are used on the normalized text, which
		// relies on normalize keeping the length.
		String text = normalize(buildText(elements, offsets));
		String needle = normalize(searchString.trim());
		int index = text.indexOf(needle);
		while (index >= 0) {
			int end = index + needle.length();
			List<CSTextElement> hitElements = new ArrayList<>();
			for (int i = 0; i < elements.size(); i++) {
				int start = offsets.get(i);
				int stop = start + elements.get(i).getText().length();
				// Partial overlap counts: a hit over 3 to 6 takes an element spanning 5 to 7.
				if (stop > index && start < end) {
					hitElements.add(elements.get(i));
				}
			}
			// The hit carries the search string as given, not the text matched.
			hits.add(new CSTextSearchHit(searchString, hitElements));
			// Searching resumes after the hit, so hits never overlap: "aa" is found once in "aaa".
			index = text.indexOf(needle, end);
		}
		return hits;
	}

	public String getSearchString() {
		return searchString;
	}

	/**
	 * Lower case with every white space character as a blank (keeps the length).
	 */
	private static String normalize(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			sb.append(Character.isWhitespace(c) ? ' ' : c);
		}
		return sb.toString().toLowerCase(Locale.ROOT);
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
}
