/*
 * Describes a signature file for the report by its name, last-modified date and length, all read
 * through a locator. The modification date comes only from a real file on disk; any error while
 * checking it leaves "n/a". The length is read by opening the locator's random access and closing
 * it again. Without validation authorisation, the name is replaced by a fixed text.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.File;
import java.util.Date;

public class SignatureFile {
	
	public String name;
	
	public String modDate;
	
	public long size;

	public SignatureFile(ILocator locator) throws Exception {
		super();
		initialize(locator);
	}

	public SignatureFile(ISignatureContainer container) throws Exception{
		initialize(container.getLocator());
	}
	
	/**
	 * modDate is set before the try block so that it stays "n/a" when the path is not a regular
	 * file or the lookup fails.
	 */
	protected void initialize(ILocator locator) throws Exception {
		modDate = "n/a";
		name = locator.getTypedName();
		try {
			File cFile = new File(locator.getFullName());
			if (cFile.isFile()) {
				modDate = Report.DATE_FORMAT.format(new Date(cFile
						.lastModified()));
			}
		} catch (Exception ignored) {
		}
		IRandomAccess ra = locator.getRandomAccess();
		size = ra.getLength();
		ra.close();
		
		// This runs after the name is read, so it overrides the real name whenever validation is
		// not authorised.
		if (!ValidationProduct.isAuthorizedValidate()) {
			name = "Demoversion";
		}
	}
}
