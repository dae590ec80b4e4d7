package de.obvara.tools.swt;

import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.common.EnumIconSize;

/**
 * SWT helpers: standard layouts, shells, icons (found beside classes, by size, with a blank
 * placeholder where an icon is missing), texts and conversions.
 */
public class SWTTools {

	/**
	 * Tried in this order; the first readable file wins.
	 */
	private static final String[] ICON_EXTENSIONS = { ".png", ".gif", ".ico", ".bmp" };

	/** Shared images per display, disposed with the display. */
	private static final Map<Display, Map<String, Image>> images = new HashMap<>();

	/**
	 * Measured once, lazily, on the first call from a UI thread; guarded by the class lock of
	 * getTextInsets.
	 */
	private static Point textInsets;

	private SWTTools() {
	}

	/**
	 * Sets the standard spacing and either the standard margins or none, for grid, row, form
	 * and fill layouts.
	 */
	public static void configureLayout(Layout layout, boolean margins) {
		Point spacing = LayoutConstants.getSpacing();
		// The per-side margins are always reset to 0, so only marginWidth and marginHeight apply;
		// without margins those are 0 too.
		Point m = margins ? LayoutConstants.getMargins() : new Point(0, 0);
		if (layout instanceof GridLayout) {
			GridLayout grid = (GridLayout) layout;
			grid.horizontalSpacing = spacing.x;
			grid.verticalSpacing = spacing.y;
			grid.marginWidth = m.x;
			grid.marginHeight = m.y;
			grid.marginLeft = 0;
			grid.marginRight = 0;
			grid.marginTop = 0;
			grid.marginBottom = 0;
		} else if (layout instanceof RowLayout) {
			RowLayout row = (RowLayout) layout;
			// Row and fill layouts have one spacing, taken along their direction.
			row.spacing = row.type == SWT.VERTICAL ? spacing.y : spacing.x;
			row.marginWidth = m.x;
			row.marginHeight = m.y;
			row.marginLeft = 0;
			row.marginRight = 0;
			row.marginTop = 0;
			row.marginBottom = 0;
		} else if (layout instanceof FormLayout) {
			FormLayout form = (FormLayout) layout;
			// FormLayout has one spacing; the horizontal value is used.
			form.spacing = spacing.x;
			form.marginWidth = m.x;
			form.marginHeight = m.y;
			form.marginLeft = 0;
			form.marginRight = 0;
			form.marginTop = 0;
			form.marginBottom = 0;
		} else if (layout instanceof FillLayout) {
			FillLayout fill = (FillLayout) layout;
			fill.spacing = fill.type == SWT.VERTICAL ? spacing.y : spacing.x;
			fill.marginWidth = m.x;
			fill.marginHeight = m.y;
		}
	}

	/**
	 * Gives a new shell the application's window icons (as JFace windows get them).
	 */
	public static void configureShell(Shell shell) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		// Only when default images were set; otherwise the shell keeps its own.
		Image[] defaults = Window.getDefaultImages();
		if (defaults != null && defaults.length > 0) {
			shell.setImages(defaults);
		}
	}

	private static ImageData createPlaceholder(int pixels) {
		// 24-bit direct palette with an all-zero alpha array, so the placeholder is fully
		// transparent but still takes the size of a real icon.
		ImageData data = new ImageData(pixels, pixels, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.alphaData = new byte[pixels * pixels];
		return data;
	}

	private static URL findResource(String name, Class<?> clazz, ClassLoader loader) {
		// Class loaders expect names without a leading slash; Class.getResource reads one as
		// absolute and resolves others against the class's package.
		String absolute = name.startsWith("/") ? name.substring(1) : name;
		URL url = null;
		if (loader != null) {
			url = loader.getResource(absolute);
		}
		// The loader is tried before the class; the class tries the name as given, then as
		// absolute.
		if (url == null && clazz != null) {
			url = clazz.getResource(name);
			if (url == null) {
				url = clazz.getResource("/" + absolute);
			}
		}
		// This class's loader is used only when neither loader nor class is given.
		if (url == null && loader == null && clazz == null) {
			url = SWTTools.class.getClassLoader().getResource(absolute);
		}
		return url;
	}

	private static List<String> getCandidates(String name, int pixels) {
		List<String> candidates = new ArrayList<>();
		int slash = name.lastIndexOf('/');
		// A dot after the last slash means the extension is given, and that file is the only
		// candidate. Otherwise "open" at 16 pixels tries "open_16.png", ".gif", ".ico", ".bmp",
		// then "open.png" and the rest.
		if (name.lastIndexOf('.') > slash) {
			candidates.add(name);
			return candidates;
		}
		for (String ext : ICON_EXTENSIONS) {
			candidates.add(name + "_" + pixels + ext);
		}
		for (String ext : ICON_EXTENSIONS) {
			candidates.add(name + ext);
		}
		return candidates;
	}

	/**
	 * The icon of the given size as image on the display. A shared image (cached) is kept
	 * until the display is disposed and must not be disposed by the caller; otherwise the
	 * caller owns the image.
	 */
	public static Image getImage(String name, Class<?> clazz, ClassLoader loader,
			EnumIconSize size, Display display, boolean cached) {
		if (display == null) {
			// The current display on a UI thread, else the default one.
			display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		}
		if (!cached) {
			// An uncached image belongs to the caller, who must dispose it.
			return new Image(display, loadImageData(name, clazz, loader, size, false));
		}
		// Loaders are told apart by identity, classes by name, and the pixel size is part of the
		// key: class a.B, no loader, "open" at 16 pixels gives "a.B:open@16".
		String key = (loader == null ? "" : System.identityHashCode(loader) + ":")
				+ (clazz == null ? "" : clazz.getName() + ":") + name + "@" + pixels(size);
		// One lock guards the whole cache, the dispose hook included.
		synchronized (images) {
			Map<String, Image> map = images.get(display);
			if (map == null) {
				map = new HashMap<>();
				images.put(display, map);
				final Display d = display;
				// Registered once per display, when its map is created; disposes all cached images
				// of that display together with it.
				display.disposeExec(() -> {
					synchronized (images) {
						Map<String, Image> removed = images.remove(d);
						if (removed != null) {
							for (Image image : removed.values()) {
								image.dispose();
							}
						}
					}
				});
			}
			Image image = map.get(key);
			// A cached image that was disposed is replaced by a fresh one.
			if (image == null || image.isDisposed()) {
				// loadImageData never returns null, so a missing icon is cached as its blank
				// placeholder.
				image = new Image(display, loadImageData(name, clazz, loader, size, true));
				map.put(key, image);
			}
			return image;
		}
	}

	/**
	 * The offset from the bounds of a text field to its text (x: left, y: top).
	 */
	public static synchronized Point getTextInsets() {
		if (textInsets == null) {
			// Fallback of 2 each way when no display is current; it isn't stored, so a later call
			// on the UI thread still measures.
			Point result = new Point(2, 2);
			Display display = Display.getCurrent();
			if (display != null) {
				Shell shell = new Shell(display);
				try {
					Text text = new Text(shell, SWT.BORDER | SWT.SINGLE);
					// computeTrim of an empty client area gives the border around the text: trim.x
					// = -3 means a left inset of 3.
					Rectangle trim = text.computeTrim(0, 0, 0, 0);
					result = new Point(-trim.x, -trim.y);
				} finally {
					// The throwaway shell is disposed even if measuring fails.
					shell.dispose();
				}
				textInsets = result;
			} else {
				return result;
			}
		}
		// A copy, since Point is mutable and the cached value must not change.
		return new Point(textInsets.x, textInsets.y);
	}

	/**
	 * How far a text field extends beyond its text (x: left, y: top), the same as the insets.
	 */
	public static Point getTextOutsets() {
		return getTextInsets();
	}

	/**
	 * The icon data of the given size: a size specific file ("name_16.png") or a general one
	 * ("name.png", ".gif", ".ico", ".bmp"), scaled to the size; a blank image when there is
	 * none.
	 */
	public static ImageData loadImageData(String name, Class<?> clazz, ClassLoader loader,
			EnumIconSize size, boolean cached) {
		int pixels = pixels(size);
		if (name != null) {
			// An unreadable file is logged and the next candidate is tried.
			for (String candidate : getCandidates(name, pixels)) {
				URL url = findResource(candidate, clazz, loader);
				if (url == null) {
					continue;
				}
				try (InputStream is = url.openStream()) {
					ImageData[] data = new ImageLoader().load(is);
					if (data.length > 0) {
						// pick chooses the frame nearest the size (as in .ico files with several),
						// scale then makes it exact.
						return scale(pick(data, pixels), pixels);
					}
				} catch (IOException | SWTException e) {
					PACKAGE.Log.warn("icon {} unreadable ({})", url, e.getMessage());
				}
			}
		}
		// With no name or no readable file a blank image of the size is returned.
		return createPlaceholder(pixels);
	}

	/**
	 * Lets the Return key open the selected element of the viewer (as a double click does)
	 * instead of pressing the default button of the dialog.
	 */
	public static void mapOpenToReturnKey(StructuredViewer viewer) {
		viewer.getControl().addListener(SWT.Traverse, e -> {
			// doit false stops the traversal, so Return stays with the control instead of pressing
			// the default button.
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});
	}

	private static ImageData pick(ImageData[] data, int pixels) {
		ImageData best = data[0];
		for (ImageData each : data) {
			// Nearest width wins, on a tie the greater depth; for 16 pixels a 16 wide frame beats
			// 32 and 48. Height is not compared.
			int d = Math.abs(each.width - pixels);
			int b = Math.abs(best.width - pixels);
			if (d < b || (d == b && each.depth > best.depth)) {
				best = each;
			}
		}
		return best;
	}

	private static int pixels(EnumIconSize size) {
		// Null means small.
		return size == null ? EnumIconSize.SMALL.getPixels() : size.getPixels();
	}

	private static ImageData scale(ImageData data, int pixels) {
		// Exact frames are returned as loaded; all others are scaled to a square, whatever their
		// aspect ratio.
		if (data.width == pixels && data.height == pixels) {
			return data;
		}
		return data.scaledTo(pixels, pixels);
	}

	/**
	 * Enables or disables the control and all controls inside it.
	 */
	public static void setEnabled(Control control, boolean enabled) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// Each child is set as well, so every control inside shows the new state.
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabled(child, enabled);
			}
		}
	}

	/**
	 * Shows the secret in the (password) field; null as empty.
	 */
	public static void setText(Text text, Secret secret) {
		// Text.setText takes a String, so the chars are copied into one.
		setText(text, secret == null ? null : new String(secret.getChars()));
	}

	/**
	 * Sets the text of a text field, label, button, combo, group or link; null as empty.
	 */
	public static void setText(Control control, String value) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// Null clears the control.
		String text = value == null ? "" : value;
		if (control instanceof Text) {
			((Text) control).setText(text);
		} else if (control instanceof Label) {
			((Label) control).setText(text);
		} else if (control instanceof CLabel) {
			((CLabel) control).setText(text);
		} else if (control instanceof StyledText) {
			((StyledText) control).setText(text);
		} else if (control instanceof Button) {
			((Button) control).setText(text);
		} else if (control instanceof Combo) {
			((Combo) control).setText(text);
		} else if (control instanceof Group) {
			((Group) control).setText(text);
		} else if (control instanceof Link) {
			((Link) control).setText(text);
		} else {
			// A control without text fails loudly instead of being ignored.
			throw new IllegalArgumentException("no text in " + control.getClass().getName());
		}
	}

	/**
	 * The SWT path of a Java2D shape outline.
	 */
	public static Path toPath(Device device, PathIterator iterator) {
		Path path = new Path(device);
		// Six floats hold the up to three points of a cubic segment; each case reads only its own.
		float[] c = new float[6];
		while (!iterator.isDone()) {
			switch (iterator.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(c[0], c[1]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(c[0], c[1]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(c[0], c[1], c[2], c[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.cubicTo(c[0], c[1], c[2], c[3], c[4], c[5]);
				break;
			case PathIterator.SEG_CLOSE:
				path.close();
				break;
			default:
				break;
			}
			iterator.next();
		}
		return path;
	}

	/**
	 * The RGB of a color given as components 0..1 (gray for one component, RGB for three,
	 * CMYK for four); black for none.
	 */
	public static RGB toRGB(float[] color) {
		if (color == null || color.length == 0) {
			return new RGB(0, 0, 0);
		}
		if (color.length == 1) {
			int g = to255(color[0]);
			return new RGB(g, g, g);
		}
		if (color.length >= 4) {
			// CMYK: each channel is (1 - c) * (1 - k); c = 0.2, k = 0.5 gives 0.4, that is 102.
			// Components past the fourth are ignored.
			float k = color[3];
			return new RGB(to255((1 - color[0]) * (1 - k)), to255((1 - color[1]) * (1 - k)),
					to255((1 - color[2]) * (1 - k)));
		}
		return new RGB(to255(color[0]), to255(color[1]), to255(color[2]));
	}

	private static int to255(float value) {
		// Rounded and clamped: 0.5 gives 128 (127.5 rounds up); values outside 0..1 become 0 or
		// 255.
		return Math.max(0, Math.min(255, Math.round(value * 255)));
	}
}
