package de.obvara.aaa.permission;

/**
 * TODO
 */
public interface IPermission {

}
