/*
 * Wraps a form XObject for scripts and publishes only its name. The form is fixed at creation and
 * is what getImpl returns, while the name can change.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.pd.PDForm;

/**
 * The script object of an icon (a form XObject shown on buttons), optionally named.
 */
public class JSSIcon extends JSSObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an icon with no name.
	 */
	public static JSSIcon create(PDForm form) {
		return new JSSIcon(null, form);
	}

	public static JSSIcon create(String name, PDForm form) {
		return new JSSIcon(name, form);
	}

	private final PDForm form;

	private String name;

	protected JSSIcon(String name, PDForm form) {
		super();
		this.name = name;
		this.form = form;
	}

	@Override
	public String getClassName() {
		return "JSSIcon"; //$NON-NLS-1$
	}

	public PDForm getForm() {
		return form;
	}

	@Override
	public Object getImpl() {
		return form;
	}

	public String getName() {
		return name;
	}

	@Override
	protected void publish() {
		// Name is the only property published to scripts, defined against this class.
		defineProperty("name", JSSIcon.class, PERMANENT); //$NON-NLS-1$
	}

	public void setName(String name) {
		this.name = name;
	}
}
