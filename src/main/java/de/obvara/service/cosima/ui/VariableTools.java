/*
 * Builds palette trees of variable expressions that can be offered for text templates. Each method
 * creates a fresh "root" container, adds named group containers under it, and adds expression
 * leaves to each group. Every node gets its parent through its constructor, and the returned root
 * is the only reference kept. textVariablesFile repeats the groups of textVariablesDirectory and
 * adds two event groups.
 */
package de.obvara.service.cosima.ui;

import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

public class VariableTools {

	/**
	 * Returns three groups: System with three expressions, File environment with four, and
	 * Container with one. That makes eight leaves in all.
	 */
	public static TaggedStringPaletteNode textVariablesDirectory() {
		TaggedStringPaletteContainer root = new TaggedStringPaletteContainer(
				"root"); //$NON-NLS-1$
		{
			TaggedStringPaletteContainer systemGroup = new TaggedStringPaletteContainer(
					root, "System"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(systemGroup, "system.millis"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(systemGroup, "system.counter"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(systemGroup,
					"system.counters.YourCounter"); //$NON-NLS-1$
		}
		{
			TaggedStringPaletteContainer fileGroup = new TaggedStringPaletteContainer(
					root, "File environment"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.basedir"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.workingdir"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.profiledir"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.tempdir"); //$NON-NLS-1$
		}
		{
			TaggedStringPaletteContainer ccontainerGroup = new TaggedStringPaletteContainer(
					root, "Container"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(ccontainerGroup, "container.id"); //$NON-NLS-1$
		}
		return root;
	}

	/**
	 * Returns the same three groups as textVariablesDirectory, built anew rather than shared,
	 * followed by Event parameters with six expressions and Event attributes with two. That makes
	 * sixteen leaves in all.
	 */
	public static TaggedStringPaletteNode textVariablesFile() {
		TaggedStringPaletteContainer root = new TaggedStringPaletteContainer(
				"root"); //$NON-NLS-1$
		{
			TaggedStringPaletteContainer systemGroup = new TaggedStringPaletteContainer(
					root, "System"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(systemGroup, "system.millis"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(systemGroup, "system.counter"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(systemGroup,
					"system.counters.YourCounter"); //$NON-NLS-1$
		}
		{
			TaggedStringPaletteContainer fileGroup = new TaggedStringPaletteContainer(
					root, "File environment"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.basedir"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.workingdir"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.profiledir"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(fileGroup,
					"environment.tempdir"); //$NON-NLS-1$
		}
		{
			TaggedStringPaletteContainer ccontainerGroup = new TaggedStringPaletteContainer(
					root, "Container"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(ccontainerGroup, "container.id"); //$NON-NLS-1$
		}
		{
			// The parameter names are upper case, including the input file name, base name,
			// extension and path, and the relative path.
			TaggedStringPaletteContainer eventParams = new TaggedStringPaletteContainer(
					root, "Event parameters"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventParams,
					"event.params.INPUTFILENAME"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventParams,
					"event.params.INPUTFILEBASENAME"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventParams,
					"event.params.INPUTFILEEXTENSION"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventParams,
					"event.params.INPUTFILEPATH"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventParams,
					"event.params.RELATIVEPATH"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventParams,
					"event.params._other_"); //$NON-NLS-1$
		}
		{
			// The attribute expressions put the full dotted attribute key after the
			// "event.attributes." prefix.
			TaggedStringPaletteContainer eventAttributes = new TaggedStringPaletteContainer(
					root, "Event attributes"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventAttributes,
					"event.attributes.com.cabaret.uls.requestid"); //$NON-NLS-1$
			new TaggedStringPaletteExpression(eventAttributes,
					"event.attributes._other_"); //$NON-NLS-1$
		}
		return root;
	}

}
