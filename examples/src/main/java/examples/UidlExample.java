package examples;

import de.obvara.app.properties.uidl.awt.PropertiesPageUpdateView;
import de.obvara.tools.locator.FileLocator;
import de.obvara.uidl.io.UIDLIO;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;
import de.obvara.uidl.visitor.CommonUIDLRenderer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Does what a caller of the UIDL library does: loads a UI description from JSON, saves it,
 * renders it to Swing widgets through a visitor and fills them from a scope through
 * {@link PropertiesPageUpdateView}. Usage: <code>&lt;in.json&gt; &lt;out.json&gt;
 * [name=value...]</code>; the values form the map "model" of the scope.
 */
public class UidlExample {

	/**
	 * Makes a Swing widget for each panel, label and text field, registered under its id.
	 */
	static class SwingRenderer extends CommonUIDLRenderer {
		@Override
		public Object visitFromLabel(UIDLLabel label) {
			label.setImpl(new JLabel());
			registerComponent(label.getId(), label.getImpl());
			return label.getImpl();
		}

		@Override
		public Object visitFromPanel(UIDLPanel panel) {
			panel.setImpl(new JPanel());
			registerComponent(panel.getId(), panel.getImpl());
			// The panel gets its widget and registration before super visits its children.
			super.visitFromPanel(panel);
			return panel.getImpl();
		}

		@Override
		public Object visitFromTextField(UIDLTextField field) {
			field.setImpl(new JTextField());
			registerComponent(field.getId(), field.getImpl());
			return field.getImpl();
		}
	}

	public static void main(String[] args) throws Exception {
		UIDLIO io = new UIDLIO();
		UIDLUI ui = io.deserialize(new FileLocator(new File(args[0])));
		io.serialize(ui, new FileLocator(new File(args[1])));
		// Reads the saved file back, so what gets rendered is what serialization wrote.
		ui = io.deserialize(new FileLocator(new File(args[1])));

		SwingRenderer renderer = new SwingRenderer();
		ui.accept(renderer);
		Map<String, Object> model = new HashMap<>();
		for (int i = 2; i < args.length; i++) {
			// Limit 2 keeps later "=" in the value, so "a=b=c" gives key "a" and value "b=c". An
			// argument without "=" throws ArrayIndexOutOfBoundsException.
			String[] pair = args[i].split("=", 2);
			model.put(pair[0], pair[1]);
		}
		UIDLScope scope = new UIDLScope(null, null, null);
		scope.put("model", model);
		PropertiesPageUpdateView view = new PropertiesPageUpdateView();
		view.setScope(scope);
		// A second pass over the same model, after the renderer created the widgets, fills them
		// from the scope.
		ui.accept(view);

		for (Map.Entry<String, Object> entry : renderer.getComponents().entrySet()) {
			Object widget = entry.getValue();
			// Widgets other than labels and text fields print empty text.
			String text = widget instanceof JLabel ? ((JLabel) widget).getText()
					: widget instanceof JTextField ? ((JTextField) widget).getText() : "";
			System.out.println(entry.getKey() + ": " + widget.getClass().getSimpleName() + " '" + text + "'");
		}
	}

}
