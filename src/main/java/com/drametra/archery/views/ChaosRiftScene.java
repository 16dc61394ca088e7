/*
 * Builds the chaos rift screen as a libGDX Stage with a fixed 800x480 stretch viewport, holding
 * background actors, the level select panel, the top bar, the shop, option and develop panels, a
 * popup, an optional guide layer and a black full-screen fade mask. The UIController is the shared
 * hub: the scene registers itself on it as the shop, option, develop and chaos-rift guide handler,
 * so panels reach the scene through it. On show, the mask fades out, and only then is input
 * attached and one of three things started: the first-visit guide, the defeat guide or the feature
 * view. Guide steps are chained through KCallback arrays, where each step hands the guide layer
 * the next entry as its completion callback.
 */
package com.drametra.archery.views;

import com.drametra.archery.entities.ChaosRiftSceneArgv;
import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.managers.TM;
import com.drametra.archery.ui.ChaosRiftSelectLevelPanel;
import com.drametra.archery.ui.DevelopPanel;
import com.drametra.archery.ui.FeiChuan;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.OptionPanel;
import com.drametra.archery.ui.PopWindow;
import com.drametra.archery.ui.SalePanel;
import com.drametra.archery.ui.ShopPanel;
import com.drametra.archery.ui.TopUIPanel;
import com.drametra.archery.ui.XuanWo;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.DevelopPanelInterface;
import com.drametra.archery.ui.interfaces.GuideChaosRiftInterface;
import com.drametra.archery.ui.interfaces.OptionPanelInterface;
import com.drametra.archery.ui.interfaces.ShopPanelInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class ChaosRiftScene extends BaseScene
	implements ShopPanelInterface 		// implement shopPanel callbacks
	, OptionPanelInterface				// implement optionPanel callbacks
	, DevelopPanelInterface  			// implement developPanel callbacks
	, GuideChaosRiftInterface   
	{
	
	//fields for guide
	private boolean showDefeatGuide = false;
	private boolean showChaosRiftBegin = false;
	/**
	 * Handed to every panel built in the constructor, so all of them share one controller with
	 * this scene.
	 */
	private UIController uiController = new UIController(5);
	/**
	 * First-visit guide steps, run in array order. Entries refer to later entries by index, which
	 * works because the whole array is built before any callback runs.
	 */
	private KCallback[] callbacks = new KCallback[] {
			new KCallback() {
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(404), callbacks[1]);
				}
			},
			new KCallback() {
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(405), callbacks[2]);
				}
			},
			new KCallback() {
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(406), callbacks[3]);
				}
			},
			new KCallback() {
				// Highlights a fixed 32x32 box in stage units with a null callback, so the chain
				// stops here until onClickCheckBox runs entry 4.
				public void onCallback(boolean isLastOne) {
					//show chaos rift checkbox
					GuideInfo info = new GuideInfo();
					info.setCanTap(true);
					info.setContext("");
					info.setRoleId(-1);
					info.setHasMask(true);
					info.setHasMaskInBox(true);
					info.setInBoxX(505);
					info.setInBoxY(140);
					info.setInBoxW(32);
					info.setInBoxH(32);
					uiController.getGuideLayerInterface().show(info, null);
				}
			},
			new KCallback() {
				// Highlights the start button box, again with no next step; the chain waits for
				// outside input.
				public void onCallback(boolean isLastOne) {
					//show start button
					GuideInfo info = new GuideInfo();
					info.setCanTap(true);
					info.setContext("");
					info.setRoleId(-1);
					info.setHasMask(true);
					info.setHasMaskInBox(true);
					info.setInBoxX(540);
					info.setInBoxY(88);
					info.setInBoxW(205);
					info.setInBoxH(49);
					uiController.getGuideLayerInterface().show(info, null);
				}
			},
			new KCallback() {
				// Last step. The null check lets it run even when no guide layer was built.
				public void onCallback(boolean isLastOne) {
					if(uiController.getGuideLayerInterface() != null){
						uiController.getGuideLayerInterface().hide();
					}
					FlurryCounter.LogNewBie(8);
				}
			},
	};
	
	/**
	 * Defeat guide. Entry 0 shows guide info 411 with entry 1 as its follow-up, opens the shop on
	 * the chest view and masks the assets panel; entry 1 hides the guide.
	 */
	private KCallback[] callbacks2 = new KCallback[] {
		new KCallback() {
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(411), callbacks2[1]);
				uiController.getShopPanelInterface().showShopPanel(1);				
				uiController.getAssetsPanelInterface().showMask();
			}
		},
		new KCallback() {
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().hide();
			}
		},
	
	};

	//UI Components
	private Stage stage;
	private XuanWo xuanwo;
	private FeiChuan feichuan;
	private ChaosRiftSelectLevelPanel chaosRiftSelectLevelPanel;
	private TopUIPanel topUIPanel;
	private ShopPanel shopPanel;         // shop
	private OptionPanel optionPanel;     // setting
	private DevelopPanel developPanel;
	private PopWindow popWindow;
	private GuideLayer guideLayer;                                     // Guider
	private SalePanel salePanel;
	
	/**
	 * Black full-screen image whose alpha drives faceIn and faceOut.
	 */
	private Image faceMask;
	
	/**
	 * Once set, any later back press does nothing for this scene instance.
	 */
	private boolean isOnBack; // this is sign for preventing triggering back button twice
	
	/**
	 * Makes onClickCheckBox advance the guide only once.
	 */
	private boolean hasClickCheckBox = false;
	
	
	public ChaosRiftScene(ChaosRiftSceneArgv argv){
		// All positions below are in these 800x480 virtual units, stretched to the screen. The
		// stage shares GM's sprite batch.
		stage = new Stage(
				new StretchViewport(800
				, 480)
				, GM.instance().getSpriteBatch());
		uiController.setBaseSceneInterface(this);
		uiController.setShopPanelInterface(this);
		uiController.setOptionPanelInterface(this);
		uiController.setDevelopPanelInterface(this);
		uiController.setGuideChaosRiftInterface(this);
		
		// The begin guide runs when the saved flag is false. The defeat guide is only checked when
		// the begin guide is off, so the two never run together.
		showChaosRiftBegin = !GM.instance().getGameData().getShowChaosriftBegin();
		if (!showChaosRiftBegin){
			showDefeatGuide = GM.instance().showDefeatGuide();
		}
		
		if (!GM.instance().getGameData().hasEnterRiftScene()){
			GM.instance().getGameData().sethasEnterRiftScene(true);
		}
		
		TextureAtlas chaosRiftUIatlas;
		chaosRiftUIatlas = AM.instance().getTexAtls("data/images/chaos_rift_ui/chaos_rift_ui.atlas");
		//xuanwo
		xuanwo = new XuanWo();
		xuanwo.setPosition(0,0);
		stage.addActor(xuanwo);
		//feichuan
		feichuan = new FeiChuan();
		feichuan.setPosition(230, 70);
		stage.addActor(feichuan);
		//mode select panel
		chaosRiftSelectLevelPanel = new ChaosRiftSelectLevelPanel(uiController, chaosRiftUIatlas);
		chaosRiftSelectLevelPanel.setPosition(490, 60);
		stage.addActor(chaosRiftSelectLevelPanel);
		
		//top UI
		TextureAtlas commonUIAtlas = AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas");
		// With no argv, sceneFrom defaults to 1.
		topUIPanel = new TopUIPanel(uiController, commonUIAtlas, false, argv!=null ? argv.sceneFrom : 1);
		stage.addActor(topUIPanel);
		shopPanel = new ShopPanel(uiController, commonUIAtlas);
		stage.addActor(shopPanel);
		optionPanel = new OptionPanel(uiController);
		stage.addActor(optionPanel);
		developPanel = new DevelopPanel(uiController);
		stage.addActor(developPanel);
		popWindow = new PopWindow(uiController, commonUIAtlas);
		popWindow.setVisible(false);
		stage.addActor(popWindow);
		
		//guide
		if (showChaosRiftBegin || showDefeatGuide){
			guideLayer = new GuideLayer(uiController);
			stage.addActor(guideLayer);
			uiController.getGuideLayerInterface().hide();
		}
		
			
		// Added last so it draws above every other actor. It starts opaque, covering the scene
		// until faceIn fades it.
		faceMask = new Image(commonUIAtlas.createSprite("black"));
		stage.addActor(faceMask);
		faceMask.setSize(800, 480);
		
	}
	
	
	
	
	//render && skeleton
	public void render(float delta) {
		super.render(delta);
		// Clears before stepping TM and acting and drawing the stage, so each frame draws onto a
		// fresh buffer.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		TM.instance().step(delta);
		stage.act(delta);
		stage.draw();
	}
	
	public void show() {
		super.show();
		// Runs when the fade-in ends. Input is attached only here, so taps made during the fade
		// never reach the stage.
		Runnable run = new Runnable(){
			@Override
			public void run() {
				Gdx.input.setInputProcessor(stage);
				if (showChaosRiftBegin){
					// The first-visit guide starts at entry 2 of callbacks.
					callbacks[2].onCallback(true);
				}else if (showDefeatGuide){
					callbacks2[0].onCallback(true);
				}else{
					GM.instance().showFeatureView();
				}
				AM.instance().playMusic(0, true);
			}
		};
		faceIn(run);
	}
	
	public void pause() {
		super.pause();
	}
	
	public void resume() {
		super.resume();
	}

	// developPanel
	public void showDevelopPanel() {
		developPanel.show();
	}
	public void hideDevelopPanel() {
		developPanel.hide();
	}

	// optionPanel 
	public void showOptionPanel() {
		optionPanel.show();
	}
	public void hideOptionPanel() {
		optionPanel.hide();
	}

	// shopPanel
	public void showShopPanel(int showType) {
		shopPanel.show();

		// 0 shows gems, 1 chest and 2 sale. Any other value opens the shop on whatever view it
		// already has.
		switch (showType) {
			case 0:shopPanel.showGemView();break;
			case 1:shopPanel.showChestView();break;
			case 2:shopPanel.showSaleView();break;
	
		default:
			break;
		}
		// The feature view stays hidden while the shop is open; hideShopPanel shows it again.
		GM.instance().hideFeatureView();

	}
	public void hideShopPanel() {
		shopPanel.hide();
		GM.instance().showFeatureView();
	}
	
	//events
	public void onBack(){
		// The flag is set before the 0.5 s fade-out, so repeated presses during the fade cannot
		// queue a second scene change to id 4.
		if(!showChaosRiftBegin && !isOnBack ){ // when guide, back button event is disabled!
			isOnBack = true;
			faceOut(new Runnable(){
				@Override
				public void run() {
					GM.instance().changeSceneById(true, false, false, 4 , null);
				}
			});
		}
	}
	
	//face transition
	public void faceIn(Runnable runnable) {
		super.faceIn(runnable);
		// Resets the mask to opaque, fades its alpha to 0 over 0.5 s, hides it so it stops
		// drawing, and only then runs the callback.
		faceMask.setColor(1,1,1,1);
		faceMask.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.visible(false), Actions.run(runnable)));
	}
	@Override
	public void faceOut(Runnable runnable) {
		super.faceOut(runnable);
		faceMask.setColor(1,1,1,0);
		// The mirror of faceIn: the mask becomes visible while transparent, fades up to opaque,
		// and then the callback runs, typically a scene change.
		faceMask.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1, 0.5f), Actions.run(runnable)));
	}




	@Override
	public void onClickCheckBox() {
		// Reacts only while the first-visit guide is active, and only the first time.
		if(showChaosRiftBegin && !hasClickCheckBox  ){
			hasClickCheckBox = true;
			callbacks[4].onCallback(true);
		}
	}




	public boolean isShowingShop(){
		return shopPanel.isShowing();
	}




	
}
