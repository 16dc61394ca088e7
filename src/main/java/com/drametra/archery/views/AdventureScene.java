/*
 * Builds the adventure map screen on an 800x480 stage: the map, fifteen level buttons placed from
 * posx/posy, drifting clouds, an optional rift entry, a chapter button, a top bar, panels, a mask,
 * and a black faceMask added last for fades. The scene implements the panel interfaces itself and
 * registers with a UIController, so the panels call back into it. Choosing a chapter reruns
 * updateBehaviour, which sets each button's state from the saved per-chapter "gots" flags.
 * Clicking an unlocked level fades out, then startGame fills a GameSceneArgv and changes scene.
 * show fades in first and only then hands input to the stage and may start a guide.
 */
package com.drametra.archery.views;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.drametra.archery.common.LevelData;
import com.drametra.archery.entities.ChaosRiftSceneArgv;
import com.drametra.archery.entities.GameSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.ChaosRiftEntry;
import com.drametra.archery.ui.DevelopPanel;
import com.drametra.archery.ui.DifficultyPanel;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.OptionPanel;
import com.drametra.archery.ui.PopWindow;
import com.drametra.archery.ui.ShopPanel;
import com.drametra.archery.ui.TopUIPanel;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.AdventureMaskInterface;
import com.drametra.archery.ui.interfaces.AdventureSelectInterface;
import com.drametra.archery.ui.interfaces.DevelopPanelInterface;
import com.drametra.archery.ui.interfaces.OptionPanelInterface;
import com.drametra.archery.ui.interfaces.ShopPanelInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class AdventureScene extends BaseScene implements ShopPanelInterface,
		OptionPanelInterface, DevelopPanelInterface,
		AdventureSelectInterface, AdventureMaskInterface {

	/**
	 * Map coordinates of the level buttons: button i sits at (posx[i], posy[i]), so both arrays
	 * need one entry for each of the 15 buttons.
	 */
	private static final float[] posx = new float[] { 130, 205, 145, 143, 264,
			360, 495, 605, 605, 645, 698, 615, 490, 400, 495 };
	private static final float[] posy = new float[] { 120, 193, 270, 359, 370,
			325, 368, 395, 320, 250, 155, 105, 100, 155, 175 };

	// ui state control
	private int level;
	/**
	 * Read from GM in the constructor; together with showAdventureSceneGuide it decides whether a
	 * GuideLayer is built and which guide show() starts.
	 */
	private boolean showDefeatGuide = false;
	private boolean showAdventureSceneGuide = false;
	private UIController uiController;
	private LevelBtn[] btns;

	
	private KCallback[] callbacks = new KCallback[] { new KCallback() {
		@Override
		public void onCallback(boolean isLastOne) {
			uiController.getGuideLayerInterface().show(
					GM.instance().getCsv2GuideInfo().getGuideInfo(101),
					callbacks[1]);
		}
	} };

	/**
	 * Defeat guide chain. The first entry shows guide 411 with callbacks2[1] as its continuation,
	 * opens the shop in chest view (showType 1) and shows the assets mask. The second hides the
	 * guide layer.
	 */
	private KCallback[] callbacks2 = new KCallback[] {
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController
							.getGuideLayerInterface()
							.show(GM.instance().getCsv2GuideInfo().getGuideInfo(411),callbacks2[1]);
							uiController.getShopPanelInterface().showShopPanel(1);
							uiController.getAssetsPanelInterface().showMask();
				}
			}, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().hide();
				}
			} };

	/**
	 * Makes onBack start only one fade-out and scene change, however many times back is pressed.
	 */
	private boolean isOnBack = false;
	private Stage stage = new Stage(new StretchViewport(800, 480),
			GM.instance().getSpriteBatch());
	private Image bg;
	private Group btnsGroup;
	private ChaosRiftEntry chaosRiftEntry;

	private Image cloud1;
	private Image cloud2;
	private ChapterBtn chapterBtn;
	private int chapter;
	private TopUIPanel topUIPanel;
	private ShopPanel shopPanel;
	private Image mask;
	private DifficultyPanel difficultyPanel;
	private OptionPanel optionPanel;
	private DevelopPanel developPanel;
	private PopWindow popWindow;
	private GuideLayer guideLayer;
	private Image faceMask;
	
	public AdventureScene() {
		// The scene is registered for every interface before any panel is built with uiController,
		// so callbacks from those panels reach this scene.
		uiController = new UIController(4);
		btns = new LevelBtn[15];
		showDefeatGuide = GM.instance().showDefeatGuide();
		uiController.setBaseSceneInterface(this);
		uiController.setShopPanelInterface(this);
		uiController.setOptionPanelInterface(this);
		uiController.setDevelopPanelInterface(this);
		uiController.setAdventureSelectInterface(this);
		uiController.setAdventureMaskInterface(this);
		TextureAtlas adventureUIatlas = AM
				.instance().getTexAtls(
						"data/images/adventure_ui/adventure_ui.atlas");
		bg = new Image(adventureUIatlas.createSprite("map"));
		stage.addActor(bg);

		btnsGroup = new Group();
		stage.addActor(btnsGroup);

		Label.LabelStyle ls = new Label.LabelStyle(GM.instance()
				.getKamenicaBoldBitmapFontMB32(), new Color(1, 1, 1, 1));

		for (int i = 0; i < 15; i++) {

			Image on = new Image(adventureUIatlas.createSprite("level_on"));
			Image off = new Image(adventureUIatlas.createSprite("level_off"));
			Label text = new Label("" + (i + 1), ls);
			text.setFontScale(0.6f);
			Image got = new Image(adventureUIatlas.createSprite("level_get"));
			Image arrow = new Image(adventureUIatlas.createSprite("level_arrow"));
			// Each button gets an on and an off image, a label showing 1 to 15, a "got" marker and
			// an arrow. updateBehaviour later relabels them with global level numbers.
			btns[i] = new LevelBtn(on,off,text,got,arrow,i){
				@Override
				public void onClick(int idx) {
					// The clicked index is stored before the checks, so checkLevel and a later
					// startGame both use it.
					AdventureScene.this.level = idx;
					super.onClick(idx);
					if (checkChapter(chapter) && checkLevel(AdventureScene.this.level)) {
						GM.instance().getGameData().setLastPlayChapter(chapter);
						Runnable run = new Runnable() {
							@Override
							public void run() {
								startGame();
							}
						};
						uiController.getBaseSceneInterface().faceOut(run);
					}
				}};
			
			btnsGroup.addActor(btns[i]);
			btns[i].setPosition(posx[i], posy[i]);
		}

		// The rift entry is added only when the fifth level (index 4) of chapter 0 is marked got.
		// On tap it disables its own touch, so a second tap during the fade can't queue another
		// change, then stops the scene and switches to scene 5 with sceneFrom 4.
		if (GM.instance().getGameData().getChapterGots(0)[4] == 1) {
			chaosRiftEntry = new ChaosRiftEntry(adventureUIatlas,
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							chaosRiftEntry.setTouchable(Touchable.disabled);
							Runnable run = new Runnable() {
								@Override
								public void run() {
									uiController.getBaseSceneInterface()
											.setStop(true);
									ChaosRiftSceneArgv argv = new ChaosRiftSceneArgv();
									argv.sceneFrom = 4;
									GM.instance().changeSceneById(true, false,
											false, 5, argv);
								}
							};
							uiController.getBaseSceneInterface().faceOut(run);
						}
					});
			stage.addActor(chaosRiftEntry);
			chaosRiftEntry.setPosition(240, 150);
		}

		cloud1 = new Image(adventureUIatlas.createSprite("cloud1"));
		cloud1.setTouchable(Touchable.disabled);
		cloud1.setPosition(-100, 75);
		// The action's act always returns false, so it never finishes and the cloud keeps moving.
		// Each axis speed is a random 1 to 3 units per second, and the X speed flips with a fresh
		// random value when X leaves -160..-100.
		cloud1.addAction(new Action() {
			float speed1 = (float) (Math.random() * 2 + 1);
			float speed2 = (float) (Math.random() * 2 + 1);

			@Override
			public boolean act(float delta) {
				cloud1.moveBy(speed1 * delta, speed2 * delta);
				if (cloud1.getX() > -100) {
					speed1 = -(float) (Math.random() * 2 + 1);
				} else if (cloud1.getX() < -160) {
					speed1 = (float) (Math.random() * 2 + 1);
				}
				if (cloud1.getY() > -60) {
					speed2 = -(float) (Math.random() * 2 + 1);
				} else if (cloud1.getY() < 90) {
					speed2 = (float) (Math.random() * 2 + 1);
				}
				return false;
			}
		});
		stage.addActor(cloud1);
		cloud2 = new Image(adventureUIatlas.createSprite("cloud2"));
		cloud2.setTouchable(Touchable.disabled);
		cloud2.setPosition(680, 280);
		// Same wandering scheme as cloud1: X turns back outside 700..760 and Y outside 230..300,
		// each time with a new random speed.
		cloud2.addAction(new Action() {
			float speed1 = (float) (Math.random() * 2 + 1);
			float speed2 = (float) (Math.random() * 2 + 1);

			@Override
			public boolean act(float delta) {
				cloud2.moveBy(speed1 * delta, speed2 * delta);
				if (cloud2.getX() > 760) {
					speed1 = -(float) (Math.random() * 2 + 1);
				} else if (cloud2.getX() < 700) {
					speed1 = (float) (Math.random() * 2 + 1);
				}
				if (cloud2.getY() > 300) {
					speed2 = -(float) (Math.random() * 2 + 1);
				} else if (cloud2.getY() < 230) {
					speed2 = (float) (Math.random() * 2 + 1);
				}
				return false;
			}
		});
		stage.addActor(cloud2);

		BitmapFont font = GM.instance().getKamenicaBoldBitmapFont();
		Label.LabelStyle fls = new Label.LabelStyle(font, new Color(0, 0, 0, 1));

		TextureAtlas commonUIAtlas = AM
				.instance().getTexAtls(
						"data/images/common_ui/common_ui.atlas");

		chapterBtn = new ChapterBtn(uiController, adventureUIatlas);
		chapterBtn.setPosition(718, 330);
		stage.addActor(chapterBtn);
		// The last played chapter is restored, so the map reopens where the player left off; the
		// chapter button and difficulty panel are given the same chapter.
		int lastChapter = GM.instance().getGameData().getLastPlayChapter();
		chapter = lastChapter;
		chapterBtn.setDiff(chapter);

		topUIPanel = new TopUIPanel(uiController, commonUIAtlas, false, 1);
		stage.addActor(topUIPanel);

		shopPanel = new ShopPanel(uiController, commonUIAtlas);
		stage.addActor(shopPanel);

		// The full-screen mask starts hidden; showMask and hideMask fade it in and out over 0.3 s.
		mask = new Image(commonUIAtlas.createSprite("mask"));
		mask.setColor(1, 1, 1, 1f);
		stage.addActor(mask);
		mask.setSize(800, 480);
		mask.setVisible(false);

		difficultyPanel = new DifficultyPanel(uiController, adventureUIatlas);
		stage.addActor(difficultyPanel);
		difficultyPanel.setSelect(chapter);

		optionPanel = new OptionPanel(uiController);
		stage.addActor(optionPanel);

		developPanel = new DevelopPanel(uiController);
		stage.addActor(developPanel);

		popWindow = new PopWindow(uiController, commonUIAtlas);
		popWindow.setVisible(false);
		stage.addActor(popWindow);

		// A GuideLayer is built only when a guide will run; the guide callbacks reach it through
		// uiController.
		if (showAdventureSceneGuide || showDefeatGuide) {
			guideLayer = new GuideLayer(uiController);
			stage.addActor(guideLayer);
			uiController.getGuideLayerInterface().hide();
		}
		// Added last so it covers everything. It starts opaque, and faceIn fades it away.
		faceMask = new Image(commonUIAtlas.createSprite("black"));
		stage.addActor(faceMask);
		faceMask.setSize(800, 480);
		 
		// Needs btns and chapter to be set already; it gives every button its first state and
		// level number.
		updateBehaviour();
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// The screen is cleared after super.render, then the stage is updated and drawn on top.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void show() {
		super.show();
		 
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The stage receives input only once the fade-in has finished, so taps during the
				// fade are ignored.
				Gdx.input.setInputProcessor(stage);
				AM.instance().playMusic(0, true);
				GM.instance().showFeatureView();
				
				if (showAdventureSceneGuide) {
					uiController
							.getGuideLayerInterface()
							.show(GM.instance().getCsv2GuideInfo().getGuideInfo(101),callbacks[0]);
				} else if (showDefeatGuide) {
							// The defeat guide begins at once: guide 411, then the shop in chest
							// view.
							callbacks2[0].onCallback(true);
						}
			}
		};
		this.faceIn(run);

	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void showDevelopPanel() {
		developPanel.show();
	}

	@Override
	public void hideDevelopPanel() {
		developPanel.hide();
	}

	@Override
	public void showOptionPanel() {
		optionPanel.show();
	}

	@Override
	public void hideOptionPanel() {
		optionPanel.hide();
	}

	@Override
	public void showShopPanel(int showType) {
		shopPanel.show();
		// showType 0 selects the gem view, 1 the chest view and 2 the sale view; any other value
		// opens the shop with no view chosen. The feature view stays hidden until hideShopPanel.
		switch (showType) {
		case 0:
			shopPanel.showGemView();
			break;
		case 1:
			shopPanel.showChestView();
			break;
		case 2:
			shopPanel.showSaleView();
			break;
		}
		GM.instance().hideFeatureView();
	}

	@Override
	public void hideShopPanel() {
		shopPanel.hide();
		GM.instance().showFeatureView();
	}

	/**
	 * A chapter counts as open when its entry in getChapterOpen is 1; chapter must be a valid
	 * index into that array.
	 */
	public boolean checkChapter(int chapter) {
		int[] opens = GM.instance().getGameData().getChapterOpen();
		return opens[chapter] == 1;
	}

	/**
	 * Level 0 is always playable; any other level needs the previous level's got flag in the
	 * current chapter field. For example, level 3 opens only when gots[2] == 1.
	 */
	public boolean checkLevel(int level) {
		int[] gots = GM.instance().getGameData().getChapterGots(chapter);
		boolean rs;
		if (level == 0) {
			rs = true;
		} else {
			if (gots[level - 1] == 1) {
				rs = true;
			} else {
				rs = false;
			}
		}
		return rs;
	}

	/**
	 * Button states: 1 means got, 2 means playable next, 0 means locked. Example: gots 1,1,0,…
	 * gives state 1 to buttons 0 and 1, state 2 to button 2 and state 0 to the rest. Every button
	 * in a closed chapter gets 0.
	 */
	private void updateBehaviour() {
		if (checkChapter(chapter)) {
			int gots[] = GM.instance().getGameData().getChapterGots(chapter);
			for (int i = 0; i < 15; i++) {
				if (i == 0) {
					if (gots[i] == 1) {
						btns[i].setState(1);
					} else {
						btns[i].setState(2);
					}
				} else {
					if (gots[i] == 1) {
						btns[i].setState(1);
					} else if (gots[i - 1] == 1) {
						btns[i].setState(2);
					} else {
						btns[i].setState(0);
					}
				}
			}
		} else {
			for (int i = 0; i < 15; i++) {
				btns[i].setState(0);
			}
		}
		for (int i = 0; i < 15; i++) {
			// Global level number; for example, chapter 2, button 0 shows 31.
			btns[i].setLevel(chapter * 15 + i + 1);
		}
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void startGame() {
		GameSceneArgv argv = new GameSceneArgv();

		// Converts to a global level number; for example, chapter 1, index 4 gives 1*15+4+1 = 20.
		// This number feeds the analytics, the max-stage record and the level data lookup.
		int level = chapter * 15 + this.level + 1;
		FlurryCounter.LogAdventureLevelStart(level);

		if (level > GM.instance().getGameData().getMaxPlayStageLevel()) {
			GM.instance().getGameData().setMaxPlayStageLevel(level);
		}

		if (GM.instance().getGameData().isFirstPlay(chapter, this.level)) {
			GM.instance().getGameData().setFirstPlay(chapter, this.level);
			FlurryCounter.LogAdventureLevelFirstPlay(level);
		}
		LevelData ld = GM.instance().getCsv2LevelData().getLevelData(level);
		argv.setLevelData(ld);
		// Three enemy slots; a slot with no enemy in the level data keeps -1.
		int[] enermy = new int[] { -1, -1, -1 };
		for (int i = 0; i < 3; i++) {
			if (ld.enemys[i] != null) {
				enermy[i] = ld.enemys[i].roleId;
			}
		}
		argv.setEnermyRoleIds(enermy);
		int[] self = new int[] { GM.instance().getGameData().getDefaultRole1(),
				GM.instance().getGameData().getDefaultRole2(),
				GM.instance().getGameData().getDefaultRole3() };
		argv.setSelfRoleIds(self);
		argv.setGameMode(1);
		argv.setAdventureChapter(chapter);
		argv.setAdventureLevel(this.level);
		argv.setAutoBattle(false);
		argv.setEnemyAutoBattle(true);
		// Every three levels share a map: indices 0 to 2 use map 0, and 12 to 14 use map 4.
		argv.setMap(this.level / 3);
		argv.setMapPostionId(ld.position);
		GM.instance().changeSceneById(true, true, false, 2, argv);
	}

	@Override
	public void selectChapter(int chapter) {
		this.chapter = chapter;
		chapterBtn.setDiff(chapter);
		updateBehaviour();
	}

	@Override
	public void onBack() {
		if (!isOnBack) {
			isOnBack = true;
			this.faceOut(new Runnable() {
				@Override
				public void run() {
					GM.instance().changeSceneById(true, false, false, 1, null);
				}
			});
		}
	}

 

	@Override
	public void faceIn(Runnable runnable) {
		// The black faceMask fades from opaque to alpha 0 over 0.5 s, is hidden so it stops
		// covering the stage, and then runs the callback.
		super.faceIn(runnable);
		faceMask.setColor(1, 1, 1, 1f);
		faceMask.addAction(sequence(alpha(0, 0.5f), visible(false), run(runnable)));
	}

	@Override
	public void faceOut(Runnable runnable) {
		// The reverse of faceIn: the mask is made visible at alpha 0, fades to opaque over 0.5 s,
		// and the callback runs only once the screen is fully black.
		super.faceOut(runnable);
		faceMask.setColor(1, 1, 1, 0f);
		faceMask.addAction(sequence(visible(true), alpha(1, 0.5f), run(runnable)));
	}

	@Override
	public void showMask() {
		// Pending actions are cleared so that a hide still running can't apply visible(false)
		// after this show; the fade restarts from alpha 0.
		mask.clearActions();
		mask.setColor(1, 1, 1, 0);
		mask.addAction(sequence(visible(true), alpha(1, 0.3f)));
	}

	@Override
	public void hideMask() {
		mask.clearActions();
		// The fade starts from the current alpha, so a show that is interrupted halfway fades out
		// smoothly.
		mask.addAction(sequence(alpha(0, 0.3f), visible(false)));
	}

	@Override
	public boolean isShowingShop() {
		return shopPanel.isShowing();
	}

}
