/*
 * Builds and runs a role selection screen on an 800x480 stretched stage, with a role list panel, a
 * preview with wrap-around arrows, unlock buttons priced in coins or gems, and a PLAY button that
 * fades out into another scene. The scene registers itself with a UIController as the host for the
 * shop, option and develop panels, so other widgets open those panels through the controller.
 * Picking an unlocked role saves it as the game data's quick-draw role, stored as the panel index
 * plus one, and startGame reads that value back. Scene changes go through faceIn and faceOut,
 * which fade a black mask, and input is attached only after the fade-in ends. On dispose, the
 * summed levels of owned heroes may raise the stored game level.
 */
package com.drametra.archery.views;

import com.drametra.archery.battle.RoleData;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.entities.RealTimeGameSceneArgv;
import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.managers.TM;
import com.drametra.archery.ui.Airship2;
import com.drametra.archery.ui.DevelopPanel;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.HeroGetPanel;
import com.drametra.archery.ui.OptionPanel;
import com.drametra.archery.ui.PopWindow;
import com.drametra.archery.ui.RealTimeRoleSelectPanel;
import com.drametra.archery.ui.RealTimeTopUI;
import com.drametra.archery.ui.RolePreview;
import com.drametra.archery.ui.ShopPanel;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.DevelopPanelInterface;
import com.drametra.archery.ui.interfaces.OptionPanelInterface;
import com.drametra.archery.ui.interfaces.ShopPanelInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.RealTimeSelectRoleCallback;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.SelectRoleCallback;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.List;

/**
 * Acts as the panel host for its own UIController, so a request from any widget holding the
 * controller reaches the methods below.
 */
public class RealTimeRoleSelectScene extends BaseScene implements
	ShopPanelInterface,
	OptionPanelInterface,
	DevelopPanelInterface
{
	private UIController uiController = new UIController(9);
	/**
	 * Set in the constructor when the game data reports that the guide has not been shown yet;
	 * show() then opens the guide overlay.
	 */
	private boolean showRealTimeRoleSelectSceneGuide = false;
	/**
	 * Holds the quick-draw role value, which is the panel index plus one; the constructor
	 * subtracts one to get back to an index.
	 */
	private int selectRole = 1;
	/**
	 * Latches on the first onBack so that repeated back presses start only one fade-out and scene
	 * change; nothing in this class resets it.
	 */
	private boolean isOnBack = false;
	/**
	 * Panel index of the locked role that the coin and gem buttons unlock; only showUnlockBtn sets
	 * it.
	 */
	private int unlockIdx = 0;

	private Stage stage;
	private TextureAtlas commonUIAtlas;

	private Group root;
	private Airship2 airship;
	private RealTimeRoleSelectPanel roleSelectPanel;
	private RolePreview rolePreview;
	private Image prevBtn;
	private Image nextBtn;

	private Group roleTypeGroup;
	private Image roleTypeImg;
	private Label roleNameLabel;
	
	private Group unlockByCoinGroup;
	private Image unlockByCoinBtn;
	private Image unlockByCoinImg;
	private Label unlockByCoinLabel;
	/**
	 * Prices copied in by showUnlockWay and charged by checkCoinAndUnlock and
	 * checkDiamondAndUnlock; a coin price of -1 marks a role that can only be obtained in story
	 * mode.
	 */
	private int consumeCoin;
	
	private Group unlockByDiamondGroup;
	private Image unlockByDiamondBtn;
	private Image unlockByDiamondImg;
	private Label unlockByDiamondLabel;
	private int consumeDiamond;
	
	private Label unlockByDailyBounsLabel;

	private Group startBtnGroup;
	private Image startBtn;
	private Label startBtnText;

	private RealTimeTopUI topUIPanel;
	private ShopPanel shopPanel;
	private OptionPanel optionPanel;
	private DevelopPanel developPanel;
	private PopWindow popWindow;
	private HeroGetPanel heroGetPanel;
	
	private GuideLayer guideLayer;
	private Image faceMask;

	public RealTimeRoleSelectScene()
	{
		SpriteBatch batch = GM.instance().getSpriteBatch();
		// Every position used below is in this 800x480 virtual space, which the viewport stretches
		// to the real screen.
		stage = new Stage(new StretchViewport(800, 480), batch);
		uiController.setBaseSceneInterface(this);
		uiController.setShopPanelInterface(this);
		uiController.setOptionPanelInterface(this);
		uiController.setDevelopPanelInterface(this);

		TextureAtlas atlas = AM.instance().getTexAtls("data/images/menu_ui/menu_ui.atlas");
		commonUIAtlas = AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas");

		Image sky = new Image(atlas.createSprite(GM.instance().getSkyName()));
		sky.setSize(800, 480);
		stage.addActor(sky);
		
		root = new Group();
		// Actors are drawn in the order they are added, so the sky sits behind root, the panels
		// sit above it, and faceMask is added last so it covers everything.
		stage.addActor(root);

		airship = new Airship2(uiController, atlas);
		root.addActor(airship);
		airship.setPosition(0, 0);

		roleSelectPanel = new RealTimeRoleSelectPanel
			(
			 this,
			 commonUIAtlas,
			 new RealTimeSelectRoleCallback()
			 {
				 @Override
				 public void onCallback(int roleIdx, boolean isUnlock)
				 {
					 rolePreview.setTarget(roleIdx);
					 // The preview follows every tap, but only an unlocked role becomes the saved
					 // selection, so looking at a locked role leaves the saved role unchanged.
					 if (isUnlock) selectRole(roleIdx+1);
				 }
			 }
			);
		roleSelectPanel.setPosition(50, 15);
		root.addActor(roleSelectPanel);

		rolePreview = new RolePreview
			(
			 new SelectRoleCallback()
			 {
				 @Override
				 public void onCallback(int roleId)
				 {
					 System.out.println("切换角色");
				 }
			 }
			);
		rolePreview.setPosition(600, 108);
		root.addActor(rolePreview);
		rolePreview.setTarget(0);

		Sprite tmp = commonUIAtlas.createSprite("go_right");
		// The right-arrow sprite is mirrored horizontally to serve as the left arrow.
		tmp.flip(true, false);
		prevBtn = new Image(tmp){
				// hit area is enlarged by 20 on each side
				@Override
				public Actor hit(float x, float y, boolean touchable)
				{
					if(!isVisible() || touchable && this.getTouchable() != Touchable.enabled)
					{
						return null;
					}
					// With a width of 40, for example, taps from x = -20 up to just under 60 still
					// count as hits.
					return x >= -20 && x < this.getWidth() + 20
						&& y >= -20 && y < this.getHeight() + 20 ? this
						: null;
				}
			};
		prevBtn.setPosition(480-prevBtn.getWidth()/2.0f, 170);
		root.addActor(prevBtn);
		prevBtn.addListener(new ImageBtnClickListener(prevBtn, 0.7f){
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);

					int idx = roleSelectPanel.getCurrentSelect() - 1;
					// Wraps backwards: with 5 roles and current index 0, idx becomes -1 and then
					// 4.
					if (idx < 0) idx += roleSelectPanel.getRoleNum();
					rolePreview.setTarget(idx);
					// Saves the role only when setSelect returns true, in the same way as the list
					// panel callback.
					if (roleSelectPanel.setSelect(idx)) selectRole(idx+1);
				}
			});

		nextBtn = new Image(commonUIAtlas.createSprite("go_right")){
				@Override
				public Actor hit(float x, float y, boolean touchable)
				{
					if(!isVisible() || touchable && this.getTouchable() != Touchable.enabled)
					{
						return null;
					}
					if(touchable && this.getTouchable() != Touchable.enabled)
					{
						return null;
					}
					return x >= -20 && x < this.getWidth() + 20
						&& y >= -20 && y < this.getHeight() + 20 ? this
						: null;
				}
			};
		nextBtn.setPosition(720-nextBtn.getWidth()/2.0f, 170);
		root.addActor(nextBtn);
		nextBtn.addListener(new ImageBtnClickListener(nextBtn, 0.7f){
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);

					int idx = roleSelectPanel.getCurrentSelect() + 1;
					// Wraps forwards: with 5 roles and current index 4, idx becomes 5 and then 0.
					if (idx >= roleSelectPanel.getRoleNum()) idx -= roleSelectPanel.getRoleNum();
					rolePreview.setTarget(idx);
					if (roleSelectPanel.setSelect(idx)) selectRole(idx+1);
				}
			});
		
		Label.LabelStyle ls = new Label.LabelStyle(
											  GM.instance().getKamenicaBoldBitmapFont(),
											  new Color(1, 1, 1, 1)
											  );
		
		roleTypeGroup = new Group();
		root.addActor(roleTypeGroup);
		roleTypeGroup.setPosition(600, 70);
		
		roleTypeImg = new Image(commonUIAtlas.createSprite(SV.ROLE_TYPE[0]));
		roleTypeGroup.addActor(roleTypeImg);
		roleNameLabel = new Label("1", ls);
		roleTypeGroup.addActor(roleNameLabel);
		
		unlockByCoinGroup = new Group();
		root.addActor(unlockByCoinGroup);
		
		unlockByCoinBtn = new Image(commonUIAtlas.createSprite("red_btn"));
		unlockByCoinBtn.setPosition(-unlockByCoinBtn.getWidth()/2.0f, 0);
		unlockByCoinGroup.addActor(unlockByCoinBtn);
		unlockByCoinImg = new Image(commonUIAtlas.createSprite("little_coin"));
		unlockByCoinImg.setPosition(-45, 10);
		// The icon and label are drawn over the button but ignore touches, so taps on them reach
		// the button's listener underneath.
		unlockByCoinImg.setTouchable(Touchable.disabled);
		unlockByCoinGroup.addActor(unlockByCoinImg);
		unlockByCoinLabel = new Label("1", ls);
		unlockByCoinLabel.setPosition(-unlockByCoinLabel.getPrefWidth()/2.0f, 10);
		unlockByCoinLabel.setTouchable(Touchable.disabled);
		unlockByCoinGroup.addActor(unlockByCoinLabel);
		unlockByCoinBtn.addListener(new UnlockRoleBtnClickListener(unlockByCoinBtn,
																   unlockByCoinImg,
																   unlockByCoinLabel,
																   0.7f){
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					checkCoinAndUnlock();
				}
			});
		
		unlockByDiamondGroup = new Group();
		root.addActor(unlockByDiamondGroup);
		
		unlockByDiamondBtn = new Image(commonUIAtlas.createSprite("red_btn"));
		unlockByDiamondBtn.setPosition(-unlockByDiamondBtn.getWidth()/2.0f, 0);
		unlockByDiamondGroup.addActor(unlockByDiamondBtn);
		unlockByDiamondImg = new Image(commonUIAtlas.createSprite("little_diamond"));
		unlockByDiamondImg.setPosition(-45, 13);
		unlockByDiamondImg.setTouchable(Touchable.disabled);
		unlockByDiamondGroup.addActor(unlockByDiamondImg);
		unlockByDiamondLabel = new Label("1", ls);
		unlockByDiamondLabel.setPosition(-unlockByDiamondLabel.getPrefWidth()/2.0f, 10);
		unlockByDiamondLabel.setTouchable(Touchable.disabled);
		unlockByDiamondGroup.addActor(unlockByDiamondLabel);
		unlockByDiamondBtn.addListener(new UnlockRoleBtnClickListener(unlockByDiamondBtn,
																   unlockByDiamondImg,
																   unlockByDiamondLabel,
																   0.7f){
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					checkDiamondAndUnlock();
				}
			});
		
		// Shows the non-purchase unlock text, such as the story-mode note or the daily-reward day;
		// showUnlockWay fills it in.
		unlockByDailyBounsLabel = new Label("1", ls);
		root.addActor(unlockByDailyBounsLabel);
		unlockByDailyBounsLabel.setPosition(600-unlockByDailyBounsLabel.getPrefWidth()/2.0f, 20);
		unlockByDailyBounsLabel.setColor(Colors.get("ORANGE"));

		startBtnGroup = new Group();
		root.addActor(startBtnGroup);
		startBtnGroup.setPosition(600, 10);
		startBtn = new Image(commonUIAtlas.createSprite("red_btn"));
		startBtn.setPosition(-startBtn.getWidth()/2.0f, 0);
		startBtnGroup.addActor(startBtn);
		startBtnText = new Label("PLAY", ls);
		startBtnText.setAlignment(12, 1);
		startBtnText.setPosition(-startBtnText.getPrefWidth()/2.0f, 10);
		startBtnGroup.addActor(startBtnText);
		startBtnText.setTouchable(Touchable.disabled);
		startBtn.addListener(new TextBtnClickListener(startBtn, startBtnText, 0.7f){
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					startGame();
				}
			});
		
		topUIPanel = new RealTimeTopUI(
									   uiController,
									   commonUIAtlas
									   );
		stage.addActor(topUIPanel);

		shopPanel = new ShopPanel(
								  uiController,
								  commonUIAtlas
								  );
		stage.addActor(shopPanel);

		optionPanel = new OptionPanel(uiController);
		stage.addActor(optionPanel);

		developPanel = new DevelopPanel(uiController);
		stage.addActor(developPanel);

		popWindow = new PopWindow(uiController, commonUIAtlas);
		popWindow.setVisible(false);
		stage.addActor(popWindow);

		KCallback getCb = new KCallback(){
				@Override
				public void onCallback(boolean isLastOne)
				{
				}
			};
		// Built hidden and passed to the role panel, which opens it when needed; the callback does
		// nothing here.
		heroGetPanel = new HeroGetPanel(commonUIAtlas, getCb, 5);
		stage.addActor(heroGetPanel);
		heroGetPanel.hide();
		roleSelectPanel.setHeroGetPanel(heroGetPanel);
		
		if (!GM.instance().getGameData().getShowGuideRealTimeGameScene())
		{
			showRealTimeRoleSelectSceneGuide = true;
		}
		// The guide layer is created and hidden here, then opened with its settings in show().
		if (showRealTimeRoleSelectSceneGuide)
		{
			guideLayer = new GuideLayer(uiController);
			stage.addActor(guideLayer);
			uiController.getGuideLayerInterface().hide();
		}

		faceMask = new Image(commonUIAtlas.createSprite("black"));
		stage.addActor(faceMask);
		faceMask.setSize(800, 480);

		// Restores the last saved role, shows its unlock options if no hero data exists for it and
		// PLAY otherwise, then labels it.
		selectRole = GM.instance().getGameData().getQuickDrawRole();
		roleSelectPanel.setSelect(selectRole-1);
		rolePreview.setTarget(selectRole-1);
		if (GM.instance().getGameData().getHeroData(selectRole) == null)
		{
			showUnlockBtn(selectRole-1);
		}else
		{
			hideUnlockBtn();
		}
		showRoleInfo(selectRole-1);
	}

	@Override
	public void render(float delta) 
	{
		super.render(delta);
		// Steps TM, clears the color buffer, then updates actors before drawing them, so each
		// frame draws the state after this tick's actions.
		TM.instance().step(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void show()
	{
		super.show();
		
		if(showRealTimeRoleSelectSceneGuide)
		{
			GuideInfo info = new GuideInfo();
			info.setRoleId(-1);
			info.setCanTap(true);
			info.setHasMask(true);
			// Highlights a box spanning x 542 to 654 and y 11 to 55, which covers the area around
			// startBtnGroup at (600, 10).
			info.setHasMaskInBox(true);
			info.setInBoxX(542);
			info.setInBoxY(11);
			info.setInBoxW(112);
			info.setInBoxH(44);
			uiController.getGuideLayerInterface().show(info, null);
		}
		
		Runnable run = new Runnable()
			{
				@Override
				public void run()
				{
					// Attaching the stage as input processor only after the fade-in means taps
					// during the fade are not handled.
					Gdx.input.setInputProcessor(stage);
					AM.instance().playMusic(0, true);
				}
				
			};
		faceIn(run);
	}

	@Override
	public void dispose()
	{
		super.dispose();

		// Adds up the level of every owned hero, skipping ids without hero data. For example,
		// levels 3 and 4 against a stored level of 6 give 7 > 6, so 6 becomes the last level and 7
		// the new one.
		int gameLevelEnd = 0;
		int gameLevelStart = GM.instance().getGameData().getGameLevel();
		List<Integer> heroIds = GM.instance().getGameData().getOwnHeroIds();
		for(int j = 0; j < heroIds.size(); j ++)
		{
			HeroData heroData = GM.instance().getGameData().getHeroData(heroIds.get(j));
			if(heroData != null)
			{
				gameLevelEnd += heroData.level;
			}
		}
		if(gameLevelEnd > gameLevelStart)
		{
			GM.instance().getGameData().setLastGameLevel
				(GM.instance().getGameData().getGameLevel());
			GM.instance().getGameData().setGameLevel(gameLevelEnd);
		}
	}

	@Override
	public void onBack()
	{
		if (!isOnBack)
		{
			isOnBack = true;
			faceOut(new Runnable(){
					@Override public void run()
					{
						// Runs only after the mask is fully opaque, so the scene change happens
						// behind a black screen.
						GM.instance().changeSceneById(true, false, false, 1, null);
					}
				});
		}
	}
	
	@Override
	public void showShopPanel(int showType) {
		shopPanel.show();
		
		// Values 0, 1 and 2 pick the gem, chest or sale view; any other value opens the shop
		// without switching its view.
		switch(showType)
		{
		case 0: shopPanel.showGemView(); break;
		case 1: shopPanel.showChestView(); break;
		case 2: shopPanel.showSaleView(); break;
		default: break;
		}

	}

	@Override
	public void hideShopPanel() {
		shopPanel.hide();
	}

	@Override
	public void showOptionPanel()
	{
		optionPanel.show();
	}

	@Override
	public void hideOptionPanel()
	{
		optionPanel.hide();
	}

	@Override
	public void showDevelopPanel()
	{
		developPanel.show();
	}

	@Override
	public void hideDevelopPanel()
	{
		developPanel.hide();
	}
	
	@Override public void faceIn(Runnable runnable)
	{
		super.faceIn(runnable);

		// Starts fully opaque, fades to transparent over 0.5 s, then hides the mask so it is no
		// longer drawn or hit by taps, and finally runs the callback.
		faceMask.setColor(1, 1, 1, 1);
		faceMask.addAction(Actions.sequence(Actions.alpha(0, 0.5f),
											Actions.visible(false),
											Actions.run(runnable)));
	}

	@Override public void faceOut(Runnable runnable)
	{
		super.faceOut(runnable);

		// Makes the mask visible at zero alpha, fades it to opaque over 0.5 s, and runs the
		// callback only once the screen is black.
		faceMask.setColor(1, 1, 1, 0);
		faceMask.addAction(Actions.sequence(Actions.visible(true),
											Actions.alpha(1, 0.5f),
											Actions.run(runnable)));
	}
	
	/**
	 * Looks up the unlock prices for the role at list index idx and remembers idx as the target of
	 * the unlock buttons.
	 */
	public void showUnlockBtn(int idx)
	{
		int roleId = GM.instance().getRoleList().get(idx).getRoleId();
		RoleData rd = GM.instance().getCsv2RoleData().getRoleData(roleId);
		showUnlockWay(rd.unlockCoin, rd.unlockDiamond, rd.unlockDay);
		unlockIdx = idx;
	}

	public void hideUnlockBtn()
	{
		// Passing all zeros falls through to the last branch of showUnlockWay, which hides every
		// unlock widget and shows PLAY.
		showUnlockWay(0, 0, 0);
	}

	public void checkCoinAndUnlock()
	{
		// The popup and error sound appear only when a coin price is set and consumeCoin on the
		// game data returns false; in every other case the role at unlockIdx is unlocked and the
		// buttons give way to PLAY.
		if(consumeCoin != -1 && !GM.instance().getGameData().consumeCoin(consumeCoin))
		{
			uiController.getPopWindowInterface().show
				(
				 "[BLACK]Not enough coins. You can get coins in Adventure and Quickplay or sell useless equipments.[]",
				 0,
				 null
				 );
			AM.instance().playUISound(13);
		}else
		{
			// 金币消耗成功
			uiController.getAssetsPanelInterface().updateCoin();
			// 更新
			roleSelectPanel.unlock(unlockIdx);

			int roleId = GM.instance().getRoleList().get(unlockIdx).getRoleId();
			FlurryCounter.LogHeroUnlock(roleId);
			hideUnlockBtn();
		}
	}

	/**
	 * Passed to the popup on a failed gem purchase; it opens the shop on the gem view through the
	 * controller, which this scene serves.
	 */
	public KCallback notEnoughDiamondCb = new KCallback()
	{
		@Override
		public void onCallback(boolean isLastOne)
		{
			uiController.getShopPanelInterface().showShopPanel(0);
		}
	};
	public void checkDiamondAndUnlock()
	{
		// Unlike the coin path, there is no -1 special case here; the gem price is always sent to
		// consumeDiamond.
		if(GM.instance().getGameData().consumeDiamond(consumeDiamond))
		{
			// 钻石消耗成功
			uiController.getAssetsPanelInterface().updateDiamond();
			// 更新
			roleSelectPanel.unlock(unlockIdx);

			int roleId = GM.instance().getRoleList().get(unlockIdx).getRoleId();
			FlurryCounter.LogHeroUnlock(roleId);
			hideUnlockBtn();
		}else
		{
			uiController.getPopWindowInterface().show
				(
				 "[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]",
				 1,
				 notEnoughDiamondCb
				 );
			AM.instance().playUISound(13);
		}
	}
	
	/**
	 * Picks one layout by priority: both prices, coin only, coin == -1 for story mode, gems only,
	 * a daily-reward day, and finally none. PLAY is hidden first and reappears only in the last
	 * case.
	 */
	public void showUnlockWay(int coin, int diamond, int day)
	{
		consumeCoin = coin;
		consumeDiamond = diamond;
		
		startBtnGroup.setVisible(false);
		
		if(coin > 0 && diamond > 0)
		{
			// With both prices set, the two groups sit side by side at x 530 and 670, around the
			// centre line at 600 used by the single-button layouts.
			unlockByCoinGroup.setPosition(530, 10);
			unlockByCoinGroup.setVisible(true);
			unlockByCoinLabel.setText(""+coin);
			// Centres the label on x = 16 within its group, to the right of the icon at -45; a
			// label 30 wide starts at 1 and ends at 31.
			unlockByCoinLabel.setPosition(16-unlockByCoinLabel.getPrefWidth()/2.0f, 10);
			unlockByDiamondGroup.setPosition(670, 10);
			unlockByDiamondGroup.setVisible(true);
			unlockByDiamondLabel.setText(""+diamond);
			unlockByDiamondLabel.setPosition(16-unlockByDiamondLabel.getPrefWidth()/2.0f, 10);
			unlockByDailyBounsLabel.setVisible(false);
		}else if(coin > 0)
		{
			unlockByCoinGroup.setPosition(600, 10);
			unlockByCoinGroup.setVisible(true);
			unlockByDiamondGroup.setVisible(false);
			unlockByCoinLabel.setText(""+coin);
			unlockByCoinLabel.setPosition(16-unlockByCoinLabel.getPrefWidth()/2.0f, 10);
			unlockByDailyBounsLabel.setVisible(false);
		}else if(coin == -1)
		{
			unlockByCoinGroup.setPosition(600, 10);
			unlockByCoinGroup.setVisible(false);
			unlockByDiamondGroup.setVisible(false);
			unlockByDailyBounsLabel.setText("GET IN STORY MODE");
			unlockByDailyBounsLabel.setVisible(true);
			unlockByDailyBounsLabel.setPosition(600-unlockByDailyBounsLabel.getPrefWidth()/2.0f, 20);
		}else if(diamond > 0)
		{
			unlockByCoinGroup.setVisible(false);
			unlockByDiamondGroup.setPosition(600, 10);
			unlockByDiamondGroup.setVisible(true);
			unlockByDiamondLabel.setText(""+diamond);
			unlockByDiamondLabel.setPosition(16-unlockByDiamondLabel.getPrefWidth()/2.0f, 10);
			unlockByDailyBounsLabel.setVisible(false);
		}else if(day > 0)
		{
			unlockByCoinGroup.setVisible(false);
			unlockByDiamondGroup.setVisible(false);
			unlockByDailyBounsLabel.setText("FIRST DAY " + day + " REWARD");
			unlockByDailyBounsLabel.setVisible(true);
			unlockByDailyBounsLabel.setPosition(600-unlockByDailyBounsLabel.getPrefWidth()/2.0f, 20);
		}else
		{
			unlockByCoinGroup.setVisible(false);
			unlockByDiamondGroup.setVisible(false);
			unlockByDailyBounsLabel.setVisible(false);
			startBtnGroup.setVisible(true);
		}
	}
	
	public void showRoleInfo(int idx)
	{
		int roleId = GM.instance().getRoleList().get(idx).getRoleId();
		RoleData rd = GM.instance().getCsv2RoleData().getRoleData(roleId);
		roleTypeImg.setDrawable
			(
			 new TextureRegionDrawable
			 (
			  commonUIAtlas.createSprite(SV.ROLE_TYPE[rd.demageType])
			  )
			 );
		roleNameLabel.setText(rd.name);
		// Centres the type icon and name as one row around the group origin, with a gap of 5
		// between them. For example, an icon 30 wide and a name 60 wide give 95, so the icon
		// starts at -47.5 and the name at -12.5, ending at 47.5.
		float wholdWidth = roleTypeImg.getWidth() + roleNameLabel.getPrefWidth() + 5;
		// Centres the icon vertically on y = 8.
		roleTypeImg.setPosition(-wholdWidth/2.0f, 8 - roleTypeImg.getHeight()/2.0f);
		roleNameLabel.setPosition(-wholdWidth/2.0f + roleTypeImg.getWidth() + 5, -6);
	}

	@Override
	public boolean isShowingShop()
	{
		return shopPanel.isShowing();
	}

	public void startGame()
	{
		faceOut(new Runnable(){
				@Override public void run()
				{
					RealTimeGameSceneArgv argv = new RealTimeGameSceneArgv();
					// (int)(Math.random() * 5) yields a map index from 0 to 4.
					argv.setMap((int)(Math.random() * 5));
					// Reads the role from the game data rather than from the panel, so only a role
					// saved through selectRole is used.
					argv.setRoleId(GM.instance().getGameData().getQuickDrawRole());
					GM.instance().changeSceneById(true, true, false, 8, argv);
				}
			});
	}

	public void selectRole(int roleId)
	{
		// Stores the quick-draw role and then asks the list panel to refresh its selected state.
		GM.instance().getGameData().setQuickDrawRole(roleId);
		roleSelectPanel.updateSelected();
	}
}
