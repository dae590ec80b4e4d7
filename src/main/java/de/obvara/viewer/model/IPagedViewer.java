package de.obvara.viewer.model;

/**
 * TODO
 */
public interface IPagedViewer<D, DI, P, PI> extends de.obvara.processor.document.model.IViewer<D, DI, P> {

}
