package de.obvara.directorysigner.component;

import de.obvara.tools.digester.DigesterBasedParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester.Digester;

/**
 * Parses a component XML file; only the last component element found is kept.
 */
public class ComponentParser extends DigesterBasedParser {

	private ComponentDigesterObjectFactory factory;

	private CPComponent component;

	public ComponentParser() {
		super();
	}

	/**
	 * @see org.apache.commons.digester.Digester
	 * @param digester
	 * 
	 */
	public static void defineRules(Digester digester, ComponentDigesterObjectFactory factory) {
		// Components and files match at any depth; each file is added to the object below it on
		// the stack.
		digester.addFactoryCreate("*/component", factory);
		digester.addSetNext("*/component", "addComponent");

		digester.addFactoryCreate("*/file", factory);
		digester.addSetNext("*/file", "addFile");
	}

	public void addComponent(CPComponent component) {
		// A later component replaces an earlier one.
		this.component = component;
	}

	/**
	 * Implementors of this method should use it to add additional customization
	 * to the digester it is called upon like custom digester rules.
	 * 
	 * @param digester
	 *            The digester instance that should be customized.
	 */
	@Override
	protected void customizeDigester(Digester digester) {
		super.customizeDigester(digester);
		factory = new ComponentDigesterObjectFactory();
		defineRules(digester, factory);
	}

	/**
	 * @return Returns the component.
	 */
	public CPComponent getComponent() {
		return component;
	}

	@Override
	public Object parse(InputStream in) throws IOException {
		// Reset so a repeated parse never returns a previous result.
		component = null;
		// The parser is pushed first so that component elements are handed to addComponent.
		getDigester().push(this);
		super.parse(in);
		return getComponent();
	}
}
