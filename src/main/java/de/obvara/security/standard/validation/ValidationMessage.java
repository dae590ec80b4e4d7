/*
 * Carries one validation message with a numeric severity, an optional cause and a creation time.
 * The factory methods fix the severity, 0 for errors, 1 for warnings and 2 for info, and isError,
 * isWarning and isInfo compare against these same numbers. The text is given either directly or as
 * an IMessage that getText turns into a string on first use and then keeps.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessage;

import java.util.Date;

/**
 * A default implementation of a {@link IValidationMessage}
 * 
 *
 */
public class ValidationMessage implements IValidationMessage {

	public static IValidationMessage createError(IMessage message) {
		return new ValidationMessage(0, message);
	}

	public static IValidationMessage createError(IMessage message, Throwable cause) {
		return new ValidationMessage(0, message, cause);
	}

	public static IValidationMessage createError(String message) {
		return new ValidationMessage(0, message);
	}

	public static IValidationMessage createError(String message, Throwable cause) {
		return new ValidationMessage(0, message, cause);
	}

	public static IValidationMessage createInfo(IMessage message) {
		return new ValidationMessage(2, message);
	}

	public static IValidationMessage createInfo(String message) {
		return new ValidationMessage(2, message);
	}

	public static IValidationMessage createWarning(IMessage message) {
		return new ValidationMessage(1, message);
	}

	public static IValidationMessage createWarning(String message) {
		return new ValidationMessage(1, message);
	}

	/**
	 * Every constructor overwrites this starting -1, so a built message always has the level it
	 * was given.
	 */
	private int level = -1;

	private String text;

	private IMessage textMessage;

	private Date timestamp;

	/**
	 * Null when a constructor without a cause is used, which all createInfo and createWarning
	 * factories do.
	 */
	private final Throwable errorCause;

	public ValidationMessage(int level, IMessage textMessage) {
		this(level, textMessage, null);
	}

	public ValidationMessage(int level, IMessage textMessage, Throwable cause) {
		super();
		this.level = level;
		this.textMessage = textMessage;
		this.errorCause = cause;
		// The time comes from DateEnvironment's current time, so it follows whatever clock that
		// environment supplies.
		this.timestamp = DateEnvironment.get().now();
	}

	public ValidationMessage(int level, String text) {
		this(level, text, null);
	}

	public ValidationMessage(int level, String text, Throwable cause) {
		super();
		this.level = level;
		this.text = text;
		this.errorCause = cause;
		this.timestamp = DateEnvironment.get().now();
	}

	/**
	 * @see Throwable#getCause()
	 * @return An exception if the message is created from an exception cause
	 *         (optional).
	 */
	@Override
	public Throwable getErrorCause() {
		return errorCause;
	}

	/**
	 * @see IValidationMessage#getSeverity()
	 */
	@Override
	public int getSeverity() {
		return level;
	}

	/**
	 * @see IValidationMessage#getText()
	 */
	@Override
	public String getText() {
		// The IMessage is resolved once and cached in text; later calls return that string even if
		// the IMessage would now give different text, and null is returned when both are absent.
		if (text == null) {
			if (textMessage != null) {
				text = textMessage.getString();
			}
		}
		return text;
	}

	/**
	 * @see IValidationMessage#getTimestamp()
	 */
	@Override
	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean isError() {
		// The 0, 1 and 2 checks match the mapping that ValidationState.addMessage uses when it
		// logs error, warning and info.
		return getSeverity() == 0;
	}

	/**
	 * @see IValidationMessage#isInfo()
	 */
	@Override
	public boolean isInfo() {
		return getSeverity() == 2;
	}

	/**
	 * @see IValidationMessage#isWarning()
	 */
	@Override
	public boolean isWarning() {
		return getSeverity() == 1;
	}

	/**
	 * Replaces the construction time; no check is made, so null is accepted.
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
