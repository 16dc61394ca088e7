/*
 * Builds and runs a seven-slot daily bonus panel. The constructor lays out every slot once,
 * stacking a first-week reward and a later-week diamond reward in each. updateBehaviour then picks
 * which set shows, greys the slots already taken, and switches between the collect button, the
 * highlight and a notice text. collect checks the saved daily-bonus data, grants the next day
 * through getRewardByBounsDay, stores the new count and server time, then refreshes the panel and
 * the event red dot. setGetGroup must be called before the first collect, because reward popups
 * are added to that group.
 */
package com.drametra.archery.ui;

import com.drametra.archery.chest.Chest;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.TextBtnNoSoundClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DailyBounsPanel extends Group {
	public static final float dx = 141;
	public static final float dy = 126;
	public static final float init_x = -4;
	public static final float init_y = -19;
	/**
	 * These are the bottom-left corners of the seven slots. Four sit on the upper row at y 233,
	 * 141 apart. Three sit on the lower row at y 107, shifted by half a step (70.5) so they fall
	 * between the upper ones.
	 */
	public static final float[] pos_x = { -4, 137, 278, 419, 66.5f, 207.5f,
			348.5f };
	public static final float[] pos_y = { 233, 233, 233, 233, 107, 107, 107 };
	/**
	 * Index 0 is day 1. The sprite and caption for each day match what cases 1 to 7 of
	 * getRewardByBounsDay grant.
	 */
	public static final String[] ICON1NAME = {
			"daily_bouns_chest",
			"captain_ice",
			"diamond2",
			"daily_bouns_chest",
			"daily_bouns_coin",
			"diamond2",
			"alwalead" };
	public static final String[] LABEL1TEXT = {
			"Legendary Chest",
			"Captain Ice",
			"50",
			"Legendary Chest",
			"10,000",
			"100",
			"Alwalead" };
	
	/**
	 * These are the diamond amounts for days in weeks after the first. LABEL2TEXT shows the same
	 * numbers as text, so the two arrays change together.
	 */
	public static final String[] LABEL2TEXT = { "20", "25", "30", "35", "40", "45",
			"50"};
	public static final int[] DIA_NUM = { 20, 25, 30, 35, 40, 45, 50};
	/**
	 * This is the parent for the reward popups. It stays null until setGetGroup is called.
	 */
	private Group getGroup;
	private Image dayBg[] = new Image[7];
	private Group dayLabelGroup[] = new Group[7];
	private Label dayLabel[] = new Label[7];
	private Image dayReward1Icon[] = new Image[7];
	private Label dayReward1Label[] = new Label[7];
	private Image dayReward2Icon[] = new Image[7];
	private Label dayReward2Label[] = new Label[7];
	private Image alreadyGet[] = new Image[7];
	/**
	 * The reward popups are created on first use and reused after that.
	 */
	private HeroGetPanel heroGetPanel;
	private ShopChestGet shopChestGet;
	private GemAndCoinGetPanel gemAndCoinGetPanel;
	private boolean canGetBouns = false;
	/**
	 * This highlight is laid over the slot of the next claim. It can also be tapped as a second
	 * way to collect.
	 */
	private Image dayCanGetBg;
	private Image bg1;
	private Image btnCollect,btnCollectGray;
	private Label collectLabel;
	private Label text;
	private UIController uiController;
	private TextureAtlas atlas;
	private Image dailyBounsBg;

	public DailyBounsPanel(UIController uiController, TextureAtlas atlas) {
		this.uiController = uiController;
		this.atlas = atlas;
		float textScale = 1;
		Label.LabelStyle labelStyle = new Label.LabelStyle(GM.instance()
				.getDefaultBitmapFont(), new Color(1, 1, 1, 1));
		Label.LabelStyle dayLabelStyle = new Label.LabelStyle(GM.instance()
				.getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));
		float x = 0;
		float y = 0;
		// initialize background
		x = -10;
		y = 100;
		dailyBounsBg = new Image(atlas.createSprite("daily_bouns_shadow_bg"));
		dailyBounsBg.setPosition(x, y);
		addActor(dailyBounsBg);
		
		// Actors draw in the order they are added, so the shadow sits behind the slots, and the
		// slots sit behind the highlight, captions, icons and marks.
		for (int i = 0; i < dayBg.length; i++) {
			dayBg[i] = new Image(atlas.createSprite("daily_bouns_bg1"));
			addActor(dayBg[i]);
			dayBg[i].setPosition(pos_x[i], pos_y[i]);
		}
		dayCanGetBg = new Image(atlas.createSprite("daily_bouns_bg_3"));
		addActor(dayCanGetBg);
		dayCanGetBg.setVisible(false);
		
		// Tapping the highlight runs the same collect path as the button.
		dayCanGetBg.addListener(new ImageBtnClickListener(dayCanGetBg, 0.7f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				collect();
			}
		});
		// initialize texts
		for (int i = 0; i < dayLabelGroup.length; i++) {
			dayLabelGroup[i] = new Group();
			// Each caption has its own group so the 38 degree tilt turns around a point 18,75 from
			// the slot corner.
			dayLabelGroup[i].setRotation(38);
			dayLabelGroup[i].setPosition(dayBg[i].getX() + 18,
					dayBg[i].getY() + 75);
			addActor(dayLabelGroup[i]);
			// day label
			dayLabel[i] = new Label("DAY " + (i + 1), dayLabelStyle);
			dayLabelGroup[i].addActor(dayLabel[i]);
			dayLabel[i].setFontScale(0.9f * textScale);
			// Captions, icons and labels ignore touch, so a tap falls through to the highlight
			// beneath them.
			dayLabelGroup[i].setTouchable(Touchable.disabled);
			// icon
			dayReward1Icon[i] = new Image(atlas.createSprite(ICON1NAME[i]));
			// x is the slot x plus half the gap between slot width and icon width. The icon's
			// centre sits 60 above the slot bottom.
			dayReward1Icon[i].setPosition(
					dayBg[i].getX() + dayBg[i].getWidth() / 2
							- dayReward1Icon[i].getWidth() / 2, pos_y[i] + 60
							- dayReward1Icon[i].getHeight() / 2);
			dayReward1Icon[i].setTouchable(Touchable.disabled);
			addActor(dayReward1Icon[i]);
			// label 1
			if (LABEL1TEXT[i] != null) {
				dayReward1Label[i] = new Label(LABEL1TEXT[i], dayLabelStyle);
				dayReward1Label[i].setFontScale(0.8f * textScale);
				dayReward1Label[i].setPosition(dayBg[i].getX()
						+ dayBg[i].getWidth() / 2 - dayReward1Label[i].getPrefWidth()
						/ 2, pos_y[i] + 60 - 50);
				dayReward1Label[i].setColor(120.0f / 255, 62.0f / 255,
						45.0f / 255, 1);
				addActor(dayReward1Label[i]);
				dayReward1Label[i].setTouchable(Touchable.disabled);
			}
			// icon 2
			dayReward2Icon[i] = new Image(atlas.createSprite("diamond2"));
			dayReward2Icon[i].setPosition(
					dayBg[i].getX() + dayBg[i].getWidth() / 2
							- dayReward2Icon[i].getWidth() / 2, pos_y[i] + 60
							- dayReward2Icon[i].getHeight() / 2);
			dayReward2Icon[i].setTouchable(Touchable.disabled);
			addActor(dayReward2Icon[i]);
			// label 2
			dayReward2Label[i] = new Label(LABEL2TEXT[i], dayLabelStyle);
			dayReward2Label[i].setFontScale(0.8f * textScale);
			dayReward2Label[i].setPosition(dayBg[i].getX()
					+ dayBg[i].getWidth() / 2 - dayReward2Label[i].getPrefWidth()
					/ 2, pos_y[i] + 60 - 50);
			dayReward2Label[i].setColor(120.0f / 255, 62.0f / 255,
					45.0f / 255, 1);
			addActor(dayReward2Label[i]);
			dayReward2Label[i].setTouchable(Touchable.disabled);
			
			// already have gain background
			alreadyGet[i] = new Image(atlas.createSprite("already_get"));
			addActor(alreadyGet[i]);
			alreadyGet[i].setPosition(pos_x[i] + 90, pos_y[i]);
			alreadyGet[i].setTouchable(Touchable.disabled);
		}
		x = 139;
		y = 34;
		
		BitmapFont font = GM.instance().getKamenicaBoldBitmapFont();
		// Markup is turned on so the [BLACK] and [RED] colour tags are parsed instead of printed.
		font.getData().markupEnabled = true;
		Label.LabelStyle text = new Label.LabelStyle(font, new Color(1, 1, 1, 1));
		this.text = new Label("[BLACK]Come back [RED]tomorrow[] to get more bonuses.[]", text);
		addActor(this.text);
		// The text is centred on x 280, the same anchor updateBehaviour uses after it changes the
		// text.
		this.text.setPosition(280 - this.text.getPrefWidth()/2, 50);
		this.text.setVisible(false);
		
		
		//text background
		bg1 = new Image(atlas.createSprite("daily_bouns_btn_bg"));
		addActor(bg1);
		bg1.setPosition(x, y);

		// collect button
		btnCollect = new Image(atlas.createSprite("big_red_btn"));		
		// The button and its caption are centred on bg1, whose left edge is at x 139.
		btnCollect.setPosition(
		bg1.getX() + bg1.getWidth() / 2 - btnCollect.getWidth() / 2,
		35);
		addActor(btnCollect);
		// collect text
		collectLabel = new Label("COLLECT", dayLabelStyle);
		collectLabel.setPosition(
				bg1.getX() + bg1.getWidth() / 2 - collectLabel.getPrefWidth()
						/ 2, 52);
		addActor(collectLabel);
		collectLabel.setTouchable(Touchable.disabled);
		
		// The button runs collect on click, just like the highlight.
		btnCollect
		.addListener(new TextBtnNoSoundClickListener(btnCollect, collectLabel,
				0.75f) {
			@Override
			public void clicked(InputEvent event, float x,
					float y) {
				super.clicked(event, x, y);
				collect();
			}
		});
	}

	public void setGetGroup(Group getGroup) {
		this.getGroup = getGroup;
	}

	public void showFirstWeek() {
		for (int i = 0; i < 7; i++) {
			dayReward1Icon[i].setVisible(true);
			// The null check covers any slot whose first-week caption was skipped in the
			// constructor.
			if (dayReward1Label[i] != null) {
				dayReward1Label[i].setVisible(true);
			}
			dayReward2Icon[i].setVisible(false);
			dayReward2Label[i].setVisible(false);
		}
	}

	public void showLeftWeek() {
		for (int i = 0; i < 7; i++) {
			dayReward1Icon[i].setVisible(false);
			if (dayReward1Label[i] != null) {
				dayReward1Label[i].setVisible(false);
			}
			dayReward2Icon[i].setVisible(true);
			dayReward2Label[i].setVisible(true);
		}
	}

	/**
	 * Returns at once when the saved data reports isToday, so tapping again the same day does
	 * nothing.
	 */
	public void collect() {
		if (GM.instance().getGameData().getDailyBounsData()
				.isToday()) {
			return;
		}
		int getBounsDay = GM.instance().getGameData().getDailyBounsData()
				.getBounsDay();
		
		// Any claim after the first needs server time. Without it, the player sees a connection
		// notice and nothing is granted or saved. The very first claim, at count 0, is allowed
		// either way.
		if(getBounsDay > 0 && !GM.instance().useServerTime()) {
			
			AM.instance().playUISound(13);
			uiController
			.getPopWindowInterface()
			.show("[BLACK]Your internet connection seems to have been lost! Please check your connection and try again.[]", 0, null);
			return;
		}
		// The stored count is the number of claims made, so the day granted is count+1. For
		// example, count 0 grants day 1, and count 8 grants day 9, which is day 2 of a later week.
		getRewardByBounsDay(getBounsDay+1);
		// The reward is granted before the time and count are saved, and both of those use the
		// server clock.
		GM.instance().getGameData().getDailyBounsData()
				.setLastTime(GM.instance().getCurrentServerTime());
		GM.instance().getGameData().getDailyBounsData()
		.setBounsDay(getBounsDay + 1);			
		long ctime = GM.instance().getCurrentServerTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println("++++++++++++++签到成功["+sf.format(ctime)+"]++++++++++++++");
		// Redraws the slots against the new count and time.
		updateBehaviour();
		// The red dot stays on when another bonus can still be taken online, or when the daily
		// task data has awards waiting.
		if ((!GM.instance().getGameData().getDailyBounsData()
			.isToday() && GM.instance().useServerTime() && GM.instance().hasNetwork())
			|| GM.instance().getGameData().getDailyTaskData().haveAwards()) {
			uiController.getEventRedPointInterface().showRedPoint();
		} else {
			uiController.getEventRedPointInterface().hideRedPoint();
		}
	}

	public void updateBehaviour() {
		int getBounsDay = GM.instance().getGameData().getDailyBounsData()
				.getBounsDay();
		// Counts 0 to 6 mean the first week is still running. From 7 on, every slot shows its
		// diamond reward.
		if (getBounsDay < 7) {
			showFirstWeek();
		} else {
			showLeftWeek();
		}

		// idx is the slot of the next claim. For example, count 9 gives idx 2, so days 1 and 2 are
		// greyed as taken and the highlight sits on day 3. At count 7, idx wraps to 0 and no slot
		// is greyed.
		int idx = getBounsDay % 7;// day idx today
		for (int i = 0; i < 7; i++) {
			if (i < idx) {// already get bouns
				alreadyGet[i].setVisible(true);
				dayBg[i].setColor(0.75f, 0.75f, 0.75f, 1f);
				if(dayReward1Icon[i] != null)
					dayReward1Icon[i].setColor(0.75f, 0.75f, 0.75f, 1f);
				if(dayReward2Icon[i] != null)
					dayReward2Icon[i].setColor(0.75f, 0.75f, 0.75f, 1f);
			} else {// not get bouns
				dayBg[i].setColor(1, 1, 1f, 1f);
				if(dayReward1Icon[i] != null)
					dayReward1Icon[i].setColor(1, 1, 1, 1);
				if(dayReward2Icon[i] != null)
					dayReward2Icon[i].setColor(1, 1, 1, 1);
				alreadyGet[i].setVisible(false);
			}
		}
		final float X = 280;
		final float Y = 50;
		// There are three states, checked in this order: offline after the first claim, already
		// claimed today, or ready to claim.
		if(getBounsDay > 0 && !GM.instance().useServerTime()) {
			dayCanGetBg.setVisible(false);
			btnCollect.setVisible(false);
			text.setVisible(true);
			text.setText("[BLACK]Need an [RED]internet connection[] to collect daily bonus.[]");
			text.setPosition(X - text.getPrefWidth()/2, Y);
			bg1.setVisible(false);
			btnCollect.setVisible(false);
			collectLabel.setVisible(false);
		}
		else if (GM.instance().getGameData().getDailyBounsData()
				.isToday()) {
			dayCanGetBg.setVisible(false);
			btnCollect.setVisible(false);
			text.setText("[BLACK]Come back [RED]tomorrow[] to get more bonuses.[]");
			text.setPosition(X - text.getPrefWidth()/2, Y);
			text.setVisible(true);
			bg1.setVisible(false);
			btnCollect.setVisible(false);
			collectLabel.setVisible(false);
		} else {
			dayCanGetBg.setVisible(true);
			// The highlight moves onto slot idx, which the modulo keeps between 0 and 6.
			dayCanGetBg.setPosition(dayBg[idx].getX(), dayBg[idx].getY());
			btnCollect.setVisible(true);
			text.setVisible(false);
			bg1.setVisible(true);
			btnCollect.setVisible(true);
			collectLabel.setVisible(true);
		}
	}

	/**
	 * bounsDay starts at 1. Days 1 to 7 give the fixed first-week rewards, and any later day gives
	 * diamonds based on its place in the week.
	 */
	public void getRewardByBounsDay(int bounsDay) {
		if (bounsDay <= 7) {
			// first week daily bouns
			FlurryCounter.LogDailyBonusFirst(bounsDay);
			switch (bounsDay) {
			case 1: 
				// Builds a quality 4 chest at the level calcHeroMaxLevel3 returns and saves it in
				// the chest list. The chest UI is told about it if it exists, and then the chest
				// popup shows it.
				Chest reward = new Chest();
				int maxHeroLevel3 = GM.instance().getGameData().calcHeroMaxLevel3();
				reward.setChestLevel(maxHeroLevel3);
				reward.setLocked(false);
				reward.setQuality(4);
				reward.setChestType(1);
				GM.instance().getGameData().getChestList().add(reward);
				GM.instance().getGameData().saveChestList();
				List<Chest> addChest = new ArrayList<Chest>();
				addChest.add(reward);
				
				if (uiController.getChestBehaviourInterface() != null) {
					uiController.getChestBehaviourInterface()
							.updateBehaviour(addChest);
				}
				
				if (shopChestGet == null) {
					// The popup is created hidden inside getGroup. If setGetGroup was never
					// called, getGroup is null and this throws NullPointerException.
					shopChestGet = new ShopChestGet(atlas, null, new Chest(), 1);
					getGroup.addActor(shopChestGet);
					shopChestGet.hide();
				}
				shopChestGet.updateWithChest(addChest);
				shopChestGet.show();
				break;
			case 2: // capital Ice
				if (heroGetPanel == null) {
					heroGetPanel = new HeroGetPanel(atlas, null, 6);
					getGroup.addActor(heroGetPanel);
					heroGetPanel.hide();
				}
				// Hero 8 is shown, then added only if the player does not already have it, so an
				// owned hero is not added twice.
				heroGetPanel.updateWithRoleId(8);
				heroGetPanel.show();
				if (GM.instance().getGameData().getHeroData(8) == null) {
					GM.instance().getGameData().addHeroData(8);
				}
				break;
			case 3:
				// The currency is added first, then the asset panel refreshes, then the popup
				// shows the amount.
				GM.instance().getGameData().addDiamond(50);
				uiController.getAssetsPanelInterface().updateDiamond();
				if (gemAndCoinGetPanel == null) {
					gemAndCoinGetPanel = new GemAndCoinGetPanel(atlas, null,
							"DAILY BOUNS");
					getGroup.addActor(gemAndCoinGetPanel);
					gemAndCoinGetPanel.hide();
				}
				gemAndCoinGetPanel.updateWithGemNum(50);
				gemAndCoinGetPanel.show();
				break;
			case 4:
				// Same as day 1: a quality 4 chest at the calcHeroMaxLevel3 level, saved and
				// shown.
				int maxHeroLevel = GM.instance().getGameData().calcHeroMaxLevel3();
				Chest reward3 = new Chest();
				reward3.setChestLevel(maxHeroLevel);
				reward3.setLocked(false);
				reward3.setQuality(4);
				GM.instance().getGameData().getChestList().add(reward3);
				GM.instance().getGameData().saveChestList();
				List<Chest> addChest1 = new ArrayList<Chest>();
				addChest1.add(reward3);
				if (uiController.getChestBehaviourInterface() != null) {
					uiController.getChestBehaviourInterface()
							.updateBehaviour(addChest1);
				}
				if (shopChestGet== null) {
					shopChestGet = new ShopChestGet(atlas, null,
							new Chest(), 1);
					getGroup.addActor(shopChestGet);
					shopChestGet.hide();
				}
				shopChestGet.updateWithChest(addChest1);
				shopChestGet.show();
				break;
			case 5:
				GM.instance().getGameData().addCoin(10000);
				uiController.getAssetsPanelInterface().updateCoin();
				if (gemAndCoinGetPanel == null) {
					gemAndCoinGetPanel = new GemAndCoinGetPanel(atlas, null,
							"DAILY BOUNS");
					getGroup.addActor(gemAndCoinGetPanel);
					gemAndCoinGetPanel.hide();
				}
				gemAndCoinGetPanel.updateWithCoinNum(10000);
				gemAndCoinGetPanel.show();
				break;
			case 6:
				GM.instance().getGameData().addDiamond(100);
				uiController.getAssetsPanelInterface().updateDiamond();
				if (gemAndCoinGetPanel == null) {
					gemAndCoinGetPanel = new GemAndCoinGetPanel(atlas, null,
							"DAILY BOUNS");
					getGroup.addActor(gemAndCoinGetPanel);
					gemAndCoinGetPanel.hide();
				}
				gemAndCoinGetPanel.updateWithGemNum(100);
				gemAndCoinGetPanel.show();
				break;
			case 7: //Alwalead
				if (heroGetPanel == null) {
					heroGetPanel = new HeroGetPanel(atlas, null, 6);
					getGroup.addActor(heroGetPanel);
					heroGetPanel.hide();
				}
				// Hero 14 works the same way as hero 8 on day 2.
				heroGetPanel.updateWithRoleId(14);
				heroGetPanel.show();
				if (GM.instance().getGameData().getHeroData(14) == null) {
					GM.instance().getGameData().addHeroData(14);
				}
				break;
			}

		} else {
			// left daily bouns left week
			int day = (bounsDay - 1) % 7 + 1;
			FlurryCounter.LogDailyBonusLater(day);
			GM.instance().getGameData()
					.addDiamond(DIA_NUM[(bounsDay - 1) % 7]);
			uiController.getAssetsPanelInterface().updateDiamond();
			if (gemAndCoinGetPanel == null) {
				gemAndCoinGetPanel = new GemAndCoinGetPanel(atlas, null,
						"DAILY BOUNS");
				getGroup.addActor(gemAndCoinGetPanel);
				gemAndCoinGetPanel.hide();
			}
			gemAndCoinGetPanel.updateWithGemNum(DIA_NUM[(bounsDay - 1) % 7]);
			gemAndCoinGetPanel.show();
		}
	}

	/**
	 * Only refreshes the slot state and does not change the panel's own visibility.
	 */
	public void show() {
		updateBehaviour();
	}

}
