package de.obvara.tools.jface;

import de.obvara.tools.swt.SWTTools;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page displaying a simple text in a Swing/Java2D panel.
 * 
 */
public class TextPage extends ExtendedWizardPage {

	// the message to display
	private String text;

	private JLabel jMessage;

	/**
	 * Create a new instance.
	 * 
	 * @param pageName
	 *            The page name
	 */
	public TextPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.CENTER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(data);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);
		// The container becomes the page control before the AWT frame is embedded in it.
		setControl(container);
		// the text is rendered by an embedded AWT frame
		Frame frame = SWT_AWT.new_Frame(container);
		// The AWT frame and label take the SWT background colour, so the embedded area matches the
		// page around it.
		Color color = container.getBackground();
		java.awt.Color bgColor = new java.awt.Color(color.getRed(),
				color.getGreen(), color.getBlue());
		frame.setBackground(bgColor);
		jMessage = new JLabel();
		jMessage.setBackground(bgColor);
		jMessage.setVerticalAlignment(SwingConstants.TOP);
		frame.add(jMessage);
	}

	/**
	 * @return The message of this page.
	 */
	public String getText() {
		return text;
	}

	/**
	 * The message is only shown on page entry
	 * 
	 * @see de.obvara.tools.jface.ExtendedWizardPage#pageVisible()
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The font is set again on each visit, along with the text.
		jMessage.setFont(Font.decode("Dialog Plain 12")); //$NON-NLS-1$
		// The text is only read on page entry, so setText has no effect on a page that is already
		// showing until it is entered again.
		jMessage.setText(getText());
	}

	/**
	 * Set the message to display.
	 * 
	 * @param message
	 *            The message to display
	 */
	public void setText(String message) {
		this.text = message;
	}

}
