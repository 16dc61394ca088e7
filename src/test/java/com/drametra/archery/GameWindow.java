package com.drametra.archery;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.SnapshotArray;
import com.drametra.archery.common.GameData;
import com.drametra.archery.managers.GM;
import com.drametra.archery.views.BaseScene;
import com.drametra.archery.views.MenuScene;

/**
 * Test helper: the real game in one 800x480 window (on the display, Xvfb in CI) for every screen
 * test of the run, from a new save in target/. Input goes through the scene's own input processor.
 */
public final class GameWindow {

	private static Thread thread;
	private static ArcheryGame game;

	private GameWindow() {
	}

	/** Starts the game once, from a new save, and waits for the first scene. */
	public static synchronized void start() throws Exception {
		// Later calls return at once, so one window serves every test in the JVM. The method is
		// synchronized so that two callers still create only one window.
		if (thread != null) {
			return;
		}
		// Removes preferences left by earlier runs, so each run begins from a new save.
		deleteAll(new File("target/test-prefs"));
		GM.instance().setDesktop(true);
		game = new ArcheryGame();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
				config.setWindowedMode(800, 480);
				config.setResizable(false);
				config.setPreferencesConfig("target/test-prefs", FileType.Local);
				// The Lwjgl3Application constructor runs the game loop and returns only when the
				// app exits, which is why it gets its own thread.
				new Lwjgl3Application(game, config);
			}
		}, "game");
		// A daemon thread, so the JVM can end after the tests while the window is still open.
		thread.setDaemon(true);
		thread.start();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return game.getScreen() != null;
			}
		}, 60);
	}

	/** Runs c on the game's thread between two frames and returns its result. */
	public static <T> T call(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		Gdx.app.postRunnable(task);
		// Waits up to 60 s and then throws TimeoutException. It must not be called from the game
		// thread itself, because the task would wait on its own frame until the timeout.
		return task.get(60, TimeUnit.SECONDS);
	}

	/** Waits (frames go on) until the condition, checked on the game's thread, holds. */
	public static void waitFor(Callable<Boolean> condition, float seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (true) {
			// Gdx.app is null until the application has been created, so early rounds only sleep
			// and poll again.
			if (Gdx.app != null && Boolean.TRUE.equals(call(condition))) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + seconds + " s, scene " + scene());
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits until the scene shown is of the given class and has faded in: its fade mask is hidden
	 * (every scene's fade-in hides it just before it takes the input).
	 */
	public static <S extends BaseScene> S waitForScene(final Class<S> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Read by reflection, so every scene tested this way needs a field named faceMask;
				// otherwise NoSuchFieldException is thrown.
				return type.isInstance(game.getScreen()) && !((Actor) field(game.getScreen(), "faceMask")).isVisible();
			}
		}, 180);
		pause(0.7f);
		return type.cast(game.getScreen());
	}

	/**
	 * Drops the player's save: the next GameData load starts from a new save, as on a first
	 * launch. Runs on the game's thread.
	 */
	public static void newSave() throws Exception {
		call(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// The flush writes the cleared preferences. Nulling gameData makes the next
				// getGameData load from the empty save.
				Gdx.app.getPreferences("archery_save").clear();
				Gdx.app.getPreferences("archery_save").flush();
				Field f = GM.class.getDeclaredField("gameData");
				f.setAccessible(true);
				f.set(GM.instance(), null);
				return null;
			}
		});
	}

	/** Opens the menu through the loading scene, as the game's own "back to menu" does. */
	public static MenuScene toMenu() throws Exception {
		call(new Callable<Void>() {
			@Override
			public Void call() {
				GM.instance().changeSceneById(true, false, false, 1, null);
				return null;
			}
		});
		return waitForScene(MenuScene.class);
	}

	/** A save past the first-launch tutorial (all guides shown), so the menu opens plainly. */
	public static GameData pastTutorial() throws Exception {
		return call(new Callable<GameData>() {
			@Override
			public GameData call() {
				GameData gd = GM.instance().getGameData();
				gd.setShowGuideRealTimeGameScene(true);
				gd.setShowGuideGameScene(true);
				gd.setShowGuideMenuScene(true);
				return gd;
			}
		});
	}

	public static BaseScene scene() {
		return game == null ? null : (BaseScene) game.getScreen();
	}

	/** Lets the game run for the given time. */
	public static void pause(float seconds) throws InterruptedException {
		// Only the test thread sleeps; the game keeps rendering frames meanwhile.
		Thread.sleep((long) (seconds * 1000));
	}

	/** A tap at a point of the 800x480 layout (y up), as a player's finger. */
	public static void tap(float x, float y) throws Exception {
		drag(x, y, x, y);
	}

	/** Touches at (x1, y1), drags to (x2, y2) and lets go, in the 800x480 layout (y up). */
	public static void drag(final float x1, final float y1, final float x2, final float y2) throws Exception {
		call(new Callable<Void>() {
			@Override
			public Void call() {
				// Input processors take screen coordinates with y down. For example, a tap at
				// (400, 100) is sent as (400, 380).
				Gdx.input.getInputProcessor().touchDown((int) x1, (int) (480 - y1), 0, 0);
				return null;
			}
		});
		// Five steps, each posted separately, so the listeners see movement. For example, a drag
		// from x 0 to x 100 sends 20, 40, 60, 80 and 100.
		for (int i = 1; i <= 5; i++) {
			final float t = i / 5f;
			call(new Callable<Void>() {
				@Override
				public Void call() {
					Gdx.input.getInputProcessor().touchDragged((int) (x1 + (x2 - x1) * t), (int) (480 - (y1 + (y2 - y1) * t)), 0);
					return null;
				}
			});
		}
		call(new Callable<Void>() {
			@Override
			public Void call() {
				Gdx.input.getInputProcessor().touchUp((int) x2, (int) (480 - y2), 0, 0);
				return null;
			}
		});
		// Gives the click handlers a few frames to react before the test goes on.
		pause(0.1f);
	}

	/** Presses a key (BACK on the device, ESCAPE on the desktop) through the game's own handling. */
	public static void back() throws Exception {
		call(new Callable<Void>() {
			@Override
			public Void call() {
				GM.instance().backKeyDown();
				return null;
			}
		});
	}

	/** The first visible actor under root, in any depth, whose label text contains the text. */
	public static Actor findText(Group root, String text) {
		SnapshotArray<Actor> children = root.getChildren();
		for (int i = 0; i < children.size; i++) {
			Actor a = children.get(i);
			// Invisible actors are skipped together with all their children.
			if (!a.isVisible()) {
				continue;
			}
			if (a instanceof Label && ((Label) a).getText().toString().contains(text)) {
				return a;
			}
			if (a instanceof Group) {
				Actor found = findText((Group) a, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void deleteAll(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Deleting a missing path just returns false.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/** As after a restart: drops the cached GameData, so the next use loads it from the Preferences. */
	public static GameData reloadSave() throws Exception {
		return call(new Callable<GameData>() {
			@Override
			public GameData call() throws Exception {
				Field f = GM.class.getDeclaredField("gameData");
				f.setAccessible(true);
				f.set(GM.instance(), null);
				return GM.instance().getGameData();
			}
		});
	}

	/** The value of a field of o, declared in its class or a superclass, whatever its access. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		// Walks up from the object's own class, so a field declared lower down hides one with the
		// same name higher up.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A tap at the centre of an actor, read from its place on the stage. */
	public static void tapActor(final Actor a) throws Exception {
		Vector2 p = call(new Callable<Vector2>() {
			@Override
			public Vector2 call() {
				return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			}
		});
		tap(p.x, p.y);
	}

	/** Waits until the actor shows (or hides) and, when it shows, has come to rest and can be touched. */
	public static void waitShown(final Actor a, final boolean shown) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// No running actions means any slide or fade on the actor has finished.
				return shown ? a.isVisible() && a.isTouchable() && !a.hasActions() : !a.isVisible();
			}
		}, 10);
	}
}
