package com.rentatix.scripting.javascript.application.scriptable.pdf;

public class Constants {
	/*
	 * app.media.paramsType
	 */
	public static final int SCALE_HOW_PROPORTIONAL = 0;

	/**
	 * Values 0 and 1 select how scaling treats the aspect ratio.
	 */
	public static final int SCALE_HOW_ANAMORPHIC = 1;

	/*
	 * app.media.paramScaleCondition
	 */
	public static final int SCALE_WHEN_ALWAYS = 0; // always scale (default)

	public static final int SCALE_WHEN_NEVER = 1; // never scale

	public static final int SCALE_WHEN_TOO_BIG = 2; // only scale down if too big

	public static final int SCALE_WHEN_TOO_SMALL = 3; // only scale up if too small

	/**
	 * Values 0..3 for field visibility and printing, in the order visible, hidden, no print, no
	 * view.
	 */
	public static final int DISPLAY_VISIBLE = 0;

	public static final int DISPLAY_HIDDEN = 1;

	public static final int DISPLAY_NOPRINT = 2;

	public static final int DISPLAY_NOVIEW = 3;

	/*
	 * Highlight. Providing one of these values alters the way the field reacts when
	 * the user clicks it.
	 */
	public static final String HIGHLIGHT_NONE = "none"; // no highlighting

	public static final String HIGHLIGHT_INVERT = "invert"; // inverts its content

	public static final String HIGHLIGHT_PUSH = "push";// creates in raised style

	public static final String HIGHLIGHT_OUTLINE = "outline"; // inverts border

	/*
	 * zoomtype The zoomtype object contains constants that define page zooming
	 * styles in a PDF document. When setting the page zoom factor, use one of these
	 * constants.
	 */
	// No zoom.
	public static final String ZOOMTYPE_NoVary = "NoVary";

	public static final String ZOOMTYPE_FitWidth = "FitWidth"; // Fit page width

	public static final String ZOOMTYPE_FitHeight = "FitHeight"; // Fit page height

	public static final String ZOOMTYPE_FitPage = "FitPage";// Fit page

	public static final String ZOOMTYPE_FitVisibleWidth = "FitVisibleWidth"; // Fit visible width of the page

	public static final String ZOOMTYPE_Preferred = "Preferred"; // User preference

	public static final String ZOOMTYPE_ReflowWidth = "ReflowWidth"; // Reflow width

	/*
	 * buttonSetIcon
	 */
	// No icon; caption only
	public static final int POSITION_TextOnly = 0;

	// No caption; icon only
	public static final int POSITION_IconOnly = 1;

	// Caption below the icon.
	public static final int POSITION_IconTextV = 2;

	// Caption above the icon.
	public static final int POSITION_TextIconV = 3;

	// Caption to the right of the icon.
	public static final int POSITION_IconTextH = 4;

	// Caption to the left of the icon.
	public static final int POSITION_TextIconH = 5;

	// Caption centered over an icon scaled to fit the button.
	public static final int POSITION_Overlay = 6;

}
