/*
 * Declares no members, so HttpListener gains no constants or methods by implementing it.
 */
package de.obvara.uls.http;

interface CPropertyNames {
}
