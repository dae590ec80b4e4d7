package de.obvara.pdf.layout.html.form;

import de.obvara.pdf.layout.html.parser.PDLTextHtmlParser;
import de.obvara.pdf.layout.html.tag.PDLHtmlTagFactory;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.util.Map;

/**
 * Lays the controls of HTML forms out as text: an input or button shows its value (a text input
 * without value a blank line), a check box or radio button its state, a select its selected
 * option, a text area its content.
 */
public class PDLFormTagFactory extends PDLHtmlTagFactory {

	/**
	 * Parse state of the current select and option. Nesting is not tracked: the first select end
	 * tag clears it.
	 */
	private boolean inSelect;

	private boolean inOption;

	private boolean optionSelected;

	@Override
	public boolean handleEndTag(PDLTextHtmlParser parser, String tag) throws PDLParseException {
		switch (tag) {
		case "select": //$NON-NLS-1$
			inSelect = false;
			// Text after the select shows again, even if an option was left open.
			parser.setSuppressText(false);
			return true;
		case "option": //$NON-NLS-1$
			inOption = false;
			// Back to the select's suppression, so text between options stays hidden.
			parser.setSuppressText(inSelect);
			return true;
		case "textarea": //$NON-NLS-1$
		case "form": //$NON-NLS-1$
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean handleStartTag(PDLTextHtmlParser parser, String tag, Map<String, String> attributes)
			throws PDLParseException {
		switch (tag) {
		case "form": //$NON-NLS-1$
		case "textarea": //$NON-NLS-1$
			return true;
		case "input": { //$NON-NLS-1$
			// A missing type means a text input.
			String type = attributes.getOrDefault("type", "text").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
			if ("hidden".equals(type)) { //$NON-NLS-1$
				return true;
			}
			if ("checkbox".equals(type) || "radio".equals(type)) { //$NON-NLS-1$ //$NON-NLS-2$
				parser.addText(attributes.containsKey("checked") ? "[x]" : "[ ]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return true;
			}
			String value = attributes.get("value"); //$NON-NLS-1$
			parser.addText(value == null || value.isEmpty() ? "__________" : "[" + value + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		case "select": //$NON-NLS-1$
			inSelect = true;
			parser.setSuppressText(true);
			return true;
		case "option": //$NON-NLS-1$
			inOption = true;
			optionSelected = attributes.containsKey("selected"); //$NON-NLS-1$
			// Only a selected option inside a select shows its text. An option outside any select
			// is hidden too.
			parser.setSuppressText(!(inSelect && optionSelected));
			return true;
		default:
			return false;
		}
	}

	public boolean isInOption() {
		return inOption;
	}
}
