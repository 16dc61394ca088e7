/*
 * Starts the game activity under Robolectric and replaces GL with a proxy that answers 0 to int
 * calls, "" to String calls and null to the rest. Every atlas lookup is served from one blank
 * 64x64 texture. The game's bold font is written into GM's private field by reflection, built over
 * that same page. Each test builds hub panels, takes a button from a private field, fires a touch
 * down and up at its centre, and then checks the activity's handler queue or its finishing flag.
 */
package com.drametra.archery.ui;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.GLOnlyTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.doodlemobile.gamecenter.Platform;
import com.drametra.archery.DoodleGame;
import com.drametra.archery.DoodleGameTest;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;

/**
 * On Android (the activity started under Robolectric), More Games, Rate and the exit panel's Yes
 * reach the platform: the ads SDK stand-in's handler and the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = DoodleGameTest.NoEglCheck.class)
public class HubAndroidTest {

	private DoodleGame activity;
	private TextureAtlas atlas;

	/**
	 * Robolectric draws nothing, so the panels are built on a GL that does nothing and on one blank
	 * page: every sprite and nine-patch of the atlas, and the page of the game's font.
	 */
	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(DoodleGame.class).create().get();
		// Assigned after the activity is created, so this proxy replaces whatever GL the
		// activity's start left in Gdx.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == String.class ? "" : null);
		final Texture page = new Texture(new GLOnlyTextureData(64, 64, 0, GL20.GL_RGBA, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE));
		// Both overrides ignore the region name, so every sprite and nine-patch a panel asks for
		// is cut from the same blank page.
		atlas = new TextureAtlas() {
			@Override
			public Sprite createSprite(String name) {
				return new Sprite(page);
			}

			@Override
			public NinePatch createPatch(String name) {
				return new NinePatch(page, 1, 1, 1, 1);
			}
		};
		// The field is private, so it is set by reflection. The .fnt file is read from the class
		// path, and its glyphs are mapped onto the blank page.
		Field font = GM.class.getDeclaredField("kamenica_bold_font");
		font.setAccessible(true);
		font.set(GM.instance(), new BitmapFont(Gdx.files.classpath("data/fonts/kamenica_bold_24.fnt"), new TextureRegion(page)));
	}

	@After
	public void tearDown() {
		GM.relInstance();
	}

	@Test
	public void moreGamesAndRateSendTheirMessagesToThePlatform() throws Exception {
		click(field(new GameModePanel(new UIController(1), atlas), "moregamesBtn"));
		assertTrue(Platform.getHandler(activity).hasMessages(2));
		// Cleared so that the next check of the same code can only pass if the exit panel's button
		// queues a message of its own.
		Platform.getHandler(activity).removeMessages(2);

		ExitPanel exit = new ExitPanel(atlas);
		exit.show();
		// Advances the panel's actions by one second, so that whatever show() started has run
		// before the button is clicked.
		exit.act(1);
		click(field(exit, "moreGameBtn"));
		assertTrue(Platform.getHandler(activity).hasMessages(2));

		click(field(new RatePanel(atlas), "btnYes"));
		assertTrue(Platform.getHandler(activity).hasMessages(8));
	}

	@Test
	public void exitPanelYesFinishesTheActivity() throws Exception {
		ExitPanel exit = new ExitPanel(atlas);
		exit.show();
		exit.act(1);
		click(field(exit, "yesBtn"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses. A renamed field
	 * throws NoSuchFieldException, and a value that is not an Actor throws ClassCastException.
	 */
	private static Actor field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (Actor) f.get(o);
	}

	/** A finger down and up on the middle of the actor. */
	private static void click(Actor a) {
		// The local centre, for example (50, 20) for a 100x40 button, is turned into stage
		// coordinates for the event.
		Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			InputEvent e = new InputEvent();
			e.setType(type);
			e.setStageX(p.x);
			e.setStageY(p.y);
			// With touch focus on, a handled touchDown would be registered with the event's stage,
			// which is null for panels never added to a stage.
			e.setTouchFocus(false);
			a.fire(e);
		}
	}
}
