/*
 * Builds the airship hub screen as a scene2d Group: drifting clouds, walls and machinery, a
 * conveyor of chest actors, three role previews, a game-mode panel, and shop and sale buttons. The
 * constructor registers the group with UIController under four callback interfaces, so other
 * panels can call back into it to show or hide roles, finish an unlock, open a chest or add new
 * chests. Chest actors live in the `chests` list, which is the same list instance handed to
 * Transporter. takeOne either sends the selected chest to the cutting machine for a timed unlock
 * or opens it at once, charging gems if it is locked; openLock and then openChest finish a timed
 * unlock. Persistent state lives in GM's game data: the chest list, the opening chest with its
 * start time, the backpack and the daily task counts, and each open path removes the chest from
 * the saved list and saves it.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.chest.Goods;
import com.drametra.archery.common.DailyTaskData;
import com.drametra.archery.entities.RoleSelectSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.ChestBehaviourInterface;
import com.drametra.archery.ui.interfaces.GameModePanelInterface;
import com.drametra.archery.ui.interfaces.OpeningChestInterface;
import com.drametra.archery.ui.interfaces.RolePlatformInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.SelectRoleCallback;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The role, game-mode, opening-chest and chest-behaviour callbacks are all served by this one
 * group.
 */
public class Airship extends Group implements RolePlatformInterface, GameModePanelInterface, OpeningChestInterface, ChestBehaviourInterface{
	/**
	 * Chest actors are added here rather than straight to the Airship, so they draw after the
	 * floor but before the cutting machine and display board.
	 */
	private Group chestGroup = new Group();
	/**
	 * Shared with Transporter, so chests added or removed here are seen through the reference it
	 * was given.
	 */
	private List<ChestBehaviour> chests = new ArrayList<ChestBehaviour>();
	/**
	 * One preview per default role slot, filled from default roles 1 to 3.
	 */
	private RolePreview[] roles = new RolePreview[3];
	private UIController uiController;
	private TextureAtlas atlas;
	private BitmapFont font;
	private Image cloud2;
	private Image cloud1;
	private Image cloud3;
	private Image motor1;
	private Image motor2;
	private Image leftWall2;
	private Image rightWall2;
	private Image wall13;
	private Image wall12;
	private Image wall11;
	private MechanicalArm mechanicalArm;
	private Transporter transporter;
	private Image helm;
	private Image floor;
	private TextureAtlas chestAtlas;
	private CuttingMachine cuttingMachine;
	private DisplayBoard displayBoard;
	private Label chestNum;
	private Actor openBtn;
	/**
	 * The chest sitting on the cutting machine, or null; openLock and openChest dereference it
	 * directly, so they expect it to be set.
	 */
	private ChestBehaviour openingChest;
	private GameModePanel gameModePanel;
	private Label tapToEdit;
	private Actor editBtn;
	private Image buyMoreChestBtn;
	private Label buyMoreChestText;
	private SaleBtn saleBtn;

	public Airship(UIController uiController, TextureAtlas atlas, boolean hasSale, float saleLeftTime) {
		this.uiController = uiController;
		this.uiController.setRolePlatformInterface(this);
		this.uiController.setGameModePanelInterface(this);
		this.uiController.setOpeningChestInterface(this);
		this.uiController.setChestBehaviourInterface(this);
		this.atlas = atlas;
		this.font = GM.instance().getKamenicaBoldBitmapFont();
		
		cloud2 = new Image(atlas.createSprite("cloud2"));
		cloud2.setPosition(700, 300);
		addActor(cloud2);
		// The action moves the cloud left by speed pixels per second and wraps it to x=1500 once
		// it passes -600; returning false keeps the action attached forever. At speed 5 and a
		// 0.016 s frame, it moves 0.08 px.
		cloud2.addAction(new Action(){
			float speed = 5;
			@Override
			public boolean act(float delta) {
				if (cloud2.getX() < -600) {
					cloud2.setX(1500);
				}else{
					cloud2.setX(cloud2.getX() - (speed * delta));
				}
				return false;
			}
		});

		cloud1 = new Image(atlas.createSprite("cloud1"));
		cloud1.setPosition(100, 140);
		addActor(cloud1);
		// Twice the speed of cloud2, so this cloud drifts faster.
		cloud1.addAction(new Action(){
			float speed = 10;
			@Override
			public boolean act(float delta) {
				if (cloud1.getX() < -600) {
					cloud1.setX(1500);
				}else{
					cloud1.setX(cloud1.getX() - (speed * delta));
				}
				return false;
			}
		});

		// Reuses the cloud1 sprite at a different start position and speed.
		cloud3 = new Image(atlas.createSprite("cloud1"));
		cloud3.setPosition(900, 200);
		addActor(cloud3);
		cloud3.addAction(new Action(){
			float speed = 5;
			@Override
			public boolean act(float delta) {
				if (cloud3.getX() < -600) {
					cloud3.setX(1500);
				}else{
					cloud3.setX(cloud3.getX() - (speed * delta));
				}
				return false;
			}
		});

		motor1 = new Image(atlas.createSprite("engine"));
		motor1.setPosition( 880, 0);
		addActor(motor1);

		motor2 = new Image(atlas.createSprite("engine"));
		motor2.setPosition(-2 * 104, 140);
		addActor(motor2);

		leftWall2 = new Image(atlas.createSprite("wall2"));
		leftWall2.setPosition(0 - 100, 0);
		addActor(leftWall2);

		rightWall2 = new Image(atlas.createSprite("wall2"));
		rightWall2.setPosition(742, 0);
		addActor(rightWall2);

		wall13 = new Image(atlas.createSprite("wall1"));
		// The three wall1 tiles sit 695 apart, at x = 0, 695 and 1390.
		wall13.setPosition(695 * 2, 80);
		addActor(wall13);

		wall12 = new Image(atlas.createSprite("wall1"));
		wall12.setPosition(695, 80);
		addActor(wall12);

		wall11 = new Image(atlas.createSprite("wall1"));
		wall11.setPosition(0, 80);
		addActor(wall11);

		mechanicalArm = new MechanicalArm();
		mechanicalArm.setPosition(575, 50);
		addActor(mechanicalArm);

		// Transporter receives the live chests list, not a copy made here.
		transporter = new Transporter(uiController, this, chests);
		transporter.setPosition(199, -175);
		addActor(transporter);

		helm = new Image(atlas.createSprite("helm"));
		helm.setPosition(1200, -25);
		addActor(helm);

		floor = new Image(atlas.createSprite("floor"));
		// Aligns the floor's right edge to x=1550, whatever the sprite width.
		floor.setPosition(1550 - floor.getWidth(), 0);
		addActor(floor);

		addActor(chestGroup);
		chestAtlas = AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas");

		cuttingMachine = new CuttingMachine();
		cuttingMachine.setPosition(750, 99);
		addActor(cuttingMachine);

		displayBoard = new DisplayBoard(uiController, atlas);
		displayBoard.setPosition(695, 260);
		addActor(displayBoard);

		LabelStyle ls = new LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1, 1, 1, 1));
		chestNum = new Label("1", ls);
		chestNum.setFontScale(0.625f);
		addActor(chestNum);

		// An actor with no drawable, used only as a 180x270 touch area over the cutting machine;
		// clicks do nothing while no chest is opening.
		openBtn = new Actor();
		addActor(openBtn);
		openBtn.setPosition(660, 99);
		openBtn.setSize(180, 270);
		openBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (openingChest != null) {
					openingChest.onClicked();
				}
			}
		});

		// Restores an unlock that was in progress when the screen was last built.
		if (GM.instance().getGameData().isOpeningChest()) {
			Chest openingChest = GM.instance().getGameData().getOpeningChest();
			ChestBehaviour chestB = new ChestBehaviour(uiController, chestAtlas, openingChest);
			chestB.hideLevelText();
			// hasToken marks the chest as taken off the conveyor; updateBehaviour drops such
			// entries from the list.
			chestB.hasToken = true;
			chests.add(chestB);
			chestGroup.addActor(chestB);
			chestB.isOnGround = true;
			chestB.setPosition(700, 170);
			
			// Remaining seconds equal the unlock cost time minus the time elapsed since the saved
			// start, in ms divided by 1000. With a 3600 s cost and a start 1,000,000 ms ago, 3600
			// - 1000 = 2600 s remain; at zero or below, the chest is unlocked straight away.
			float leftTime = SV.getOpenLockCostTime(openingChest.getQuality()) - ((System.currentTimeMillis() - GM.instance().getGameData().getOpenStartTime()) / 1000.f);
			if (leftTime > 0) {
				cuttingMachine.work();
				displayBoard.setTime(leftTime, GM.instance().getGameData().isFirstLockChest());
				displayBoard.showTime();
			}else{
				openingChest.setLocked(false);
				chestB.unlock();
				displayBoard.showTapToOpen();
			}
			this.openingChest = chestB;
		}

		// Every stored chest gets an actor; no position is set here.
		List<Chest> chestList = GM.instance().getGameData().getChestList();
		for (int i = 0; i < chestList.size(); i++) {
			ChestBehaviour chestB = new ChestBehaviour(uiController, chestAtlas, chestList.get(i));
			chests.add(chestB);
			chestGroup.addActor(chestB);
		}

		// A stored id of -1 leaves the slot's preview without a target; other ids are passed on
		// minus one.
		int [] roleid = new int[3];
		roleid[0] = GM.instance().getGameData().getDefaultRole1();
		roleid[1] = GM.instance().getGameData().getDefaultRole2();
		roleid[2] = GM.instance().getGameData().getDefaultRole3();
		for (int i = 0; i < 3; i++) {
			// Selecting a role from the preview has no effect here.
			roles[i] = new RolePreview(new SelectRoleCallback() {
				@Override
				public void onCallback(int roledata) {
				}
			});
			if (roleid[i] != -1) {
				roles[i].setTarget(roleid[i] - 1);
			}
			addActor(roles[i]);
		}

		final float init_x = 860;
		final float dx = 140;

		// Slots are laid out right to left: role 0 at x=1140, role 1 at 1000, role 2 at 860.
		roles[0].setPosition(init_x + 2 * dx, 98);
		roles[1].setPosition(init_x + 1 * dx, 98);
		roles[2].setPosition(init_x + 0 * dx, 98);

		gameModePanel = new GameModePanel(uiController, atlas);
		gameModePanel.setPosition(1240, 0);
		addActor(gameModePanel);

		Group tapToEditGroup = new Group();
		addActor(tapToEditGroup);
		tapToEditGroup.setPosition(1000, 320);

		Image editBtnImg = new Image(atlas.createSprite("bubble"));
		// Centres the bubble on the group origin, so the pulse scales about its middle.
		editBtnImg.setPosition(-editBtnImg.getWidth()/2, -editBtnImg.getHeight()/2);
		tapToEditGroup.addActor(editBtnImg);

		LabelStyle ls20 = new LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(88 / 255.f, 61 / 255.f, 54 / 255.f, 1));
		tapToEdit = new Label("TAP TO EDIT", ls20);
		tapToEdit.setPosition( -tapToEdit.getPrefWidth() / 2, -7);
		tapToEditGroup.addActor(tapToEdit);
		tapToEditGroup.setScale(0.95f);
		// repeat(-1) loops without end: the group grows to 1.05 over 1 s, then shrinks to 0.95
		// over 2 s.
		tapToEditGroup.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 1f), Actions.scaleTo(0.95f, 0.95f, 2f))));

		// A 350x270 invisible touch area over the role previews. It is added after them, so hit
		// testing reaches it first.
		editBtn = new Actor();
		editBtn.setPosition(900, 90);
		editBtn.setSize(350, 270);
		editBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// The scene change is passed to faceOut as a Runnable rather than run directly in
				// the click handler.
				Runnable run = new Runnable() {
					@Override
					public void run() {
						uiController.getBaseSceneInterface().setStop(true);
						RoleSelectSceneArgv argv = new RoleSelectSceneArgv();
						argv.setSceneFrom(1);
						GM.instance().changeSceneById(true, false, false, 6, argv);
					}
				};
				uiController.getBaseSceneInterface().faceOut(run);
			}
		});
		addActor(editBtn);

		buyMoreChestBtn = new Image(atlas.createPatch("exit_btn"));
		buyMoreChestBtn.setSize(180, 60);
		buyMoreChestBtn.setPosition(60, 15);
		addActor(buyMoreChestBtn);

		LabelStyle ls2 = new LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));
		buyMoreChestText = new Label("BUY MORE CHEST", ls2);
		buyMoreChestText.setPosition( buyMoreChestBtn.getX() + buyMoreChestBtn.getWidth()/2 - buyMoreChestText.getPrefWidth()/2, buyMoreChestBtn.getY() + 16);
		addActor(buyMoreChestText);
		// Keeps the label from taking touches, so taps on the text reach the button underneath.
		buyMoreChestText.setTouchable(Touchable.disabled);
		buyMoreChestBtn.addListener(new TextBtnClickListener(buyMoreChestBtn, buyMoreChestText, 0.7f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Skips showing the mask and shop again while the shop is already open.
				if (!uiController.getShopPanelInterface().isShowingShop()) {
					uiController.getAssetsPanelInterface().showMask();
					uiController.getShopPanelInterface().showShopPanel(1);
				}
			}
		});

		updateChestNum();
		// The sale button exists only when hasSale is set; saleBtn stays null otherwise.
		if(hasSale){
			saleBtn = new SaleBtn(saleLeftTime){
				@Override
				public void onClick(){
					super.onClick();
					uiController.getSalePanelInterface().showSalePanel();
					uiController.getAssetsPanelInterface().showMask();
					GM.instance().setHaveOpenSale(true);
					uiController.getSaleRedPointInterface().hideSaleRedPoint();
				}
			};
			saleBtn.setPosition(1130, 300);
			addActor(saleBtn);
		}
	}

	/**
	 * Returns true when a selection was acted on, either by showing a popup or by opening a chest.
	 * It acts only while both the transporter and the arm are stopped. With no chest unlocking, a
	 * locked chest can be paid for with gems or sent for a timed unlock, and an unlocked chest
	 * opens at once. While another chest is unlocking, a locked chest can only be paid for with
	 * gems, because the second callback is null.
	 */
	public boolean takeOne() {
		boolean taken = false;
		if (transporter.isStop() && mechanicalArm.isStop()) {
			if (!GM.instance().getGameData().isOpeningChest()) {
				final ChestBehaviour chest = transporter.getSelectButNotToken();
				if (chest != null && chest.chest.isLocked()) {
					final float time = SV.getOpenLockCostTime(chest.chest.getQuality());
					// One gem per started 600 s of unlock time. Subtracting 0.001 keeps exact
					// multiples from rounding up: 600 s gives (int)599.999 = 599, 599/600 = 0, +1
					// = 1 gem; 601 s gives 600/600 = 1, +1 = 2 gems.
					final int gemCost = (((int)(time - 0.001f) / 600) + 1) * 1;
					// The first callback spends gems and opens the chest; the second starts the
					// timed unlock on the cutting machine.
					uiController.getUnlockPopWindowInterface().show("[BLACK]This chest is locked.[]", gemCost, time, 0, new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// consumeDiamond failing leads to a popup whose callback opens shop
							// tab 0.
							if (GM.instance().getGameData().consumeDiamond(gemCost)) {
								transporter.getSelect();
								uiController.getAssetsPanelInterface().updateDiamond();
								GM.instance().getGameData().getChestList().remove(chest.chest);
								GM.instance().getGameData().saveChestList();
								openChestImmediately(chest);
								updateChestNum();
							}else{
								uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, new KCallback() {
									@Override
									public void onCallback(boolean isLastOne) {
										uiController.getShopPanelInterface().showShopPanel(0);
									}
								});
							}
						}
					}, new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							transporter.getSelect();
							uiController.getTapToXXInterface().updateTapToXX();
							FlurryCounter.LogChestUnlock(chest.chest.getQuality());
							openingChest = chest;
							mechanicalArm.takeOne(chest);
							// The machine start, the saved opening state and the timer display all
							// wait 2.5 s after the arm begins taking the chest.
							new KTimer(2.5f, new KCallback() {
								@Override
								public void onCallback(boolean isLastOne) {
									cuttingMachine.work();
									// Saving the start time lets the constructor recompute the
									// remaining time when the screen is rebuilt.
									GM.instance().getGameData().setOpeningChest(chest.chest, System.currentTimeMillis());
									GM.instance().getGameData().getChestList().remove(chest.chest);
									GM.instance().getGameData().saveChestList();
									displayBoard.setTime(SV.getOpenLockCostTime(chest.chest.getQuality()) - ((System.currentTimeMillis() - GM.instance().getGameData().getOpenStartTime()) / 1000.f), GM.instance().getGameData().isFirstLockChest());
									displayBoard.showTime();
									updateChestNum();
								}
							});
						}
					});
					taken = true;
				}else if(chest != null && !chest.chest.isLocked()){
					transporter.getSelect();
					GM.instance().getGameData().getChestList().remove(chest.chest);
					GM.instance().getGameData().saveChestList();
					openChestImmediately(chest);
					updateChestNum();
					taken = true;
				}
			}else{
				if (transporter.isSelectedNoLock()) {
					ChestBehaviour chest = transporter.getSelect();
					if (chest != null && !chest.chest.isLocked()) {
						GM.instance().getGameData().getChestList().remove(chest.chest);
						GM.instance().getGameData().saveChestList();
						openChestImmediately(chest);
						updateChestNum();
						taken = true;
					}
				}else if(transporter.isSelectedLocked()){
					final ChestBehaviour chest = transporter.getSelectButNotToken();
					if (chest != null && chest.chest.isLocked()) {
						final float time = SV.getOpenLockCostTime(chest.chest.getQuality());
						final int gemCost = (((int)(time - 0.001f) / 600) + 1) * 1;
						// Unlike the branch above, the time is cast to int, the mode argument is
						// 2, and there is no timed-unlock callback.
						uiController.getUnlockPopWindowInterface().show("[BLACK]This chest is locked.[]", gemCost, (int)time, 2, new KCallback() {
							@Override
							public void onCallback(boolean isLastOne) {
								if (GM.instance().getGameData().consumeDiamond(gemCost)) {
									transporter.getSelect();
									uiController.getAssetsPanelInterface().updateDiamond();
									GM.instance().getGameData().getChestList().remove(chest.chest);
									GM.instance().getGameData().saveChestList();
									openChestImmediately(chest);
									updateChestNum();
								}else{
									uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, new KCallback() {
										@Override
										public void onCallback(boolean isLastOne) {
											uiController.getShopPanelInterface().showShopPanel(0);
										}
									});
								}
							}
						}, null);
						taken = true;
					}
				}
			}
		}
		return taken;
	}

	/**
	 * Cancels any pending show or hide actions on the previews, then reveals the previews, the
	 * edit hint and the edit touch area after 0.4 s.
	 */
	@Override
	public void showRoles() {
		for (int i = 0; i < 3; i++) {
			roles[i].clearActions();
			roles[i].addAction(Actions.sequence(Actions.delay(0.4f), Actions.visible(true)));
		}
		editBtn.addAction(Actions.sequence(Actions.delay(0.4f), Actions.touchable(Touchable.enabled)));
		tapToEdit.addAction(Actions.sequence(Actions.delay(0.4f), Actions.visible(true))) ;
	}

	@Override
	public void hideRoles() {
		for (int i = 0; i < 3; i++) {
			roles[i].clearActions();
			roles[i].setVisible(false);
		}
		tapToEdit.clearActions();
		tapToEdit.setVisible(false);
		editBtn.setTouchable(Touchable.disabled);
	}

	@Override
	public void updateRoles() {
		int [] roleid = new int[3];
		roleid[0] = GM.instance().getGameData().getDefaultRole1();
		roleid[1] = GM.instance().getGameData().getDefaultRole2();
		roleid[2] = GM.instance().getGameData().getDefaultRole3();
		for (int i = 0; i < 3; i++) {
			if (roleid[i] != -1) {
				roles[i].setTarget(roleid[i] - 1);
			}
		}
	}

	@Override
	public void showGameMode() {
		gameModePanel.show();
	}

	@Override
	public void hideGameMode() {
		gameModePanel.hide();
	}

	@Override
	public void openLock() {
		openingChest.chest.setLocked(false);
		cuttingMachine.stop();
		displayBoard.showTapToOpen();
		openingChest.unlock();
	}

	/**
	 * Turns each good into equipment, adds it to the backpack, and fills popup slots numbered from
	 * 1 in goods order. It then saves, removes the actor and counts the open for daily tasks. It
	 * leaves the saved chest list alone; callers remove the chest from it and save it themselves.
	 */
	public void openChestImmediately(ChestBehaviour cb){
		AM.instance().playUISound(2);
		List<Goods> goods = cb.chest.getGoods();
		List<Equipment> equips = new ArrayList<Equipment>();
		uiController.getOpenChestInterface().setChest(cb.chest.getQuality());
		for (int i = 0; i < goods.size(); i++) {
			Equipment equip = goods.get(i).toEquipment();
			GM.instance().getGameData().getBackpack().addEquip(equip);
			equips.add(equip);
			uiController.getOpenChestInterface().setEquip(i + 1, equip.equipQuality, equip.equipSetId, equip.equipType);
		}
		uiController.getOpenChestInterface().show();
		GM.instance().getGameData().saveBackpack();
		cb.setVisible(false);
		cb.remove();
		DailyTaskData data = GM.instance().getGameData().getDailyTaskData();
		// Resetting before the increment makes the first open on a new day count as 1.
		if (!data.isToday()) {
			data.clear();
		}
		data.setOpenChestNum(data.getOpenChestNum() + 1);
		uiController.getDailyTaskPanelInterface().updateBehaviour();
		uiController.getTapToXXInterface().updateTapToXX();
	}

	@Override
	public void openChest() {
		if (!openingChest.chest.isLocked()) {
			List<Goods> goods = openingChest.chest.getGoods();
			List<Equipment> equips = new ArrayList<Equipment>();
			AM.instance().playUISound(2);
			uiController.getOpenChestInterface().setChest(openingChest.chest.getQuality());
			for (int i = 0; i < goods.size(); i++) {
				Equipment equip = goods.get(i).toEquipment();
				GM.instance().getGameData().getBackpack().addEquip(equip);
				equips.add(equip);
				uiController.getOpenChestInterface().setEquip(i + 1, equip.equipQuality, equip.equipSetId, equip.equipType);
			}
			uiController.getOpenChestInterface().show();
			GM.instance().getGameData().saveBackpack();
			GM.instance().getGameData().clearOpeningChest();
			openingChest.setVisible(false);
			openingChest.remove();
			openingChest = null;
			displayBoard.showNone();
			DailyTaskData data = GM.instance().getGameData().getDailyTaskData();
			if (!data.isToday()) {
				data.clear();
			}
			data.setOpenChestNum(data.getOpenChestNum() + 1);
			uiController.getDailyTaskPanelInterface().updateBehaviour();
			uiController.getTapToXXInterface().updateTapToXX();
		}
	}

	@Override
	public void updateBehaviour(List<Chest> addChest) {
		int i = 0;
		for (i = 0; i < chests.size(); i++) {
			if (chests.get(i).hasToken) {
				chests.remove(i);
				// Stepping back after a removal keeps the element that shifted into this index
				// from being skipped.
				i--;
			}
		}

		for (i = 0; i < addChest.size(); i++) {
			ChestBehaviour chestB = new ChestBehaviour(uiController, chestAtlas, addChest.get(i));
			chests.add(chestB);
			chestGroup.addActor(chestB);
			// Transporter is refreshed once per added chest, inside the loop.
			transporter.updateBehaviour();
		}
		// Reorders the shared list using ChestBehaviour's natural ordering, which Transporter also
		// sees.
		Collections.sort(chests);
		updateChestNum();
	}

	public void updateChestNum(){
		// Counts the saved chest list, not the actor list, so the chest on the machine is not
		// included; the label sits 50 px above the buy button.
		chestNum.setText("CHEST COUNT: " + GM.instance().getGameData().getChestList().size());
		chestNum.setPosition(buyMoreChestBtn.getX(), buyMoreChestBtn.getY() + 50);
	}

}
