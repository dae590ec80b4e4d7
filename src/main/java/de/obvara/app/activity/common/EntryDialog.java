package de.obvara.app.activity.common;

/**
 * A dialog asking for one line of text: label and preset entry in, the entry out.
 */
public class EntryDialog extends Dialog {

	private String label;

	private String entry;

	/**
	 * Set only by a blocking open: the text on OK, null on cancel; otherwise it keeps its old
	 * value.
	 */
	private String resultEntry;

	public EntryDialog(IComponent parent) {
		super(parent);
	}

	public String getEntry() {
		return entry;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The text entered, <code>null</code> if the dialog was cancelled.
	 */
	public String getResultEntry() {
		return resultEntry;
	}

	/**
	 * The text the entry starts with.
	 */
	public void setEntry(String entry) {
		this.entry = entry;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setResultEntry(String resultEntry) {
		this.resultEntry = resultEntry;
	}

}
