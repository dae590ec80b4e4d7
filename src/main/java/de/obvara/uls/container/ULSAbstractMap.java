package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

public abstract class ULSAbstractMap implements IElementConfigurable {

	private final ULSServletContext servletContext;

	private String pathPart;

	private String pattern = "/*";

	private boolean wildcardExtension = false;

	private boolean wildcardPath = true;

	public ULSAbstractMap(ULSServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void configure(IElement element) throws ConfigurationException {
		try {
			IElement urlElement = element.element("url-pattern");
			if (urlElement != null) {
				setPattern(urlElement.getText());
			}
		} catch (ULSRuntimeException e) {
			throw new ConfigurationException(e);
		}

	}

	public String getPathPart() {
		return pathPart;
	}

	public String getPattern() {
		return pattern;
	}

	public ULSServletContext getServletContext() {
		return servletContext;
	}

	public boolean isWildcardExtension() {
		return wildcardExtension;
	}

	public boolean isWildcardPath() {
		return wildcardPath;
	}

	/**
	 * null is stored as the empty string, so getPathPart is non-null once setPattern has run.
	 */
	protected void setPathPart(String pathPart) {
		if (pathPart == null) {
			this.pathPart = "";
		} else {
			this.pathPart = pathPart;
		}
	}

	public void setPattern(String pattern) throws ULSRuntimeException {
		this.pattern = pattern;
		if (this.pattern == null || this.pattern.equals("")
				|| this.pattern.equals("/")) {
			this.pattern = "/";
			setWildcardExtension(false);
			setWildcardPath(false);
			setPathPart("");
		} else if (this.pattern.endsWith("*")) {
			if (!this.pattern.startsWith("/")
					|| !this.pattern.endsWith("/*")) {
				throw new ULSRuntimeException("pattern malformed");
			}
			setWildcardExtension(false);
			setWildcardPath(true);
			setPathPart(this.pattern.substring(0, this.pattern.length() - 2));
		} else if (this.pattern.startsWith("*")) {
			if (this.pattern.indexOf("/") > 0) {
				throw new ULSRuntimeException("pattern malformed");
			}
			setWildcardExtension(true);
			setWildcardPath(false);
			setPathPart(this.pattern.substring(1, this.pattern.length()));
		} else {
			setPathPart(this.pattern);
			setWildcardExtension(false);
			setWildcardPath(false);
			return;
		}
	}

	protected void setWildcardExtension(boolean wildcardExtension) {
		this.wildcardExtension = wildcardExtension;
	}

	protected void setWildcardPath(boolean wildcardPath) {
		this.wildcardPath = wildcardPath;
	}

}
