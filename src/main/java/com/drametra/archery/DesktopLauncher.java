package com.drametra.archery;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: the game in an 800x480 window, in GM's desktop mode.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		// Set before the application starts, so create() already runs in desktop mode.
		GM.instance().setDesktop(true);
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Archery");
		config.setWindowedMode(800, 480);
		// The constructor runs the game loop until the window closes.
		new Lwjgl3Application(new ArcheryGame(), config);
	}
}
