/*
 * Setters that a scriptable form field exposes for its display mode, visibility, colours, line
 * width, name, print, readonly and required flags, and text size. Colours are passed as untyped
 * Objects.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

public interface IJSSField {
	public void setDisplay(int v);

	public void setFillColor(Object color);

	public void setHidden(boolean v);

	public void setLineWidth(double v);

	public void setName(String name);

	public void setPrint(boolean v);

	public void setReadonly(boolean v);

	public void setRequired(boolean v);

	public void setStrokeColor(Object color);

	public void setTextColor(Object color);

	public void setTextSize(double v);

}
