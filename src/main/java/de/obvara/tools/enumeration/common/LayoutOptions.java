/*
 * Mutable holder of layout settings that starts from each enumeration's default item: ALWAYS
 * scaling, proportional scaling, and CENTER both horizontally and vertically. Setters store any
 * value given, null included, and getters return it as is.
 */
package de.obvara.tools.enumeration.common;

/**
 * How content is placed in a box: scaling rule, proportional scaling and alignment.
 */
public class LayoutOptions {

	/**
	 * Reading META initializes EnumScaleWhen, whose static block marks ALWAYS as default before
	 * getDefault runs here.
	 */
	private EnumScaleWhen scaleWhen = EnumScaleWhen.META.getDefault();

	private boolean scaleProportional = true;

	private EnumHAlign horizontalAlignment = EnumHAlign.META.getDefault();

	private EnumVAlign verticalAlignment = EnumVAlign.META.getDefault();

	public LayoutOptions() {
	}

	public EnumHAlign getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public EnumScaleWhen getScaleWhen() {
		return scaleWhen;
	}

	public EnumVAlign getVerticalAlignment() {
		return verticalAlignment;
	}

	public boolean isScaleProportional() {
		return scaleProportional;
	}

	public void setHorizontalAlignment(EnumHAlign horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setScaleProportional(boolean scaleProportional) {
		this.scaleProportional = scaleProportional;
	}

	public void setScaleWhen(EnumScaleWhen scaleWhen) {
		this.scaleWhen = scaleWhen;
	}

	public void setVerticalAlignment(EnumVAlign verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
}
