package de.obvara.stage.report.model;

/**
 * The Model of a message
 */
public class Message {

	/** The message type */
	public String type;

	/** The message text */
	public String text;

	/** The message severity */
	public int severity;

	/**
	 * Severity is copied unchanged from the validation message; type holds the localized level
	 * label.
	 */
	public Message(int severity, String type, String text) {
		this.severity = severity;
		this.type = type;
		this.text = text;
	}

}
