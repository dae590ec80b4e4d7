/*
 * Writes a JSON UI description to a temporary file and loads it with UIDLIO into a UIDLUI tree. It
 * renders the tree, saves it, then loads and renders the saved copy. Rendering is two visitor
 * passes over one tree. SwingRenderer creates a widget per component and registers it by id.
 * PropertiesPageUpdateView then fills those widgets from a scope holding a person map. The other
 * tests build the same shape with UIDLBuilder and read the texts against an empty scope, and check
 * that an unknown name raises a FieldException that mentions it.
 */
package de.obvara.uidl.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.app.properties.uidl.awt.PropertiesPageUpdateView;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.reflect.FieldException;
import de.obvara.uidl.common.UIDLBuilder;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLPanel;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.model.UIDLUI;
import de.obvara.uidl.visitor.CommonUIDLRenderer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads a UI description from JSON, saves it and loads it back, then renders it through the
 * visitors: a renderer makes Swing widgets, the update view fills them from the scope.
 */
class UIDLIOTest {

	/**
	 * Makes one Swing widget per component and registers it under the component id.
	 */
	static class SwingRenderer extends CommonUIDLRenderer {
		/**
		 * Leaf visit: stores the new widget on the component and registers it. It does not call
		 * super, since a label has no children.
		 */
		@Override
		public Object visitFromLabel(UIDLLabel label) {
			label.setImpl(new JLabel());
			registerComponent(label.getId(), label.getImpl());
			return label.getImpl();
		}

		@Override
		public Object visitFromPanel(UIDLPanel panel) {
			JPanel impl = new JPanel();
			panel.setImpl(impl);
			registerComponent(panel.getId(), impl);
			super.visitFromPanel(panel);
			return impl;
		}

		@Override
		public Object visitFromTextField(UIDLTextField field) {
			field.setImpl(new JTextField());
			registerComponent(field.getId(), field.getImpl());
			return field.getImpl();
		}
	}

	private static final String JSON = "{ // a person page\n"
			+ "\"component\": {\"@type\": \"de.obvara.uidl.model.UIDLPanel\", \"id\": \"page\", \"value\": \"@person\","
			+ " \"children\": ["
			+ "  {\"@type\": \"de.obvara.uidl.model.UIDLLabel\", \"id\": \"caption\", \"text\": \"Name\"},"
			+ "  {\"@type\": \"de.obvara.uidl.model.UIDLTextField\", \"id\": \"name\", \"text\": \"@name\"}]}}";

	private static Map<String, Object> render(UIDLUI ui) {
		SwingRenderer renderer = new SwingRenderer();
		// The renderer must run first, because the update view fills the widgets that the renderer
		// stored on each component.
		ui.accept(renderer);
		Map<String, Object> person = new HashMap<>();
		person.put("name", "Alice");
		UIDLScope scope = new UIDLScope(null, null, null);
		// person is the only entry in the scope, so the panel's @person reference has nothing else
		// to bind to.
		scope.put("person", person);
		PropertiesPageUpdateView view = new PropertiesPageUpdateView();
		view.setScope(scope);
		// The update view resolves "@name" from the panel's value, which is why the field ends up
		// with the person map's name.
		ui.accept(view);
		return renderer.getComponents();
	}

	@Test
	void loadSaveLoadAndRender(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("page.json");
		Files.writeString(source, JSON);
		UIDLIO io = new UIDLIO();
		UIDLUI ui = io.deserialize(new FileLocator(source.toFile()));
		assertTrue(ui.getComponent() instanceof UIDLPanel);
		assertEquals(2, ((UIDLPanel) ui.getComponent()).getChildren().size());
		// Loading must set each child's parent back to the panel holding it.
		assertEquals(ui.getComponent(), ((UIDLPanel) ui.getComponent()).getChildren().get(1).getParent());

		Map<String, Object> widgets = render(ui);
		assertEquals("Name", ((JLabel) widgets.get("caption")).getText());
		assertEquals("Alice", ((JTextField) widgets.get("name")).getText());
		assertTrue(widgets.get("page") instanceof JPanel);

		Path saved = dir.resolve("saved.json");
		// The saved file is loaded into a new tree and rendered with fresh widgets, so matching
		// texts show that the save kept the references.
		io.serialize(ui, new FileLocator(saved.toFile()));
		UIDLUI again = io.deserialize(new FileLocator(saved.toFile()));
		Map<String, Object> widgetsAgain = render(again);
		assertEquals("Name", ((JLabel) widgetsAgain.get("caption")).getText());
		assertEquals("Alice", ((JTextField) widgetsAgain.get("name")).getText());
	}

	@Test
	void builderKeepsLabelAndFieldText() {
		// createPanel opens a panel that collects the label and text field until end closes it;
		// getUI then returns the finished tree.
		UIDLUI ui = new UIDLBuilder().createPanel().createLabel("Name").createTextField("Bob").end().getUI();
		UIDLPanel panel = (UIDLPanel) ui.getComponent();
		UIDLScope scope = new UIDLScope(null, null, null);
		// Texts are values evaluated against a scope. These are literals, so the empty scope is
		// enough.
		assertEquals("Name", ((UIDLLabel) panel.getChildren().get(0)).getText().getValue(scope));
		assertEquals("Bob", ((UIDLTextField) panel.getChildren().get(1)).getText().getValue(scope));
	}

	@Test
	void unboundFieldIsAFieldExceptionNamingIt() {
		UIDLScope scope = new UIDLScope(null, null, null);
		// basicGetValue throws for an unbound name instead of returning null.
		FieldException e = assertThrows(FieldException.class, () -> scope.basicGetValue("nosuch"));
		assertTrue(e.getMessage().contains("nosuch"));
	}
}
