/*
 * Page for an RFC 3161 timestamp service whose only content is the shared timestamp viewer, so the
 * common base does all view updates and commits.
 */
package de.obvara.security.service.timestamp.ui;

import de.obvara.security.service.timestamp.RFC3161TimestampService;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

/**
 * The definition page for an {@link RFC3161TimestampService}
 * 
 */
public class RFC3161TimestampServicePage
		extends CommonTimestampServicePage<RFC3161TimestampService> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public RFC3161TimestampServicePage() {
		super(Msg.getString("RFC3161TimestampServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicCreateControl(Composite composite) {
		// No extra layout is needed here; the viewer fills the base page's one-column container
		// horizontally.
		createTimestampViewer(composite);
	}
}
