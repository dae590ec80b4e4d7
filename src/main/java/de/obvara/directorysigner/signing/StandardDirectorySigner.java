/*
 * Signs a directory tree whose COMPONENT-INF/container.desc declares which children are allowed,
 * required and signed; that declaration is created with one wildcard entry when absent.
 * signDirectory loads or creates the declaration, then basicSignDirectory checks the declared
 * entries against the actual children, digests each signed file into a component, and recurses
 * into signed subdirectories. It then writes and signs the component file, and finally the
 * container file itself is signed. A subdirectory is therefore fully signed before its parent's
 * component file is written.
 */
package de.obvara.directorysigner.signing;

import de.obvara.directorysigner.component.CPComponent;
import de.obvara.directorysigner.component.CPFile;
import de.obvara.directorysigner.component.ComponentTools;
import de.obvara.directorysigner.filesystem.FSDirectory;
import de.obvara.directorysigner.filesystem.IFSDirectory;
import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.filesystem.IFSFile;
import de.obvara.directorysigner.util.Utils;
import de.obvara.directorysigner.validation.VTSignedFile;
import de.obvara.directorysigner.xfile.EnumType;
import de.obvara.directorysigner.xfile.XFile;
import de.obvara.directorysigner.xfile.XFileException;
import de.obvara.directorysigner.xfile.XFileTools;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.IOException;

public class StandardDirectorySigner implements IDirectorySigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Used by getComponentName when no name is set, which gives a component file named
	 * default.component.desc.
	 */
	private static final String DEFAULT_COMPONENTNAME = "default"; //$NON-NLS-1$

	private ISigner signer;

	private String componentName;

	public StandardDirectorySigner(ISigner signer) {
		super();
		setSigner(signer);
	}

	protected void basicSignDirectory(IFSDirectory directory, XFile container) throws IOException,
			XFileException {
		// Holds digests of this directory's own signed files only; subdirectories get their own
		// component file through recursion.
		CPComponent component = new CPComponent();
		IFSElement[] children = directory.listContent();
		XFile[] xDecls = container.getComponents();
		// First pass checks that each declared entry is present. A wildcard always counts as
		// present, and an entry that is neither required nor signed is never checked.
		for (int i = 0; i < xDecls.length; i++) {
			XFile xDecl = xDecls[i];
			boolean matched = true;
			boolean required = xDecl.isRequired();
			if (xDecl.isWildcard()) {
				matched = true;
			} else {
				matched = Utils.findFiles(xDecl, children).length != 0;
			}
			if (!required && !xDecl.isSigned()) {
				matched = true;
			}
			if (!matched) {
				String msg = Msg.getString(
						"StandardDirectorySigner.ErrorMissingElementExt", new Object[] { xDecl.getName() //$NON-NLS-1$
								, "" });
				// When the directory's file is known, the message uses the full path instead, e.g.
				// /data/app plus lib gives /data/app/lib.
				File impl = directory.getFile();
				if (impl != null) {
					impl = new File(impl, xDecl.getName());
					msg = Msg.getString(
							"StandardDirectorySigner.ErrorMissingElementExt", new Object[] { impl //$NON-NLS-1$
									.getAbsolutePath(), "" });
				}
				// Only a missing required entry aborts signing.
				if (required) {
					throw new XFileException(msg);
				}
			}
		}
		// Second pass: each actual child must match some declaration, or signing fails. With
		// FSDirectory, COMPONENT-INF is filtered out of listContent, so the generated files never
		// trip this check.
		for (int i = 0; i < children.length; i++) {
			IFSElement child = children[i];
			XFile xFile = Utils.findChildXFile(child, container);
			if (xFile == null) {
				String msg;
				File impl = child.getFile();
				if (impl.isDirectory()) {
					msg = Msg.getString(
							"StandardDirectorySigner.ErrorUnexpectedDirectoryExt", new Object[] { impl //$NON-NLS-1$
									.getAbsolutePath(), "" });
				} else {
					msg = Msg.getString(
							"StandardDirectorySigner.ErrorUnexpectedFileExt", new Object[] { impl //$NON-NLS-1$
									.getAbsolutePath(), "" });
				}
				throw new XFileException(msg);
			}
			// A child matched by an unsigned declaration is allowed but is neither digested nor
			// descended into.
			if (xFile.isSigned()) {
				if (child.isFile()) {
					CPFile cpFile = new CPFile();
					if (basicSignFile(xFile, (IFSFile) child, cpFile)) {
						component.addFile(cpFile);
					}
				} else if (child.isDirectory()) {
					signDirectory((IFSDirectory) child);
				}
			}
		}
		// Written after the loop so that it holds every file digest; with the default name this is
		// COMPONENT-INF/default.component.desc.
		File componentFile = new File(directory.getComponentInf(), getComponentName()
				+ FSDirectory.SUFFIX_COMPONENT_FILE);
		// Creates COMPONENT-INF on first signing, because serialization needs the parent directory
		// to exist.
		if (!componentFile.getParentFile().exists()) {
			componentFile.getParentFile().mkdirs();
		}
		ComponentTools.serializeComponent(component, componentFile);
		VTSignedFile vComponent = new VTSignedFile(componentFile);
		vComponent.sign(getSigner());
	}

	/**
	 * Fills cpFile with the child's name and a Base64 digest of its content. It returns false
	 * without hashing when the declaration is unsigned, and fails when cpFile reports no hash
	 * algorithm.
	 */
	protected boolean basicSignFile(XFile xFile, IFSFile file, CPFile cpFile) throws IOException,
			XFileException {
		cpFile.setName(file.getName());
		if (!xFile.isSigned()) {
			return false;
		}
		String algorithmName = cpFile.getHashAlgorithmName();
		if (algorithmName == null) {
			throw new XFileException(file.getFile().getAbsolutePath() + ": algorithm missing"); //$NON-NLS-1$
		}
		// I/O and XFile errors are rethrown with the file's absolute path as a prefix, so the
		// message names the failing file.
		try {
			cpFile.setDigest(Utils.encodeBase64(Utils.computeDigest(file, algorithmName)
					.getBytes()));
			return true;
		} catch (IOException e) {
			throw new IOException(file.getFile().getAbsolutePath() + ": " //$NON-NLS-1$
					+ e.getLocalizedMessage());
		} catch (XFileException e) {
			throw new XFileException(file.getFile().getAbsolutePath() + ": " //$NON-NLS-1$
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Builds a container with a single entry, "*", which is optional, signed and of any type, so
	 * every child is accepted and signed. It is written to disk so that the later container
	 * signature covers a real file.
	 */
	protected XFile createDefaultContainerFile(IFSDirectory directory) throws IOException {
		XFile container = new XFile();
		XFile child = new XFile();
		child.setName("*"); //$NON-NLS-1$
		child.setRequired(false);
		child.setSigned(true);
		child.setType(EnumType.ANY);
		container.addComponent(child);
		File containerFile = directory.getContainerFile();
		if (!containerFile.getParentFile().exists()) {
			containerFile.getParentFile().mkdirs();
		}
		XFileTools.serializeXFile(container, containerFile);
		return container;
	}

	/**
	 * Falls back lazily to the default name, so passing null to setComponentName restores the
	 * default.
	 */
	public String getComponentName() {
		if (componentName == null) {
			componentName = DEFAULT_COMPONENTNAME;
		}
		return componentName;
	}

	public ISigner getSigner() {
		return signer;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void setSigner(ISigner signer) {
		this.signer = signer;
	}

	/**
	 * An existing container.desc is reused as it stands; otherwise the default one is created. The
	 * container is signed only after basicSignDirectory returns, so a failure leaves it unsigned.
	 */
	public void signDirectory(IFSDirectory directory) throws IOException, XFileException {
		File containerFile = directory.getContainerFile();
		XFile container = null;
		if (containerFile.exists()) {
			container = XFileTools.parseXFile(containerFile);
		} else {
			container = createDefaultContainerFile(directory);
		}
		basicSignDirectory(directory, container);
		VTSignedFile vContainer = new VTSignedFile(containerFile);
		vContainer.sign(getSigner());
	}
}
