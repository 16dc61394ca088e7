package com.drametra.archery;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * The game both starts run: opens the menu through the loading scene and passes BACK to GM.
 */
public class ArcheryGame extends Game {

	@Override
	public void create() {
		GM.instance().registerGame(this);
		// 800x480 is the layout size; DesktopLauncher opens a window of the same size.
		GM.instance().setWidth(800);
		GM.instance().setHeight(480);
		// No network time is fetched; the device clock is the server time the daily bonus reads.
		GM.instance().setServerTime(System.currentTimeMillis());
		GM.instance().setUseServerTime(true);
		// Kept from the system, so BACK reaches the scenes instead of closing the activity.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		GM.instance().changeSceneById(true, true, false, 1, null);
	}

	@Override
	public void render() {
		// Polled here, because every scene sets its own input processor.
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
			GM.instance().backKeyDown();
		}
		super.render();
	}

	@Override
	public void resume() {
		// Refreshed on every resume, so the daily bonus sees the time spent in the background.
		GM.instance().setServerTime(System.currentTimeMillis());
		super.resume();
	}

	@Override
	public void dispose() {
		// Game.dispose hides the current screen before the managers are released.
		super.dispose();
		GM.relInstance();
		AM.relInstance();
	}
}
