/*
 * Lets callers attach, list, remove and clear the notices of an object; NoticeTools filters the
 * list by code.
 */
package de.obvara.tools.notice;

import java.util.List;

/**
 * An object carrying notices.
 */
public interface INoticesSupport {

	public void addNotice(INotice notice);

	public void clearNotices();

	public List<INotice> getNotices();

	public boolean removeNotice(INotice notice);

}
