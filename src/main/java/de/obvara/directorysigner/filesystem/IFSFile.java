package de.obvara.directorysigner.filesystem;

/**
 * A file system entity representing a file.
 * 
 */
public interface IFSFile extends IFSElement {

}
