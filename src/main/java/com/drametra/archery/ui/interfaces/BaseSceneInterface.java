/*
 * Scene contract where faceIn and faceOut each take a Runnable end listener, plus a stop flag that
 * is read and set.
 */
package com.drametra.archery.ui.interfaces;

public interface BaseSceneInterface {
	public void faceIn(Runnable endListener);
	public void faceOut(Runnable endListener);
	public void onBack();
	public boolean isStop();
	public void setStop(boolean isStop);
}
