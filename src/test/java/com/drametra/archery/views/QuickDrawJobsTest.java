package com.drametra.archery.views;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.drametra.archery.ui.GameModePanel;
import com.drametra.archery.GameWindow;
import com.drametra.archery.common.GameData;
import com.drametra.archery.managers.GM;

/** Quick Draw jobs as a player does them: pick or unlock a hero, then play real-time waves. */
public class QuickDrawJobsTest {

	@BeforeClass
	public static void startGame() throws Exception {
		GameWindow.start();
	}

	@Test
	public void explore() throws Exception {
		GameWindow.newSave();
		final GameData gd = GameWindow.pastTutorial();
		GameWindow.call(new Callable<Void>() {
			@Override
			public Void call() {
				gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
				return null;
			}
		});
		MenuScene menu = GameWindow.toMenu();
		Runtime.getRuntime().exec(new String[] {"import", "-display", ":77", "-window", "root", "/tmp/qd-menu.png"}).waitFor();
		Actor quick = field(find(((Stage) field(menu, "stage")).getRoot(), GameModePanel.class), "quickPlayBtn");
		tapActor(quick);
		RealTimeRoleSelectScene sel = GameWindow.waitForScene(RealTimeRoleSelectScene.class);
		Runtime.getRuntime().exec(new String[] {"import", "-display", ":77", "-window", "root", "/tmp/qd-sel.png"}).waitFor();
		tapActor(field(sel, "startBtn"));
		RealTimeGameScene game = GameWindow.waitForScene(RealTimeGameScene.class);
		GameWindow.pause(3);
		Runtime.getRuntime().exec(new String[] {"import", "-display", ":77", "-window", "root", "/tmp/qd-game.png"}).waitFor();
		for (int i = 0; i < 6; i++) { shootAtEnemy(game); GameWindow.pause(1.5f); }
		GameWindow.pause(1);
		Runtime.getRuntime().exec(new String[] {"import", "-display", ":77", "-window", "root", "/tmp/qd-game2.png"}).waitFor();
		for (int i = 0; i < 20; i++) {
			if (i % 2 == 0) GameWindow.drag(400, 300, 400, 100);
			GameWindow.pause(0.5f);
			final RealTimeGameScene g = game;
			System.out.println(GameWindow.call(new Callable<String>() {
				@Override
				public String call() throws Exception {
					com.drametra.archery.entities.RealTimePlayerAgent a = field(g, "selfAgent");
					return "hp " + a.hp + " kills " + field(g, "killNum") + " coin " + field(g, "coin") + " enemyIdx " + field(g, "enemyIdx");
				}
			}));
		}
		Runtime.getRuntime().exec(new String[] {"import", "-display", ":77", "-window", "root", "/tmp/qd-game3.png"}).waitFor();
	}

	/** Drags back from the middle of the screen and lets go: a 45 degree shot that lands on the enemy. */
	private static void shootAtEnemy(final RealTimeGameScene game) throws Exception {
		float[] d = GameWindow.call(new Callable<float[]>() {
			@Override
			public float[] call() throws Exception {
				Actor hero = field(game, "selfRole");
				Actor enemy = field(game, "enemyRole");
				return new float[] {(enemy.getX() - hero.getX()) * 0.0125f, (enemy.getY() - hero.getY()) * 0.0125f};
			}
		});
		float len = (float) Math.sqrt(12 * d[0] * d[0] / (d[0] - d[1])) / 16 * 200 * 0.7071f;
		System.out.println("shoot " + d[0] + "," + d[1] + " len " + len);
		GameWindow.drag(400, 240, 400 - len, 240 - len);
	}

	/** The first actor of the given class under root, in any depth. */
	private static <T> T find(Group root, Class<T> type) {
		for (Actor a : root.getChildren()) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
			T found = a instanceof Group ? find((Group) a, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// the field is declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Taps the centre of an actor, read from its place on the stage. */
	private static void tapActor(final Actor a) throws Exception {
		Vector2 p = GameWindow.call(new Callable<Vector2>() {
			@Override
			public Vector2 call() {
				return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			}
		});
		GameWindow.tap(p.x, p.y);
	}
}
