/*
 * Contract for receiving the chapter id passed to selectChapter.
 */
package com.drametra.archery.ui.interfaces;

public interface AdventureSelectInterface {
	void selectChapter(int chapterId);
}
