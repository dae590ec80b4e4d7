package de.obvara.stage.report.model;

import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.document.model.IDocument;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.randomaccess.IRandomAccess;

/**
 * The Doc Model
 */
public class Doc {

	/** The name */
	public String name;

	/** The validation date */
	public String validationDate;

	/** The size */
	public long size;

	/**
	 * The constructor.
	 * 
	 * @param document
	 *            The document to report on
	 * @throws Exception
	 *             if anything went wrong
	 */
	public Doc(IDocument document) throws Exception {

		// The date is taken when this object is built, not when the validation ran.
		this.validationDate = Report.DATE_FORMAT.format(DateEnvironment.get().now());

		ILocator locator = document.getLocator();

		this.name = locator.getTypedName();

		IRandomAccess randomAccess = locator.getRandomAccess();
		this.size = randomAccess.getLength();
		// The random access is opened only to read the length. An exception from getLength skips
		// the close.
		randomAccess.close();

		// Without a validation license, the name and date are replaced by a fixed placeholder. The
		// size is still shown.
		if(!ValidationProduct.isAuthorizedValidate())
		{
			this.name = "Demoversion";
			this.validationDate = "Demoversion";

		}

	}
}
