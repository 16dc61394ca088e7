package com.drametra.archery.views;

import com.drametra.archery.ui.interfaces.BaseSceneInterface;
import com.badlogic.gdx.Screen;

/**
 * Base of every scene: empty Screen hooks and the stop flag. Each scene keeps its own stage and
 * fade mask, so faceIn and faceOut do nothing here; the scenes run the runnable when their fade
 * ends.
 */
public abstract class BaseScene implements Screen, BaseSceneInterface {
	/**
	 * Starts false; scenes change it only through setStop.
	 */
	private boolean isStop = false;

	public BaseScene() {}

	@Override
	public void show() {}

	@Override
	public void render(float delta) {}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void hide() {}

	@Override
	public void dispose() {}

	/**
	 * Every scene must handle the back key itself.
	 */
	@Override
	public abstract void onBack();

	/**
	 * endListener is not run here, so a scene that does not override faceIn never calls it.
	 */
	@Override
	public void faceIn(Runnable endListener) {}

	@Override
	public void faceOut(Runnable endListener) {}

	@Override
	public boolean isStop() {
		return isStop;
	}

	@Override
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}
