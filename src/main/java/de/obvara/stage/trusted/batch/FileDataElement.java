package de.obvara.stage.trusted.batch;

import de.obvara.tools.file.FileTools;

import java.io.File;
import java.io.IOException;

/**
 * Keeps a string value in a file instead of holding it directly as an
 * attribute of a batch target.
 */
public class FileDataElement {

	/**
	 * The caller owns the file's lifetime.
	 */
	private File file;

	public FileDataElement(File file) {
		this.file = file;
	}


	public File getFile() {
		return file;
	}

	public String getValue() throws IOException {
		return FileTools.toString(getFile());
	}

	public void setValue(String value) throws IOException {
			FileTools.write(getFile(), value);
	}

}
