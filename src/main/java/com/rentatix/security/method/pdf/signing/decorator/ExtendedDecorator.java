/*
 * Builds a signature decorator from its arguments: it reads the icon source, the text and icon
 * alignment and scaling, and the block layout, then sets them on a new ExtendedAppearanceCreator.
 * The static getters each read one named argument, and the instance methods combine them into
 * LayoutOptions for text and icon. The icon is loaded once and cached; when it can't be parsed, a
 * bundled image is used in its place.
 */
package com.rentatix.security.method.pdf.signing.decorator;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.security.method.pdf.signing.CommonSignatureDecorator;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.layout.element.PDLImage;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.tools.enumeration.common.EnumBlockLayout;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StreamLocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.InputStream;

/**
 * A simple decorator for signatures.
 */
public final class ExtendedDecorator extends
		CommonSignatureDecorator {

	public static final String ARG_TEXTSCALEWHEN = "textScaleWhen";
	public static final String ARG_TEXTSCALEPROPORTIONAL = "textScaleProportional";
	public static final String ARG_TEXTVALIGN = "textVAlign";
	public static final String ARG_TEXTHALIGN = "textHAlign";
	public static final String ARG_ICON = "icon";
	public static final String ARG_ICONSCALEWHEN = "iconScaleWhen";
	public static final String ARG_ICONSCALEPROPORTIONAL = "iconScaleProportional";
	public static final String ARG_ICONVALIGN = "iconVAlign";
	public static final String ARG_ICONHALIGN = "iconHAlign";
	public static final String ARG_LAYOUT = "layout";
	
	/**
	 * Resolves the icon argument to a locator, expanding templates through the application locator
	 * factory; with no argument it yields null.
	 */
	public static ILocator getIcon(IArgs args) {
		return ArgTools.getLocator(
				args,
				ARG_ICON,
				null,
				new ExpandingLocatorFactory(
						ApplicationLocatorFactory.get(), TemplateEvaluator
								.get()));
	}

	public static EnumHAlign getIconHAlign(IArgs args) {
		return ArgTools.getEnumItem(
				args,
				EnumHAlign.META,
				ARG_ICONHALIGN);
	}

	/**
	 * Icon and text scaling default to ALWAYS when the argument is absent.
	 */
	public static EnumScaleWhen getIconScaleWhen(IArgs args) {
		return ArgTools.getEnumItem(
				args,
				EnumScaleWhen.META,
				ARG_ICONSCALEWHEN,
				EnumScaleWhen.ALWAYS.getId());
	}

	public static EnumVAlign getIconVAlign(IArgs args) {
		return ArgTools.getEnumItem(
				args,
				EnumVAlign.META,
				ARG_ICONVALIGN);
	}

	public static EnumBlockLayout getLayout(IArgs args) {
		return ArgTools.getEnumItem(args, EnumBlockLayout.META,
				ARG_LAYOUT);
	}

	public static EnumHAlign getTextHAlign(IArgs args) {
		return ArgTools.getEnumItem(
				args,
				EnumHAlign.META,
				ARG_TEXTHALIGN);
	}

	public static EnumScaleWhen getTextScaleWhen(IArgs args) {
		return ArgTools.getEnumItem(
				args,
				EnumScaleWhen.META,
				ARG_TEXTSCALEWHEN,
				EnumScaleWhen.ALWAYS.getId());
	}

	public static EnumVAlign getTextVAlign(IArgs args) {
		return ArgTools.getEnumItem(
				args,
				EnumVAlign.META,
				ARG_TEXTVALIGN);
	}
	
	/**
	 * Defaults to true; text scaling is always proportional instead.
	 */
	public static boolean isIconScaleProportional(IArgs args) {
		return ArgTools.getBool(
				args,
				ARG_ICONSCALEPROPORTIONAL,
				true);
	}

	private static final ILogger Log = PACKAGE.Log;

	private PDLImage icon;

	/**
	 * Builds a fresh creator on each call; a null icon or empty text leaves that element out of
	 * the appearance.
	 */
	@Override
	protected IAppearanceCreator createAppearanceCreator() {
		ExtendedAppearanceCreator ac = new ExtendedAppearanceCreator();
		ac.setText(getText(), getTextLayoutOptions());
		ac.setGraphics(getIcon(), getIconLayoutOptions());
		ac.setLayout(ExtendedDecorator.getLayout(getArgs()));
		ac.setEmbedFonts(isEmbedFonts());
		return ac;
	}

	/**
	 * Caches the loaded icon. With no icon argument it stays null and is looked up again on the
	 * next call.
	 */
	protected PDLImage getIcon() {
		if (icon == null) {
			ILocator iconLocator = getIcon(getArgs());
			if (iconLocator != null) {
				icon = new PDLImage();
				try {
					icon.setSource(iconLocator);
				} catch (PDLParseException e) {
					// A source that fails to parse is logged and replaced by the bundled image.
					Log.log(Level.WARN,
							"can't find icon - " + e.getMessage());
					InputStream in = ExtendedDecorator.class.getResourceAsStream("/icons/unknown.png");
					StreamLocator fallback = new StreamLocator(in, "unknown", "png");
					try {
						icon.setSource(fallback);
					} catch (PDLParseException e1) {
					}
				}
			}
		}
		return icon;
	}

	/**
	 * Built anew from the arguments on each call.
	 */
	protected LayoutOptions getIconLayoutOptions() {
		LayoutOptions layout = new LayoutOptions();
		layout.setScaleWhen(getIconScaleWhen(getArgs()));
		layout.setScaleProportional(isIconScaleProportional(getArgs()));
		layout.setHorizontalAlignment(getIconHAlign(getArgs()));
		layout.setVerticalAlignment(getIconVAlign(getArgs()));
		return layout;
	}

	protected LayoutOptions getTextLayoutOptions() {
		LayoutOptions layout = new LayoutOptions();
		layout.setScaleWhen(getTextScaleWhen(getArgs()));
		layout.setScaleProportional(true);
		layout.setHorizontalAlignment(getTextHAlign(getArgs()));
		layout.setVerticalAlignment(getTextVAlign(getArgs()));
		return layout;
	}
}
