package com.rentatix.scripting.javascript.application.pdf;

/**
 * A problem found when compiling a script: where (line, column), the source line, the message
 * and the kind (0, 1: error, 2: warning).
 */
public class ErrorEntry {

	public static final int TYPE_ERROR = 1;

	public static final int TYPE_WARNING = 2;

	private final int column;

	private final int line;

	private final String lineSource;

	private final String message;

	private final int type;

	public ErrorEntry(int line, int column, String lineSource, String message, int type) {
		this.line = line;
		this.column = column;
		this.lineSource = lineSource;
		this.message = message;
		this.type = type;
	}

	public int getColumn() {
		return column;
	}

	public int getLine() {
		return line;
	}

	public String getLineSource() {
		return lineSource;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return line + ":" + column + ": " + message; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
