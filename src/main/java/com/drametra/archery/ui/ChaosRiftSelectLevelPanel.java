/*
 * Builds the chaos rift start panel: a clipped, scrollable list of difficulty levels numbered 1 to
 * the stored maximum, an optional paid checkbox for two extra upgrade chances, and a start button.
 * The scroll bar listener, finger pans on the list and the constructor all move the list through
 * setListPercent. lastPercent is the shared scroll state. Clicking a level row sets selectLevel.
 * Clicking start checks and spends coins and gems unless this is the first rift play. It then
 * hands faceOut a runnable that builds the battle arguments, switches scene and records stats.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.DailyTaskData;
import com.drametra.archery.entities.GameSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.ChaosRiftStartBtnClickListener;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.ScrollbarListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 混沌裂缝 选择难度等级
 * 
 */
public class ChaosRiftSelectLevelPanel extends Group {

	/**
	 * Black; shared by the title style and the level row label style.
	 */
	private Color titleColor = new Color(0f, 0f, 0f, 1f);
	private List<Integer> items = new ArrayList<Integer>();
	/**
	 * 1-based level, where row i in the list stands for level i+1. It starts as the last played
	 * level and is overwritten by row clicks. The start runnable reads it when it runs, not when
	 * start is tapped.
	 */
	private int selectLevel = 0;
	/**
	 * Scroll position as a fraction from 0 to 1. setListPercent is its only writer, and
	 * scrollUpOrDown uses it as the base for each pan step.
	 */
	private float lastPercent = 0;
	/**
	 * Callback for the not-enough-gems popup; it ignores its argument and calls showShopPanel(0).
	 */
	public KCallback notEnoughDiamondCb = new KCallback() {
		
		@Override
		public void onCallback(boolean isLastOne) {
			uiController.getShopPanelInterface().showShopPanel(0);
		}
	};
	/**
	 * Whether the extra-upgrade option is ticked. Only the check button listener changes it;
	 * checkOn() and checkOff() just show or hide the knob to match.
	 */
	private boolean checkOn = false;

	private TextureAtlas atlas;
	private UIController uiController;
	private Image panelBg;

	private TextureAtlas commonUIAtlas;

	/**
	 * 构造函数
	 */
	public ChaosRiftSelectLevelPanel(UIController uiController, TextureAtlas atlas) {
		this.atlas = atlas;
		this.uiController = uiController;
		int maxLevel = GM.instance().getGameData().getChaosriftMaxLevel();
		selectLevel  = GM.instance().getGameData().getLastPlayChaosRiftLevel();
		// Only levels of 4 and up restore a scroll offset. For example, maxLevel 10 and last level
		// 5 give 0.5, while last level 3 keeps the list at the top.
		if(selectLevel >= 4){
			lastPercent = (float) selectLevel / maxLevel;
		}else{
			lastPercent = 0;
		}
		// 背景九宫
		panelBg = new Image(atlas.createPatch("panel"));
		panelBg.setSize(300f, 360f);
		addActor(panelBg);
		
		BitmapFont font = GM.instance().getKamenicaBoldBitmapFont();
		Label.LabelStyle titleStyle = new Label.LabelStyle(
				font, titleColor);
		
		commonUIAtlas = AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas");
		
		// 标题
		title  = new Label("SELECT LEVEL", titleStyle);
		title.setFontScale(1.5f);
		title.setPosition(60f,300f);
		addActor(title);
		
		scrollGroup = new Group();
		addActor(scrollGroup);
		scrollGroup.setPosition(20f, 120f);
		scrollGroup.setSize(260f, 170f);
		shadowBg = new Image(atlas.createPatch("shadow_bg"));
		shadowBg.setSize(260f, 170f);
		scrollGroup.addActor(shadowBg);
		
		Image scrollBarBg = new Image(commonUIAtlas.createPatch("scrollbar_bg"));
		Image scrollBarKnob = new Image(commonUIAtlas.createSprite("scrollbar_knob"));
		scrollBar = new ScrollBar(scrollBarBg, scrollBarKnob, 154f);
		scrollBar.setScrollbarListener(new ScrollbarListener() {
			
			@Override
			public void onPercent(float percent) {
				setListPercent(percent);
			}
		});
		scrollBar.setPosition(256f, 127f);
		addActor(scrollBar);

		for(int i=0; i<maxLevel; i++)
		{
			items.add(i);
		}
		
		// Limits drawing and touches to the list window inside scrollGroup, so rows scrolled
		// outside it are neither seen nor tappable.
		cullGroup = new Group() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// cull
				batch.flush();
				clipBegin(0f, 4f, 250f, 161f);
				super.draw(batch, parentAlpha);
				clipEnd();
			}

			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Matches the clip rectangle (x 0 to 250, y 4 to 165), so rows hidden by the clip
				// cannot be hit.
				if (x <= 0 || x >= 250 || y <= 4 || y >= 165) {
					return null;
				}
				return super.hit(x, y, touchable);
			}

		};
		cullGroup.setPosition(0f, 0f);
		scrollGroup.addActor(cullGroup);
		
		itemGroup = new Group();
		// At y 120 the first row sits at the top of the window; setListPercent raises itemGroup
		// from here.
		itemGroup.setPosition(16f, 120f);
		cullGroup.addActor(itemGroup);
		
		selected = new Image(atlas.createSprite("selected"));
		selected.setPosition(0f, 100f);
		itemGroup.addActor(selected);
		
		float dx = 0f;
		float dy = -47f;
		Label.LabelStyle itemLabelStyle = new Label.LabelStyle(font, titleColor);
		LevelImageClickCallback levelClickCallback = new LevelImageClickCallback() {
			
			@Override
			public void click(float y, int level) {
				// Uses the same -4 offsets as the initial highlight placement after the loop.
				selected.setPosition(-4f, y -4);
				// level arrives already 1-based, since each LevelImage is built with i+1.
				selectLevel = level;
				System.out.println("select level=" + level);
			}
		};
		allLevelImage = new LevelImage[items.size()];
		for(int i=0; i<items.size(); i++){
			LevelImage levelImage = new LevelImage(atlas.createSprite("item"), i+1, levelClickCallback);
			// Rows step 47 px downward, so row i sits at y = -47*i inside itemGroup.
			levelImage.setPosition(dx, i*dy);
			itemGroup.addActor(levelImage);
			allLevelImage[i] = levelImage;
			
			Label levelLabel = new Label("LEVEL", itemLabelStyle);
			levelLabel.setPosition(dx+18f, i*dy+5f);
			levelLabel.setFontScale(1f);
			levelLabel.setTouchable(Touchable.disabled);
			itemGroup.addActor(levelLabel);
			
			Label levelNumberLabel = new Label("" + (i+1), itemLabelStyle);
			// Right-aligns the number so its right edge sits at x 185 whatever its digit count.
			levelNumberLabel.setPosition(dx+185f - levelNumberLabel.getPrefWidth(), i*dy+5f);
			levelNumberLabel.setFontScale(1f);
			levelNumberLabel.setTouchable(Touchable.disabled);
			itemGroup.addActor(levelNumberLabel);
			
		}
		// selectLevel must lie between 1 and maxLevel here, because it indexes the rows 0-based.
		selected.setPosition(-4f, allLevelImage[selectLevel-1].getY() - 4);
		selected.setVisible(true);
		
		// upgrage option check btn 
		// 升级机会
		float check_init_y = 85f;
		checkBtnBg = new Image(atlas.createSprite("check_btn_bg")){
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// hit area enlarged by 20 on every side
				if (!isVisible() || touchable && getTouchable() != Touchable.enabled){
					return null;
				}
				return x >= -20 && x < getWidth()+20 && y >= -20 && y < getHeight() + 20?this:null;
			}
		};
		addActor(checkBtnBg);
		checkBtnBg.setPosition(20f, check_init_y);
		checkBtnKnob = new Image(atlas.createSprite("check_btn_knob"));
		addActor(checkBtnKnob);
		checkBtnKnob.setTouchable(Touchable.disabled);
		checkBtnKnob.setPosition(20f, check_init_y);
		
		checkBtnBg.addListener(new TwoImageBtnClickListener(checkBtnBg, checkBtnKnob, 0.7f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The flag is flipped here; checkOn() and checkOff() only update the knob and the
				// guide.
				super.clicked(event, x, y);
				if (checkOn) {
					checkOn = false;
					checkOff();
				} else {
					checkOn = true;
					checkOn();
				}
			}
		});
		
		Label.LabelStyle checkTextStyle = new Label.LabelStyle(
				GM.instance().getKamenicaBoldBitmapFont20(), new Color(1f, 1f, 1f, 1f));
		
		if(!GM.instance().getGameData().isFirstPlayRift()){
			checkText = new Label("+2 upgrage opportunities(10      )", checkTextStyle);
		}else{
			checkText = new Label("+2 upgrage opportunities( FREE )", checkTextStyle);
		}
		checkText.setPosition(42f, check_init_y -2);
		checkText.setColor(0.35686275f, 0.22352941f, 0.18039216f, 1f);
		addActor(checkText);
		
		// The gem icon at x 253 is drawn over the padded gap in the paid label text; the free
		// label gets no icon.
		if(!GM.instance().getGameData().isFirstPlayRift()){
			checkGem = new Image(atlas.createSprite("check_gem"));
			checkGem.setPosition(253f, check_init_y);
			addActor(checkGem);
		}
		float start_btn_pos_y = 27f;
		float start_label_deltaY = 11f;
		float start_label2_deltaX = 130f;
		float start_label2_deltaY = 2f;
		float coin_deltaX = 200f;
		// Start
		Image startBtn = new Image(atlas.createPatch("buy_btn"));

		startBtn.setSize(205f, 50f);
		startBtn.setPosition(50f, start_btn_pos_y);
		addActor(startBtn);
		
		Label.LabelStyle startLabelStyle = new Label.LabelStyle(
				font, new Color(1f, 1f, 1f, 1f));
		final Label startLabel1;
		if(!GM.instance().getGameData().isFirstPlayRift()){
			startLabel1 = new Label("START    2000", startLabelStyle);
		}else{
			startLabel1 = new Label("START     FREE", startLabelStyle);
		}
		startLabel1.setPosition(70f, start_btn_pos_y + start_label_deltaY);
		addActor(startLabel1);
		startLabel1.setTouchable(Touchable.disabled);
		Label startLabel2 = new Label("(                   )", startLabelStyle);
		startLabel2.setPosition(start_label2_deltaX, start_btn_pos_y + start_label_deltaY +start_label2_deltaY);
		addActor(startLabel2);
		startLabel2.setTouchable(Touchable.disabled);
		
		Image coin= new Image(atlas.createSprite("coin"));
		// The coin icon at x 200 is drawn inside the blank parentheses of startLabel2.
		coin.setPosition(coin_deltaX, start_btn_pos_y + start_label_deltaY);
		addActor(coin);
		coin.setTouchable(Touchable.disabled);
		startBtn.addListener(new ChaosRiftStartBtnClickListener(startBtn, startLabel1, startLabel2, coin) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// A first rift play skips every cost check and charge.
				if(!GM.instance().getGameData().isFirstPlayRift()){
					// 检测钻石\金币等
					if (checkOn) {
						// Gems are checked before coins, and both before any charge, so a failed
						// check spends nothing.
						if (GM.instance().getGameData().getDiamondNum() < 10) {
							uiController
									.getPopWindowInterface()
									.show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]",
											1, notEnoughDiamondCb);
							AM.instance().playUISound(13);
							return;
						}
					}
					if (GM.instance().getGameData().getCoinNum() < 2000) {
						uiController.getPopWindowInterface().show("[BLACK]Not enough coins. You can get coins in Adventure and Quickplay or sell useless equipments.[]", 0, null);
						AM.instance().playUISound(13);
						return;
					}
				}
				// 金币足够 消耗金币
				if(!GM.instance().getGameData().isFirstPlayRift()){
					// isFirstPlayRift is still unchanged at this point; clearing it before these
					// charges would bill the free first play.
					GM.instance().getGameData().consumeCoin(2000);
					uiController.getAssetsPanelInterface().updateCoin();
				}
				// diamond足够，消耗钻石
				if (checkOn  && !GM.instance().getGameData().isFirstPlayRift()) {
					GM.instance().getGameData().consumeDiamond(10);
					uiController.getAssetsPanelInterface().updateDiamond();
				}
				if(GM.instance().getGameData().isFirstPlayRift()){
					GM.instance().getGameData().setIsFirstPlayRift(false);
				}
				
				if(GM.instance().getGameData().getShowChaosriftBegin() == false){
					GM.instance().getGameData().setShowChaosriftBegin(true);
				}
			

				// Handed to faceOut. It reads selectLevel and checkOn when it runs, so it uses
				// their values at that moment.
				Runnable run = new Runnable() {
					
					@Override
					public void run() {
						GameSceneArgv argv = new GameSceneArgv();

						// 3个敌人的ID 1-15随机产出
						int[] enermy = { (int) (Math.random() * 15 + 1),
								(int) (Math.random() * 15 + 1),
								(int) (Math.random() * 15 + 1) };
						// Each enemy id is (int)(random*15+1), which gives 1 to 15; the three may
						// repeat.
						argv.setEnermyRoleIds(enermy);

						int[] self = {
								GM.instance().getGameData().getDefaultRole1(),
								GM.instance().getGameData().getDefaultRole2(),
								GM.instance().getGameData().getDefaultRole3() };
						argv.setSelfRoleIds(self);

						argv.setChaosRiftlevel(selectLevel);
						argv.setGameMode(2);

						// 是否可增加天赋点数
						if (checkOn) {
							argv.setAddPoints(true);
						} else {
							argv.setAddPoints(false);
						}

						argv.setAutoBattle(false);
						argv.setEnemyAutoBattle(true);

						// Map index is 0 to 4.
						argv.setMap((int) (Math.random() * 5));
						GM.instance().changeSceneById(true, true, false,
								2, argv);
						
						// 增加每日任务数
						DailyTaskData data = GM.instance().getGameData()
								.getDailyTaskData();
						// When isToday() is false the counters are cleared before this play is
						// added.
						if (!data.isToday()) {
							data.clear();
						}
						data.setPlayChaosRiftTimes(data.getPlayChaosRiftTimes() + 1);

						// 本地记录
						GM.instance().getGameData()
								.setLastPlayChaosRiftLevel(selectLevel);

						// LOG Start 选择些难度等级时输出信息
						FlurryCounter.LogRiftStart(selectLevel);
						// LOG 选中一次是否勾选
						if (checkOn) {
							FlurryCounter.LogRiftChanceUp(selectLevel);
						}
						// Only a level above the best ever played raises that record and logs a
						// first play.
						if (selectLevel > GM.instance().getGameData().getRiftMaxPlay()) {
							GM.instance().getGameData().setRiftMaxPlay(selectLevel);
							FlurryCounter.LogRiftFirstPlay(selectLevel);
						}
					}
				};
				uiController.getBaseSceneInterface().faceOut(run);
			}
		});
		
	

		// 处理上下滑动逻辑
		scrollBar.setPercent(lastPercent);
		// The bar and the list are both set from the same restored lastPercent, so they start in
		// step.
		setListPercent(lastPercent);
		scrollGroup.addListener(new ActorGestureListener(10, 0.5f, 1f, 1f) {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				super.pan(event, x, y, deltaX, deltaY);
				SV.isPanning = true;
				// A positive deltaY raises the percent, moving the list toward higher levels.
				scrollUpOrDown(deltaY);
			}
		});

		// Hides the knob to match checkOn starting as false.
		checkOff();
	}
	
	
	/**
	 * Turns a pan delta into a new percent: pos = lastPercent*max + dy, clamped to 0..1 after
	 * dividing by max. For example, 10 levels give max 312; at 0.5 (156 px), a 31.2 px drag gives
	 * 187.2/312 = 0.6. Lists of 3 or fewer levels never scroll.
	 */
	public void scrollUpOrDown(float dy) {
		if (items.size() > 3) { // flick时的逻辑

			float max = (items.size() - 4) * 47 + 30;
			float pos = lastPercent * max + dy;
			float percent = MathUtils.clamp(pos / max, 0, 1);

			setListPercent(percent);
			scrollBar.setPercent(percent);
		}
	}
	
	/**
	 * 滚动
	 * @param percent
	 */
	private void setListPercent(float percent) {
		// Raises itemGroup by percent*dis, where dis = (n-4)*47+30 is the travel that brings the
		// last row into the window. With 10 levels, percent 1 puts itemGroup at 432, so row 9 (y
		// -423) ends at 9. Lists of 3 or fewer stay fixed, and lastPercent keeps its value.
		if (items.size() > 3) {
			float dis = (items.size() - 4) * 47 + 30;

			itemGroup.setPosition(itemGroup.getX(),
					120f + percent * dis);

			lastPercent = percent;
		}
	}
	
	

	/**
	 * 点选
	 */
	public void checkOn() {
		checkBtnKnob.setVisible(true);
		// The guide interface may be absent, so it is null-checked first.
		if(uiController.getGuideChaosRiftInterface() != null){
			uiController.getGuideChaosRiftInterface().onClickCheckBox();
		}
	}
	
	/**
	 * 取消点选
	 */
	public void checkOff(){
		checkBtnKnob.setVisible(false);
	}
	
	private ScrollBar scrollBar;

	private Group cullGroup;
	private Group itemGroup;
	private Image selected;
	private Group scrollGroup;
	
	private Image shadowBg;

	/**
	 * Index i holds the row image for level i+1.
	 */
	private LevelImage[] allLevelImage ;
	
	private Label title;
	
	private Image checkBtnBg;
	private Image checkBtnKnob;
	private Label checkText;
	private Image checkGem;
}
