/*
 * Holds one parsed printf-style conversion: separator style, flag characters, field width,
 * precision (default 2) and conversion character (default 's').
 */
package com.rentatix.scripting.javascript.application.pdf.util;

import java.util.HashSet;
import java.util.Set;

/**
 * A format as it can occur after percent sign (%)
 */
public class PrintfFormat {

	/**
	 * Used directly as the style index into NumberTools.numberFormat, so 0 means ',' grouping with
	 * '.' decimals.
	 */
	private int decSep = 0;

	private Set flags = new HashSet();

	private int width = 0;

	private int precision = 2;

	private char convChar = 's';

	public PrintfFormat() {
	}

	public char getConvChar() {
		return convChar;
	}

	public void setConvChar(char convChar) {
		this.convChar = convChar;
	}

	public int getDecSep() {
		return decSep;
	}

	public void setDecSep(int decSep) {
		this.decSep = decSep;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void addFlag(char c) {
		// A repeated flag is stored once.
		flags.add(new Character(c));
	}

	public boolean hasFlag(char c) {
		return flags.contains(new Character(c));
	}
}
