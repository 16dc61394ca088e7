/*
 * Builds and drives the screen shown after a battle, using the ResultSceneArgv it receives. The
 * constructor does the bookkeeping: it applies hero experience and level-ups, coins, win streaks,
 * chapter and chaos rift unlocks, and chest awards to the game data, then builds the stage. show()
 * schedules the entrance: the result panel after 0.6s, sliding groups after 1.5s, and experience
 * and coin counting plus tapping enabled at 3.5s. Taps then move through an optional upgrade or
 * chest panel and set toNextScene. render() turns toNextScene into a fade via faceOut, and after
 * the fade it changes scene by game mode.
 */
package com.drametra.archery.views;

import com.drametra.archery.chest.Chest;
import com.drametra.archery.chest.Goods;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.entities.MenuSceneArgv;
import com.drametra.archery.entities.ResultSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.managers.TM;
import com.drametra.archery.ui.ChestGetPanel;
import com.drametra.archery.ui.FrostedGlass;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.RatePanel;
import com.drametra.archery.ui.ResultPanel;
import com.drametra.archery.ui.ResultRoleFace;
import com.drametra.archery.ui.UpgradeEquipPanel;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.doodlemobile.gamecenter.Platform;

import java.util.List;

public class ResultScene extends BaseScene {
	/**
	 * Set only on a mode 2 win while the saved flag is still false; the saved flag is set right
	 * away, so the guide in showUpgrade appears at most once per save.
	 */
	private boolean showChaosRiftEnd = false;

	private BitmapFont debugFont = new BitmapFont();

	/**
	 * Indexed by team slot 0 to 2; a slot whose role id is -1 stays null, and the show() timers
	 * skip null entries.
	 */
	private ResultRoleFace[] roleFaces = new ResultRoleFace[3];
	private ExpLabel[] expLabels = new ExpLabel[3];

	/**
	 * True if any team hero gained at least one level; it gates the game level recount and is
	 * passed to MenuSceneArgv in mode 0.
	 */
	private boolean gameLevelChanged = false;
	private int gameLevelStart = 0;
	private int gameLevelEnd = 0;

	// 当结果动画完成之后
	private boolean canTap = false;

	/**
	 * Centre of midGroup in the 800x480 stage; midGroup2 mirrors it at 800 - init_x, which also
	 * gives 400.
	 */
	float init_x = 400;
	float init_y = 260;

	float dx = 95;

	// 即将进入升级界面的界面
	private Group resultGroup = new Group();
	/**
	 * Filled only on a mode 2 win; the tap handler reveals it through showUpgrade after hiding
	 * resultGroup.
	 */
	private Group upgradeGroup = new Group();

	private Group midGroup = new Group();
	private Group midGroup2 = new Group();
	private boolean hasChest = false;

	/**
	 * A chestQuality of -1 means no preset quality, so the chest block rolls a random quality;
	 * adventure first wins overwrite both values from argv.
	 */
	private int chestQuality = -1, chestLevel = 1;

	/**
	 * Per slot values from before and after the experience is applied; the role faces start from
	 * levelFrom and percentFrom and then animate the gained experience.
	 */
	private int[] levelFrom = new int[3];
	private float[] percentFrom = new float[3];
	private int[] levelTo = new int[3];
	private boolean[] isMaxLevel = new boolean[3];

	/**
	 * Set by a tap or the back button and read once per frame by render, which clears it and
	 * starts the fade; realChangeScene becomes true only when the fade's runnable runs.
	 */
	public boolean toNextScene = false;
	float time = 0;
	int count = 0;
	private boolean realChangeScene = false;

	/**
	 * callbacks[0] shows guide entry 407 and passes callbacks[1] as its follow-up, which hides the
	 * guide layer again.
	 */
	private KCallback[] callbacks = new KCallback[] { new KCallback() {
		public void onCallback(boolean isLastOne) {
			uiController.getGuideLayerInterface().show(
					GM.instance().getCsv2GuideInfo().getGuideInfo(407),
					callbacks[1]);
		}
	}, new KCallback() {
		public void onCallback(boolean isLastOne) {
			uiController.getGuideLayerInterface().hide();
		}
	} };

	/**
	 * Set when the 3.5s timer sends the platform message; onBack clears it and sends the matching
	 * message.
	 */
	private boolean isShowingAd = false;

	private ResultSceneArgv argv;
	private UIController uiController;

	private BitmapFont font;
	private SpriteBatch batch;
	private Stage stage;

	private TextureAtlas atlas, commonAtlas;
	private Image bg, mask;
	private FrostedGlass glass;
	private ResultPanel resultPanel;
	private CoinLabel coinLabel;
	private Label tapToContinue;
	private UpgradeEquipPanel upgradeEqupPanel;
	private ChestGetPanel chestGetPanel;
	private RatePanel ratePanel;
	private GuideLayer guideLayer;
	private Image faceMask;

	/**
	 * Every game data change is made here, before the scene is shown. A scene that is built but
	 * never shown still saves experience, coins, unlocks and chests.
	 */
	public ResultScene(ResultSceneArgv argv) {
		int[] roles = argv.getRoles();
		int[] exps = argv.getExps();

		this.argv = argv;

		// The saved flag is written before anything is shown, so a later result screen will not
		// raise showChaosRiftEnd again.
		if (argv.isWin()) {
			if (argv.getGameMode() == 2
					&& GM.instance().getGameData().getShowChaosriftEnd() == false) {
				GM.instance().getGameData().setShowChaosriftEnd(true);
				showChaosRiftEnd = true;
			}
		}

		// The controller points back to this scene, so getBaseSceneInterface().faceOut in render
		// reaches this class's faceOut override.
		uiController = new UIController(3);
		uiController.setBaseSceneInterface(this);

		uiController.setMenu(false);

		// Example: level 2 with exp 30 and 50 needed gives percentFrom 0.6; gaining 80 makes exp
		// 110, one pass subtracts 50 to reach level 3 with exp 60, and the loop stops if level 3
		// needs more than 60.
		if (roles != null && exps != null) {
			for (int i = 0; i < roles.length; i++) {
				if (roles[i] != -1) {
					// 实施升级
					HeroData heroData = GM.instance().getGameData()
							.getHeroData(roles[i]);

					// A hero missing from the save is created first, so the fields read below are
					// never read from null.
					if (heroData == null) {
						GM.instance().getGameData().addHeroData(roles[i]);
						heroData = GM.instance().getGameData()
								.getHeroData(roles[i]);
					}
					levelFrom[i] = heroData.level;
					int needExp = GM.instance().getCsv2LevelExp()
							.getLevelExp(heroData.level);
					// A need of -1 marks a level with no next level, so the bar starts empty
					// instead of dividing by -1.
					if (needExp != -1) {
						percentFrom[i] = (float) heroData.exp
								/ (float) needExp;
					} else {
						percentFrom[i] = 0;
					}
					heroData.exp += exps[i];
					int needExp2 = 0;
					// The assignment inside the condition keeps needExp2 as the requirement that
					// ended the loop, and the check below relies on that value.
					while ((needExp2 = GM.instance().getCsv2LevelExp()
							.getLevelExp(heroData.level)) != -1
							&& heroData.exp >= needExp2) {
						gameLevelChanged = true;
						heroData.level++;
						heroData.exp -= needExp2;
					}
					levelTo[i] = heroData.level;

					// The loop stopped at the level cap, so leftover experience is dropped and the
					// slot is marked as maxed.
					if (needExp2 == -1) {
						heroData.exp = 0;
						isMaxLevel[i] = true;
					} else {
						isMaxLevel[i] = false;

					}
					GM.instance().getGameData()
							.saveHeroData(heroData.roleId, heroData);
				}
			}
			// 判断英雄等级增量
			if (gameLevelChanged) {
				// The new game level is the sum of levels over all owned heroes, not only the
				// team. It is stored only if it rose, and the old value is saved first as the last
				// level.
				gameLevelStart = GM.instance().getGameData()
						.getGameLevel();
				List<Integer> heroIds = GM.instance().getGameData()
						.getOwnHeroIds();
				for (int i = 0; i < heroIds.size(); i++) {
					HeroData heroData = GM.instance().getGameData()
							.getHeroData((heroIds.get(i)));
					if (heroData != null) {
						gameLevelEnd += heroData.level;
					}
				}
				
				//只有等级提升才调用
				if(gameLevelEnd > gameLevelStart){
					// setLastGameLevel must read the old value before setGameLevel overwrites it.
					GM.instance().getGameData()
					.setLastGameLevel(GM
							.instance().getGameData()
							.getGameLevel());
				GM.instance().getGameData()
						.setGameLevel(gameLevelEnd);
				}
			}
		}

		font = GM.instance().getKamenicaBoldBitmapFont();
		batch = GM.instance().getSpriteBatch();
		// The stage works in an 800x480 virtual space stretched to the screen, and every
		// hard-coded position in this class uses that space.
		stage = new Stage(new StretchViewport(800, 480), batch);

		atlas = AM.instance().getTexAtls("data/images/result_ui/result_ui.atlas");
		commonAtlas = AM.instance().getTexAtls(
				"data/images/common_ui/common_ui.atlas");

		// argv may carry a prepared background image; otherwise the atlas sprite is used. dispose
		// frees the prepared texture.
		if (argv.getTr() != null) {
			bg = new Image(argv.getTr());
			bg.setSize(800, 480);
		} else {
			bg = new Image(atlas.createSprite("bg"));
		}

		// Actors are drawn in the order they are added: background, tint mask, frosted glass,
		// result group, then the optional panels, with faceMask added last so it covers
		// everything.
		stage.addActor(bg);

		mask = new Image(atlas.createSprite("mask"));
		mask.setColor(1, 1, 1, 0.3f);
		stage.addActor(mask);

		mask.setSize(800, 480);

		glass = new FrostedGlass();
		glass.setTouchable(Touchable.disabled);
		glass.setSize(800, 480);
		stage.addActor(glass);

		resultPanel = new ResultPanel(atlas);
		resultGroup.addActor(resultPanel);

		Color color = new Color(1, 1, 1, 1f);

		Label.LabelStyle labelStyle1 = new Label.LabelStyle(GM.instance()
				.getKamenicaBoldBitmapFontMB32(), color);
		Label.LabelStyle labelStyle3 = new Label.LabelStyle(GM.instance()
				.getKamenicaBoldBitmapFont20(), color);

		// 头像和经验背景
		Image face_bg = new Image(atlas.createSprite("face_bg"));
		// Centred on midGroup's origin and moved 20 down, so the faces and labels placed at
		// offsets around (0,0) sit on it.
		face_bg.setPosition(-face_bg.getWidth() / 2, -face_bg.getHeight() / 2
				- 20);
		midGroup.addActor(face_bg);

		// 队伍头像
		Image face;
		for (int i = 0; i < 3; i++) {
			if (roles[i] != -1) {
				face = new Image(commonAtlas.createSprite(SV
						.getRoleTeamFaceNameByRoleId(roles[i])));

				roleFaces[i] = new ResultRoleFace(atlas, labelStyle1, face);
				// (i - 1) * dx puts slots 0, 1 and 2 at x = -95, 0 and 95 around the group centre.
				roleFaces[i].setPosition((i - 1 * 1) * dx, 30);
				GM.instance().getGameData()
						.getHeroData(roles[i]);
				roleFaces[i].setLevel(levelFrom[i]);
				roleFaces[i].setExpPercent(percentFrom[i]);
				midGroup.addActor(roleFaces[i]);

				expLabels[i] = new ExpLabel(labelStyle3);

				if (!isMaxLevel[i]) {
					expLabels[i].setValue(0);
				} else {
					expLabels[i].setValue(0);
				}

				midGroup.addActor(expLabels[i]);
				expLabels[i].setPosition((i - 1 * 1) * dx, -65);
			}
		}

		// 金币
		Label.LabelStyle labelStyle2 = new Label.LabelStyle(GM.instance()
				.getKamenicaBoldBitmapFont(), color);

		// Mode 0 shows the coin counter and the three-crown streak in midGroup2; coins go into the
		// save at once, while the label only counts up later in show().
		if (argv.getGameMode() == 0) {
			Image coin = new Image(commonAtlas.createSprite("coin"));
			midGroup.addActor(coin);
			coin.setPosition(190, -coin.getHeight() / 2 - 15);
			coinLabel = new CoinLabel(labelStyle2);
			midGroup.addActor(coinLabel);
			coinLabel.setPosition(240, -15);
			coinLabel.setValue(0);

			// Coins are added once here; the label animation in show() is display only and changes
			// no data.
			GM.instance().getGameData().addCoin(argv.getCoin());

			// 皇冠
			// 皇冠背景
			Image crown_bg = new Image(atlas.createSprite("crown_bg"));
			crown_bg.setPosition(-crown_bg.getWidth() / 2 + 90, -160);
			midGroup2.addActor(crown_bg);

			Image chest = new Image(atlas.createSprite("chest"));
			chest.setPosition(crown_bg.getX() + 161, crown_bg.getY() + 7);
			chest.setScale(0.55f);
			midGroup2.addActor(chest);
			// Left at 0 on a loss, so all crowns are gray and the stored streak is not changed.
			int winTimes = 0;

			// Example: a stored count of 2 plus this win gives 3, so the stored count resets to 0
			// and a chest is awarded, yet all three crowns still show gold on this screen.
			if (argv.isWin()) {
				winTimes = GM.instance().getGameData()
						.getQuickPlayWinTimes() + 1;
				if (winTimes >= 3) {
					GM.instance().getGameData().setQuickPlayWinTimes(0);
					hasChest = true;
				} else {
					GM.instance().getGameData().setQuickPlayWinTimes(winTimes);

				}
			}

			// These locals shadow the fields of the same names only for crown placement; midGroup
			// below still uses the field values 400 and 260.
			float dx = 45;
			float init_x = 18;
			float init_y = 19;

			Image crown;
			for (int i = 0; i < 3; i++) {
				if (i < winTimes) {
					crown = new Image(atlas.createSprite("gold_crown"));
					crown.setPosition(crown_bg.getX() + i * dx + init_x,
							crown_bg.getY() + init_y);
					midGroup2.addActor(crown);
				} else {
					crown = new Image(atlas.createSprite("gray_crown"));
					crown.setPosition(crown_bg.getX() + i * dx + init_x,
							crown_bg.getY() + init_y);
					midGroup2.addActor(crown);
				}
			}
		}

		resultGroup.addActor(midGroup);
		// Set here but overwritten in show(), which moves both groups off screen and slides them
		// back in.
		midGroup.setPosition(init_x, init_y);

		resultGroup.addActor(midGroup2);
		midGroup2.setPosition(800 - init_x, init_y);

		tapToContinue = new Label("TAP TO CONTINUE", labelStyle2);
		// Centred horizontally by its preferred width; show() hides it and fades it in at 3.5s.
		tapToContinue.setPosition(400 - tapToContinue.getPrefWidth() / 2, 70);
		resultGroup.addActor(tapToContinue);

		stage.addActor(resultGroup);

		// Mode 2 uses the chaos rift level. Winning the highest unlocked level raises the max and
		// last-played level by one, and any win builds the hidden upgrade group.
		if (argv.getGameMode() == 2) {
			if (argv.isWin()) {
				// Only a win at exactly the current max advances it; replaying a lower level
				// leaves the max as it is.
				if (argv.getChaosRiftLevel() == GM.instance()
						.getGameData().getChaosriftMaxLevel()) {
					GM.instance().getGameData()
							.setChaosriftMaxlLevel(argv.getChaosRiftLevel() + 1);
					GM.instance().getGameData()
							.setLastPlayChaosRiftLevel(argv.getChaosRiftLevel() + 1);
					FlurryCounter.LogRiftFirstWin(argv.getChaosRiftLevel());
				}

				FlurryCounter.LogRiftWin(argv.getChaosRiftLevel());

				// The group starts hidden and is faded in by showUpgrade after the first tap.
				stage.addActor(upgradeGroup);
				upgradeGroup.setVisible(false);

				upgradeEqupPanel = new UpgradeEquipPanel(this, uiController,
						commonAtlas, argv.getUpgradePoints1(),
						argv.getUpgradePoints2(), argv.getChaosRiftLevel());
				upgradeGroup.addActor(upgradeEqupPanel);

				Image goback = new Image(commonAtlas.createSprite("back_btn"));
				goback.setPosition(0 + 10, 480 - 65);
				upgradeGroup.addActor(goback);

				// The back image sets toNextScene directly, so leaving the upgrade panel goes
				// through the same fade and scene change as a tap.
				goback.addListener(new ImageBtnClickListener(goback, 0.75f) {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						toNextScene = true;
					}

				});
			} else {
				FlurryCounter.LogRiftFail(argv.getChaosRiftLevel());
			}
		} else if (argv.getGameMode() == 1) {
			// 金币
			Image coin = new Image(commonAtlas.createSprite("coin"));
			midGroup.addActor(coin);
			coin.setPosition(190, -coin.getHeight() / 2 - 15);
			coinLabel = new CoinLabel(labelStyle2);
			midGroup.addActor(coinLabel);
			coinLabel.setPosition(240, -15);
			coinLabel.setValue(0);

			GM.instance().getGameData().addCoin(argv.getCoin());

			// Adventure levels are numbered 15 per chapter, starting at 1: chapter 0 level 14
			// gives 15, and chapter 2 level 3 gives 34.
			int level = argv.getAdventureChapter() * 15
					+ argv.getAdventureLevel() + 1;

			if (argv.isWin()) {
				FlurryCounter.LogAdventureLevelWin(level);

				// A rift unlock happens on every win of a matching level, whether or not it is a
				// first win.
				checkAdventureLevelAndUnlockRift(level);

				int[] gots = GM.instance().getGameData()
						.getChapterGots(argv.getAdventureChapter());
				// gots holds one entry per level in the chapter, and 1 marks a won level; only the
				// first win saves it, logs it and awards the preset chest.
				if (gots[argv.getAdventureLevel()] != 1) {
					gots[argv.getAdventureLevel()] = 1;

					GM.instance().getGameData()
							.saveChapterGots(argv.getAdventureChapter());

					FlurryCounter.LogAdventureLevelFirstWin(level);

					hasChest = true;
					chestLevel = argv.getChestLevel();
					chestQuality = argv.getChestQuality();
				}

				// 判断这一章是否完成
				boolean openNext = true;
				// For chapters up to 8, the next chapter opens once no entry in gots is 0; later
				// chapters never open a next one.
				if (argv.getAdventureChapter() <= 8) {
					for (int i = 0; i < gots.length; i++) {
						if (gots[i] == 0) {
							openNext = false;
							break;
						}
					}
				} else {
					openNext = false;
				}

				// The open flag is written and saved only once, but the last-played chapter moves
				// on every win while the chapter is complete.
				if (openNext) {
					int[] opens = GM.instance().getGameData()
							.getChapterOpen();
					if (opens[argv.getAdventureChapter() + 1] != 1) {
						opens[argv.getAdventureChapter() + 1] = 1;
						GM.instance().getGameData().saveChapterOpen();
					}

					GM.instance().getGameData()
							.setLastPlayChapter(
									argv.getAdventureChapter() + 1);
				}

			} else {
				FlurryCounter.LogAdventureLevelFail(level);
			}

		} else if (argv.getGameMode() == 4) {
			// Mode 4 always records a win of chapter 0 at argv's level and always awards a chest,
			// which is built with fixed values below.
			FlurryCounter.LogAdventureLevelWin(1);

			int[] gots = GM.instance().getGameData()
					.getChapterGots(0);
			if (gots[argv.getAdventureLevel()] != 1) {
				gots[argv.getAdventureLevel()] = 1;
				GM.instance().getGameData().saveChapterGots(0);
				FlurryCounter.LogAdventureLevelFirstWin(1);

			}

			hasChest = true;

		} else if (argv.getGameMode() == 5) {
			hasChest = false;
		}

		resultGroup.setSize(800, 480);
		// The listener covers the whole 800x480 group. Taps do nothing until the 3.5s timer in
		// show() sets canTap.
		resultGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				System.out.println("clicked");
				// While a chest is pending, each tap reopens the chest panel; that panel's
				// callback clears hasChest, so the next tap sets toNextScene.
				if (canTap) {
					if (argv.getGameMode() == 2
							&& argv.isWin()) {
						resultGroup.setVisible(false);
						showUpgrade();

						canTap = false;
					} else if (argv.getGameMode() == 0
							|| argv.getGameMode() == 1
							|| argv.getGameMode() == 3
							|| argv.getGameMode() == 4
							|| argv.getGameMode() == 5
								) {
						if (hasChest) {
							showChestGet();
						} else {
							toNextScene = true;
							canTap = false;
						}
					} else {
						toNextScene = true;
						canTap = false;
					}

				}
			}
		});

		// The chest is added to the saved chest list right away, before the panel shows it, so the
		// reward is kept even if the panel is never opened.
		if (hasChest) {
			Chest chest = new Chest();
			if (argv.getGameMode() == 4
					|| argv.getGameMode() == 5) {
				if (argv.getGameMode() == 4) {
					chest.setChestLevel(5);
					chest.setChestType(3);
					chest.setQuality(4);

					chest.setLocked(true);
				}

			} else {
				// No preset quality means a random one. Example: r = 0.9 fails 0.5 and 0.8 but
				// passes 0.95, giving quality 2. The odds are 50% for 0, 30% for 1, 15% for 2 and
				// 5% for 4.
				if (chestQuality == -1) {

					float r = (float) Math.random();
					if (r <= 0.5f) {
						chest.setQuality(0);
					} else if (r <= 0.8f) {
						chest.setQuality(1);
					} else if (r <= 0.95f) {
						chest.setQuality(2);
					} else {
						chest.setQuality(4);
					}

					// Random chests take their level from calcHeroMaxLevel3, while adventure first
					// wins use the level and quality preset in argv.
					int level = GM.instance().getGameData().calcHeroMaxLevel3();
					chest.setChestLevel(level);
				} else {
					chest.setQuality(chestQuality);
					chest.setChestLevel(chestLevel);
				}

				chest.setLocked(true);
			}
			GM.instance().getGameData().getChestList().add(chest);
			GM.instance().getGameData().saveChestList();

			// The panel gets type 2 in mode 0 and type 7 in every other mode that reaches here.
			int type = 2;
			if (argv.getGameMode() != 0) {
				type = 7;
			}

			// hasChest is cleared only through this callback, which lets the tap handler move on
			// after the chest is shown.
			chestGetPanel = new ChestGetPanel(commonAtlas, new KCallback() {
				public void onCallback(boolean isLastOne) {
					hasChest = false;
				}
			}, chest, type);
			stage.addActor(chestGetPanel);
			chestGetPanel.setVisible(false);
		}

		// Mode 3 sets hero 2 to level 3 with two level 1, quality 0 items in equipment slots 1 and
		// 2. It makes heroes 2 and 1 the default roles and turns on the game scene guide.
		if (argv.getGameMode() == 3) {
			GM.instance()
					.getGameData().addHeroData(2);
			HeroData kimgang = GM.instance().getGameData()
					.getHeroData(2);
			kimgang.level = 3;

			Goods goods = new Goods();
			goods.level = 1;
			goods.quality = 0;
			kimgang.equips[1] = goods.toEquipment(2, 2);
			kimgang.equips[2] = goods.toEquipment(3, 9);

			GM.instance().getGameData().saveHeroData(2, kimgang);
			GM.instance().getGameData().setDefaultRole1(2);
			GM.instance()
					.getGameData().setDefaultRole2(1);
			GM.instance().getGameData()
					.setShowGuideGameScene(true);

			FlurryCounter.LogNewBie(1);

			// The first-win flag is cleared at once, so the rate panel is built for at most one
			// mode 3 win.
			if (argv.isWin()
					&& GM.instance().getGameData()
							.isFirstWin()) {
				GM.instance().getGameData()
						.setIsFirstWin(false);

				ratePanel = new RatePanel(commonAtlas);
				stage.addActor(ratePanel);
				ratePanel.setVisible(false);

			}

		} else if (argv.getGameMode() == 4) {
			GM.instance().getGameData()
					.setShowGuideBattle1Scene(true);
			FlurryCounter.LogNewBie(3);
		} else if (argv.getGameMode() == 5) {

		}

		// The guide layer is added above the panels but hidden until showUpgrade fires
		// callbacks[0].
		if (showChaosRiftEnd) {
			guideLayer = new GuideLayer(uiController);
			stage.addActor(guideLayer);
			uiController.getGuideLayerInterface().hide();
		}

		// Only modes 0, 1 and 2 touch the win and defeat counters; the remaining modes leave them
		// unchanged.
		if (argv.getGameMode() == 0
				|| argv.getGameMode() == 1
				|| argv.getGameMode() == 2) {
			if (argv.isWin()) {
				GM.instance().clearDefeatCount();
			} else {
				GM.instance().defeat();
			}
		}
		
		// A full-screen black image added last; faceOut fades it in to cover the scene before the
		// change.
		faceMask = new Image(commonAtlas.createSprite("black"));
		stage.addActor(faceMask);
		faceMask.setSize(800,480);
		faceMask.setVisible(false);
	}

	/**
	 * Only the last level of each of chapters 0 to 9 (15, 30, ... 150) unlocks rift levels; other
	 * values fall through the switch and do nothing.
	 */
	public void checkAdventureLevelAndUnlockRift(int level) {
		switch (level) {
		case 15:
		case 30:
		case 45:
		case 60:
		case 75:
		case 90:
		case 105:
		case 120:
		case 135:
		case 150:
			unlockChaosRiftLevel(level);
		}
	}

	public void unlockChaosRiftLevel(int level) {
		// Integer division maps the chapter end to rift levels: 15 gives 5, 45 gives 15, and 150
		// gives 50.
		int rlevel = level / 15 * 5;
		if (rlevel > GM.instance().getGameData()
				.getChaosriftMaxLevel()) {
			GM.instance().getGameData()
					.setChaosriftMaxlLevel(rlevel);
			GM.instance().getGameData()
			.setLastPlayChaosRiftLevel(rlevel);
		}
	}

	public void actionRoleExp() {

	}

	/**
	 * Every delay is measured from this call: the panel at 0.6s, the slide-in from 1.5s to 2.2s,
	 * and counting plus tapping at 3.5s.
	 */
	public void show() {
		super.show();
		Gdx.input.setInputProcessor(stage);

		resultPanel.setVisible(false);

		// The victory or defeat animation and music start together once the panel appears.
		new KTimer(0.6f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				resultPanel.setVisible(true);
				if (argv.isWin()) {
					resultPanel.playVictory();
					AM.instance().playMusic(1, false);
				} else {
					resultPanel.playDefeat();
					AM.instance().playMusic(2, false);
				}
			}
		});

		// Both groups start off screen at x = -400 and 1200 so the delayed moveTo actions slide
		// them in from opposite sides.
		midGroup.setPosition(-400, init_y);
		midGroup2.setPosition(1200, init_y);

		if (argv.getGameMode() == 0) {
			midGroup.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(400, init_y, 0.7f,
							Interpolation.sineIn)));
			midGroup2.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(310, init_y, 0.7f,
							Interpolation.sineIn)));
			// Modes 0 and 1 also count up the coin label; coinLabel exists only in those two
			// modes, which is why the later branches leave it out.
			new KTimer(3.5f, new KCallback() {
				public void onCallback(boolean isLastOne) {
					for (int i = 0; i < 3; i++) {
						if (roleFaces[i] != null) {
							roleFaces[i].addExp(argv.getExps()[i]);

						}
					}
					for (int i = 0; i < 3; i++) {
						if (expLabels[i] != null) {
							expLabels[i].actionTo(argv.getExps()[i]);
						}
					}

					coinLabel.actionTo(argv.getCoin());

				}
			});
		} else if (argv.getGameMode() == 1) {
			midGroup.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(400, init_y, 0.7f,
							Interpolation.sineIn)));
			midGroup2.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(310, init_y, 0.7f,
							Interpolation.sineIn)));
			new KTimer(3.5f, new KCallback() {
				public void onCallback(boolean isLastOne) {
					for (int i = 0; i < 3; i++) {
						if (roleFaces[i] != null) {
							roleFaces[i].addExp(argv.getExps()[i]);

						}
					}
					for (int i = 0; i < 3; i++) {
						if (expLabels[i] != null) {
							expLabels[i].actionTo(argv.getExps()[i]);
						}
					}

					coinLabel.actionTo(argv.getCoin());

				}
			});
		} else if (argv.getGameMode() == 2) {
			midGroup.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(400, init_y, 0.7f,
							Interpolation.sineIn)));
			midGroup2.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(400, init_y, 0.7f,
							Interpolation.sineIn)));
			new KTimer(3.5f, new KCallback() {
				public void onCallback(boolean isLastOne) {
					for (int i = 0; i < 3; i++) {
						if (roleFaces[i] != null) {
							roleFaces[i].addExp(argv.getExps()[i]);

						}
					}
					for (int i = 0; i < 3; i++) {
						if (expLabels[i] != null) {
							expLabels[i].actionTo(argv.getExps()[i]);
						}
					}

				}
			});
		} else if (argv.getGameMode() == 3
				|| argv.getGameMode() == 4
				|| argv.getGameMode() == 5) {
			midGroup.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(400, init_y, 0.7f,
							Interpolation.sineIn)));
			midGroup2.addAction(Actions.sequence(
					Actions.delay(1.5f),
					Actions.moveTo(400, init_y, 0.7f,
							Interpolation.sineIn)));
			new KTimer(3.5f, new KCallback() {
				public void onCallback(boolean isLastOne) {
					for (int i = 0; i < 3; i++) {
						if (roleFaces[i] != null) {
							roleFaces[i].addExp(argv.getExps()[i]);

						}
					}
					for (int i = 0; i < 3; i++) {
						if (expLabels[i] != null) {
							expLabels[i].actionTo(argv.getExps()[i]);
						}
					}

				}
			});
		}


		// Alpha starts at 0 so the label fades in over 0.5s after the 3.5s delay instead of
		// appearing at once.
		tapToContinue.setVisible(false);
		tapToContinue.setColor(1, 1, 1, 0);
		tapToContinue.addAction(Actions.sequence(Actions.delay(3.5f),
				Actions.visible(true), Actions.alpha(1, 0.5f)));

		// This timer and the label fade share the 3.5s delay, so tapping is enabled when the
		// prompt appears.
		new KTimer(3.5f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				canTap = true;
				if (ratePanel != null) {
					ratePanel.show();
				} else {
					// Without a rate panel, the feature view is shown, and on non-desktop builds
					// without ad-free the platform handler gets message 9 and isShowingAd is set.
					GM.instance().showFeatureView();

					if (!GM.instance().isDesktop() && !GM.instance().getGameData().isAdFree()) {	
						Platform.getHandler(GM.instance().getActivity()).sendEmptyMessage(9);
						isShowingAd = true;
					}
				}
			}
		});

	}

	/**
	 * The stage advances by a delta built from the frame rate, not by the delta passed in.
	 */
	public void render(float delta) {
		super.render(delta);
		// The frame rate is clamped to 24 to 60, so the step is between 1/60s and 1/24s; at 10 fps
		// it is 1/24.
		delta = 1 / (float) MathUtils.clamp(Gdx.graphics.getFramesPerSecond(),
				24, 60);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		TM.instance().step(delta);

		stage.act(delta);
		stage.draw();

		// The flag is cleared before faceOut so the fade starts only once; realChangeScene changes
		// only when the fade's runnable runs.
		if(toNextScene){
			toNextScene = false;
			
			Runnable run = new Runnable() {
				public void run() {
					realChangeScene = true;
				}
			};
			uiController.getBaseSceneInterface().faceOut(run);
		}

		// The target scene depends on the game mode; only mode 0 passes the game level change to
		// the menu through MenuSceneArgv.
		if (realChangeScene) {
			if (argv.getGameMode() == 0) {
				MenuSceneArgv menuArgv = new MenuSceneArgv();
				menuArgv.setGameLevelChanged(gameLevelChanged);
				menuArgv.setGameLevelStart(gameLevelStart);
				menuArgv.setGameLevelEnd(gameLevelEnd);
				GM.instance().changeSceneById(true, false, false,
						1, menuArgv);
			} else if (argv.getGameMode() == 1 || argv.getGameMode() == 4) {
				// adventure

				GM.instance().changeSceneById(true, false, false,
						4, null);

			} else if (argv.getGameMode() == 2) {
				// chaosrift

				GM.instance().changeSceneById(true, false, false,
						5, null);
			} else if (argv.getGameMode() == 3
					|| argv.getGameMode() == 5
					) {
				// menu

				GM.instance().changeSceneById(true, false, false,
						1, null);
			}
		}

	}

	/**
	 * The background texture from argv is disposed here, and the field is cleared so it is not
	 * disposed twice.
	 */
	public void dispose() {
		super.dispose();
		if (argv.getTr() != null) {
			argv.getTr().getTexture().dispose();
			argv.setTr(null);
		}

		if (stage != null) {
			stage.dispose();
			stage = null;
		}
		if (font != null) {
			// The font came from GM, so it is handed back through GM instead of being disposed
			// here.
			GM.instance().releaseKamenicaBoldBitmapFont();
			font = null;
		}
		if (debugFont != null) {
			debugFont.dispose();
			debugFont = null;
		}

		// Called on the same TM instance that render steps each frame.
		TM.instance().clearAllTimer();
		
		glass.dispose();
	}

	/**
	 * The group is made visible at alpha 0 and faded in over 0.4s. The guide runs only on the
	 * first chaos rift win, and the feature view is hidden before the guide opens.
	 */
	public void showUpgrade() {
		upgradeGroup.setColor(1, 1, 1, 0);
		upgradeGroup.addAction(Actions.sequence(Actions.visible(true),
				Actions.alpha(1, 0.4f)));

		if (showChaosRiftEnd) {
			showChaosRiftEnd = false;
			GM.instance().hideFeatureView();
			callbacks[0].onCallback(true);
		}
	}

	public void showChestGet() {
		chestGetPanel.show();
	}

	/**
	 * The reverse of showUpgrade: a 0.4s fade out, then hidden.
	 */
	public void hideUpgrade() {
		upgradeGroup.addAction(Actions.sequence(Actions.alpha(0, 0.4f),
				Actions.visible(false)));
	}

	/**
	 * Only the platform message is sent here. This method does not change scene or touch
	 * toNextScene.
	 */
	public void onBack() {
		if (isShowingAd) {
			isShowingAd = false;
			// hide the ad if one is showing
			if (!GM.instance().isDesktop()
					&& !GM.instance().getGameData().isAdFree())
				Platform.getHandler(GM.instance().getActivity()).sendEmptyMessage(1);
		}
	}
	/**
	 * Fades faceMask from transparent to black over 0.5s and only then runs the runnable, so
	 * render changes scene while the screen is fully covered.
	 */
	public void faceOut(Runnable runnable) {
		super.faceOut(runnable);
		GM.instance().hideFeatureView();
		
		faceMask.setColor(1,1,1,0);
		faceMask.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1,0.5f), Actions.run(runnable)));
	}
}
