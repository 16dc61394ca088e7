/*
 * Builds and runs the main menu screen: a scene2d stage in fixed 800x480 units, with a sky, cloud
 * and airship groups, a pair of arrow buttons that slide the airship group between two positions,
 * and overlay panels for shop, sale, events, options and development. The constructor reads saved
 * game data to choose which tutorial flags to raise and whether a 48-hour sale is running. show()
 * then starts that tutorial or the daily bonus, fades in, and only afterwards routes input to the
 * stage. The scene registers itself with a UIController for every panel interface, so panels reach
 * one another through the controller and back into the show and hide methods at the end. Tutorial
 * steps live in callback arrays, where each step shows a guide and hands the next element over as
 * its completion callback.
 */
package com.drametra.archery.views;

import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.entities.MenuSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.managers.TM;
import com.drametra.archery.ui.Airship;
import com.drametra.archery.ui.DevelopPanel;
import com.drametra.archery.ui.EventPanel;
import com.drametra.archery.ui.ExitPanel;
import com.drametra.archery.ui.GuideHand;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.OpenChestAnim;
import com.drametra.archery.ui.OptionPanel;
import com.drametra.archery.ui.PopWindow;
import com.drametra.archery.ui.SalePanel;
import com.drametra.archery.ui.ShopPanel;
import com.drametra.archery.ui.TopUIPanel;
import com.drametra.archery.ui.UnlockPopWindow;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.DevelopPanelInterface;
import com.drametra.archery.ui.interfaces.EventPanelInterface;
import com.drametra.archery.ui.interfaces.OptionPanelInterface;
import com.drametra.archery.ui.interfaces.SalePanelInterface;
import com.drametra.archery.ui.interfaces.ShopPanelInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.doodlemobile.gamecenter.Platform;

public class MenuScene extends BaseScene implements ShopPanelInterface,OptionPanelInterface,DevelopPanelInterface,EventPanelInterface,SalePanelInterface {

	/**
	 * At most one of these four is true after construction: the first three are chosen by
	 * priority, and showDefeatGuide is only evaluated when all three earlier guides were already
	 * seen.
	 */
	private boolean showDefeatGuide = false;
	private boolean showMenuSceneGuide = false;
	private boolean showGuideGameScene = false;
	private boolean showGuideRealTimeGameScene = false;
	
    /**
     * Created with the field and disposed in dispose(), where it is nulled so a repeated dispose
     * skips it.
     */
    private BitmapFont debugFont = new BitmapFont();
    
    /**
     * Both groups sit between the sky and the buttons in draw order; goLeft and goRight move
     * airshipGroup as a whole, never the airship inside it.
     */
    private Group cloudGroup = new Group();
    private Group airshipGroup = new Group();
	/**
	 * True only while the 48-hour window computed in the constructor is open; salePanel exists
	 * only when this is true, so every use of salePanel is guarded by it.
	 */
	private boolean hasSale = false;
	
	/**
	 * Not part of the guide layer condition; it drives only the pointing hand near the CHEST
	 * button, which goLeft removes on the first visit.
	 */
	private boolean showChestPageGuide = false;
	
	/**
	 * Written by the debug group's draw each frame, then shown and reset by the debug overlay in
	 * render.
	 */
	private int numDrawCalls = 0;
	
	/**
	 * Replaces the current guide with an empty one that has no mask and ignores taps, which clears
	 * the dimming while the guide layer stays up; the delayed steps call it before their KTimer so
	 * a gap separates the old highlight from the new one.
	 */
	private KCallback hideMaskCb = new KCallback() {
		
		@Override
		public void onCallback(boolean isLastOne) {
			GuideInfo guideInfo = new GuideInfo();
			guideInfo.setCanTap(false);
			guideInfo.setContext("");
			guideInfo.setRoleId(-1);
			guideInfo.setHasMask(false);
			uiController.getGuideLayerInterface().show(guideInfo,null);
		}
	};
	
	/**
	 * Steps chained by index: a step that shows a CSV guide passes the next element as its
	 * completion callback, so 301 leads to 302 and 303, and 304 leads to 305 and the box at index
	 * 7; a step passing null ends its chain, and the following element must be invoked on its own.
	 * The element is read when the callback runs, not when the array is built, so forward
	 * references work, but uiController must already be set by the constructor.
	 */
	private KCallback[] callbacks2 = {
			//301
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(301),callbacks2[1]);
				}
			},
			//302
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(302),callbacks2[2]);					
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(303),null);					
				}
			},
			new KCallback() {
				// Clears the mask, then after 0.5 seconds dims the screen except a tappable 155x61
				// box at (388,35).
				@Override
				public void onCallback(boolean isLastOne) {
					hideMaskCb.onCallback(true);
					new KTimer(0.5f, new KCallback() {
						
						@Override
						public void onCallback(boolean isLastOne) {
							GuideInfo guideInfo = new GuideInfo();
							guideInfo.setCanTap(true);
							guideInfo.setContext("");
							guideInfo.setRoleId(-1);
							guideInfo.setHasMask(true);
							guideInfo.setHasMaskInBox(true);
							guideInfo.setInBoxX(388);
							guideInfo.setInBoxY(35);
							guideInfo.setInBoxW(155);
							guideInfo.setInBoxH(61);
							uiController.getGuideLayerInterface().show(guideInfo,null);
						}
					});
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().hide();
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(304),callbacks2[6]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(305),callbacks2[7]);
				}
			},
			new KCallback() {
				// Same 45x45 box at (740,374) as the step shown after guide 307.
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(740);
					guideInfo.setInBoxY(374);
					guideInfo.setInBoxW(45);
					guideInfo.setInBoxH(45);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			new KCallback() {
				// Same clear-then-wait pattern as the step after guide 303, here for a 48x48 box
				// at (694,427).
				@Override
				public void onCallback(boolean isLastOne) {
					hideMaskCb.onCallback(true);
					new KTimer(0.5f, new KCallback() {
						
						@Override
						public void onCallback(boolean isLastOne) {
							GuideInfo guideInfo = new GuideInfo();
							guideInfo.setCanTap(true);
							guideInfo.setContext("");
							guideInfo.setRoleId(-1);
							guideInfo.setHasMask(true);
							guideInfo.setHasMaskInBox(true);
							guideInfo.setInBoxX(694);
							guideInfo.setInBoxY(427);
							guideInfo.setInBoxW(48);
							guideInfo.setInBoxH(48);
							uiController.getGuideLayerInterface().show(guideInfo,null);
						}
					});
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					hideMaskCb.onCallback(true);
					new KTimer(0.5f, new KCallback() {
						
						@Override
						public void onCallback(boolean isLastOne) {
							GuideInfo guideInfo = new GuideInfo();
							guideInfo.setCanTap(true);
							guideInfo.setContext("");
							guideInfo.setRoleId(-1);
							guideInfo.setHasMask(true);
							guideInfo.setHasMaskInBox(true);
							guideInfo.setInBoxX(15);
							guideInfo.setInBoxY(124);
							guideInfo.setInBoxW(138);
							guideInfo.setInBoxH(74);
							uiController.getGuideLayerInterface().show(guideInfo,null);
						}
					});
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(224);
					guideInfo.setInBoxY(206);
					guideInfo.setInBoxW(100);
					guideInfo.setInBoxH(35);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().hide();
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(306),callbacks2[13]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(307),callbacks2[14]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(740);
					guideInfo.setInBoxY(374);
					guideInfo.setInBoxW(45);
					guideInfo.setInBoxH(45);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(10);
					guideInfo.setInBoxY(10);
					guideInfo.setInBoxW(130);
					guideInfo.setInBoxH(80);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(308),callbacks2[17]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(309),callbacks2[18]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(280);
					guideInfo.setInBoxY(50);
					guideInfo.setInBoxW(200);
					guideInfo.setInBoxH(180);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
			new KCallback() {
				// Same 300x180 box as the next step; only the hand type differs, 3 here and 2
				// there.
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(230);
					guideInfo.setInBoxY(50);
					guideInfo.setInBoxW(300);
					guideInfo.setInBoxH(180);
					guideInfo.setHandType(3);
		            uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(230);
					guideInfo.setInBoxY(50);
					guideInfo.setInBoxW(300);
					guideInfo.setInBoxH(180);
					guideInfo.setHandType(2);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
			new KCallback() {
				// Same empty, tap-blocking, unmasked guide as hideMaskCb, applied at once without
				// a timer.
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(false);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(false);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
			new KCallback() {
				// Chain 311, 312, 313 ends on the tappable 120x80 box at (660,10).
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(311),callbacks2[23]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(312),callbacks2[24]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(313),callbacks2[25]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(660);
					guideInfo.setInBoxY(10);
					guideInfo.setInBoxW(120);
					guideInfo.setInBoxH(80);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(160);
					guideInfo.setInBoxY(100);
					guideInfo.setInBoxW(300);
					guideInfo.setInBoxH(200);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			},
			
	};
	
	/**
	 * Chain 401, 402, 403; when guide 403 completes, the last step hides the guide layer.
	 */
	public KCallback[] callbacks3 = {
			//401
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(401),callbacks3[1]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(402),callbacks3[2]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(403),callbacks3[3]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().hide();
				}
			},
	};
	
	/**
	 * Defeat tutorial started from show(): guide 411 runs, and its completion hides the guide
	 * layer.
	 */
	private KCallback[] callbacks4 = {
			//411
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(411),callbacks4[1]);
					  
					 // A panel opens beneath guide 411 straight away: the sale panel while a sale
					 // runs and at least one of the two offers is unsold, otherwise the shop's
					 // chest view (type 1); the assets panel mask is shown in every case.
					 if(hasSale){
						 if(!GM.instance().getGameData().isSale1SoldOut() || !GM.instance().getGameData().isSale2SoldOut()){
							 uiController.getSalePanelInterface().showSalePanel();
						 } else {
							 uiController.getShopPanelInterface().showShopPanel(1);
						 }
					  } else {
						  uiController.getShopPanelInterface().showShopPanel(1);
					  }		  
					  uiController.getAssetsPanelInterface().showMask();
				  }
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().hide();
				}
			},
	};
	
	/**
	 * Chain 404, 405, then a tappable 220x78 box at (566,220) with no further step.
	 */
	private KCallback[] callbacks5 = {
			//404
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(404),callbacks5[1]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(405),callbacks5[2]);
				}
			},
			
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo guideInfo = new GuideInfo();
					guideInfo.setCanTap(true);
					guideInfo.setContext("");
					guideInfo.setRoleId(-1);
					guideInfo.setHasMask(true);
					guideInfo.setHasMaskInBox(true);
					guideInfo.setInBoxX(566);
					guideInfo.setInBoxY(220);
					guideInfo.setInBoxW(220);
					guideInfo.setInBoxH(78);
					uiController.getGuideLayerInterface().show(guideInfo,null);
				}
			}
	};
	
	
	private MenuSceneArgv argv;
	private UIController uiController;
	
	private BitmapFont font;
	private SpriteBatch batch;
	private Stage stage;	
	
	private TextureAtlas menuUIatlas;
	private TextureAtlas commonUIAtlas;
	
	
	private Label goLeftLabel;	
	private Image goLeftBtn;
	private GuideHand hand;
	
	private Label goRightLabel;	
	private Image goRightBtn;
	
	private Image mask;
	
	private TopUIPanel topUIPanel;
	private ShopPanel shopPanel;
	private SalePanel salePanel;
	private EventPanel eventPanel;
	private OptionPanel optionPanel ;
	private DevelopPanel developPanel;
	
	private UnlockPopWindow unlockPopWindow;
	private PopWindow popWindow;
	
	private OpenChestAnim openChestAnim;
	 
	
	private GuideLayer guideLayer;
	
	private ExitPanel exitPanel;
	
	/**
	 * Black full-screen image kept near the top of the stage; faceIn and faceOut animate its alpha
	 * to reveal or cover everything drawn beneath it.
	 */
	private Image faceMask;
	
	
    /**
     * Builds the whole stage in draw order; actors added later draw on top and receive touches
     * first, so the guide layer, exit panel and fade mask sit above all panels.
     */
    public MenuScene(MenuSceneArgv argv) {
    	this.argv = argv;
    	
	    	// Priority order: the real-time game guide first, then the game scene guide, then the
	    	// menu guide; only when all three are marked seen are the defeat and chest page guides
	    	// checked, and those two can both be true.
	    	if(!GM.instance().getGameData().getShowGuideRealTimeGameScene()) {
	    		showGuideRealTimeGameScene = true;
	    	} else if(!GM.instance().getGameData().getShowGuideGameScene()) {
	    		showGuideGameScene = true;
	    	} else if(!GM.instance().getGameData().getShowGuideMenuScene()){
	    		showMenuSceneGuide = true;
	    	} else {
	    		showDefeatGuide = GM.instance().showDefeatGuide();
	    		showChestPageGuide = !GM.instance().getGameData().hasShowChestPage();
	    	}	    
    	
    	// Every panel interface on the controller points back to this scene, so a panel that asks
    	// the controller for the shop, option, develop, event or sale interface ends up in the
    	// methods below.
    	uiController = new UIController(1);
    	uiController.setMenu(true);
    	uiController.setBaseSceneInterface(this);
    	uiController.setShopPanelInterface(this);
    	uiController.setOptionPanelInterface(this);
    	uiController.setDevelopPanelInterface(this);
    	uiController.setEventPanelInterface(this);
    	uiController.setSalePanelInterface(this);
    	
        font = GM.instance().getKamenicaBoldBitmapFont();     
        batch = GM.instance().getSpriteBatch();        
        
        // Positions below are in these 800x480 virtual units, stretched to the real screen.
        stage = new Stage(new StretchViewport(800, 480), batch);
        
        
        menuUIatlas = AM.instance().getTexAtls("data/images/menu_ui/menu_ui.atlas");
        commonUIAtlas = AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas");
        
        
        Image sky = new Image(menuUIatlas.createSprite(GM.instance().getSkyName()));
        sky.setSize(800, 480);
        stage.addActor(sky);
        
        stage.addActor(cloudGroup);
        
        stage.addActor(airshipGroup);
               
        
        // sale lasts 48 hours (in seconds) from its start time
        long ctime = System.currentTimeMillis();
        // Elapsed milliseconds are divided by 1000 in long arithmetic, so leftTime counts whole
        // seconds remaining: a sale started 3 hours ago gives 172800 - 10800 = 162000.
        float leftTime = 172800f - (ctime - GM.instance().getGameData().getSaleStartTime())/1000;
        // The upper bound rejects a start time in the future, which would push leftTime past 48
        // hours; once the window has passed, leftTime is zero or below and hasSale stays false.
        if(leftTime > 0 && leftTime <= 172800f){
        	hasSale = true;
        }
        // The airship receives the same leftTime that the sale panel gets below.
        Airship airship = new Airship(uiController,menuUIatlas,hasSale,leftTime);
        // Inside its group the airship stays at x -690, so its stage x is -690 while the group is
        // at 0 and -20 after goLeft moves the group to 670.
        airship.setPosition(-690, 0);
        airshipGroup.addActor(airship);

        Label.LabelStyle ls25 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(),new Color(1,1,1,1));
        goLeftLabel = new Label("CHEST", ls25);
        // Centered on y 50, the same line the left button is centered on below.
        goLeftLabel.setPosition(75, 50 - goLeftLabel.getPrefHeight()/2);
        goLeftLabel.setTouchable(Touchable.disabled);
        stage.addActor(goLeftLabel);

        
		Sprite tmp = commonUIAtlas.createSprite("go_left");
        goLeftBtn = new Image(tmp){
        	@Override
        	public Actor hit(float x, float y, boolean touchable) {
        		// Both touchable operands are identical. The button ignores hits when hidden, or when
        		// touch testing is on and it is not enabled.
        		if(!isVisible() || (touchable && getTouchable() != Touchable.enabled)
                        || (touchable && getTouchable() != Touchable.enabled)) return null;
        		
        		// enlarged touch area around the button
        		return (x >= -20 && x < getWidth()+80 && y >= -20 && y < getHeight()+20) ? this : null; 
        	}
        };
        goLeftBtn.setPosition(20, 50 - goLeftBtn.getHeight()/2);
        stage.addActor(goLeftBtn);
        
        goLeftBtn.addListener(new TextBtnClickListener(goLeftBtn, goLeftLabel,0.7f) {
        	@Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                goLeft();
            }
		});
        
        
        // The hand is created hidden and is shown only after the fade-in in show(); goLeft removes
        // and nulls it, and the show runnable checks for null.
        if(showChestPageGuide){
        	TextureAtlas ta = AM.instance().getTexAtls("data/images/guide_ui/guide_ui.atlas");
        	Image hand1 = new Image(ta.createSprite("hand1")); 
        	Image hand2 = new Image(ta.createSprite("hand2")); 
        	hand = new GuideHand(hand1, hand2);
        	hand.setPosition(90, 20);
        	stage.addActor(hand);
        	hand.hide();
        }
        
        goRightLabel = new Label("BACK", ls25);
        // Mirrors the left label: its right edge sits 75 units from the right border.
        goRightLabel.setPosition(800-goRightLabel.getPrefWidth()-75, 50 - goRightLabel.getPrefHeight()/2);
        goRightLabel.setTouchable(Touchable.disabled);
        stage.addActor(goRightLabel);
        
        // createSprite returns a new Sprite, so flipping this one horizontally leaves goLeftBtn's
        // arrow unchanged.
        tmp = commonUIAtlas.createSprite("go_left");
        tmp.flip(true, false);
        goRightBtn = new Image(tmp){
        	@Override
        	public Actor hit(float x, float y, boolean touchable) {
        		// Same hit rule as the left button: hidden or non-enabled buttons report no hit.
        		if(!isVisible() || (touchable && getTouchable() != Touchable.enabled)
                        || (touchable && getTouchable() != Touchable.enabled)) return null;
        		
        		// The touch area reaches 20 units left, 80 right and 20 above and below: a 50x50
        		// button accepts local x in [-20,130) and y in [-20,70).
        		return (x >= -20 && x < getWidth()+80 && y >= -20 && y < getHeight()+20) ? this : null; 
        	}
        };
        goRightBtn.setPosition(800-goRightBtn.getWidth() - 20, 50 - goRightBtn.getHeight()/2);
        stage.addActor(goRightBtn);
        
        goRightBtn.addListener(new TextBtnClickListener(goRightBtn, goRightLabel,0.7f) {
        	@Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                goRight();
            }
		});
        
        
        mask = new Image(commonUIAtlas.createSprite("mask"));        
        mask.setSize(800, 480);
        stage.addActor(mask);
        mask.setVisible(false);
                
        topUIPanel = new TopUIPanel(uiController,commonUIAtlas,true,0);
        stage.addActor(topUIPanel);
        
        shopPanel = new ShopPanel(uiController,commonUIAtlas);
        stage.addActor(shopPanel);
        
        // salePanel stays null without a sale; showSalePanel and hideSalePanel check hasSale
        // before touching it.
        if(hasSale){
	        salePanel = new SalePanel(uiController,commonUIAtlas,leftTime);
	        stage.addActor(salePanel);
        }
        
        eventPanel = new EventPanel(uiController,commonUIAtlas);
        stage.addActor(eventPanel);
        
        optionPanel = new OptionPanel(uiController);
        stage.addActor(optionPanel);
        
        developPanel = new DevelopPanel(uiController);
        stage.addActor(developPanel);
                
        
        unlockPopWindow = new UnlockPopWindow(uiController,commonUIAtlas);
        unlockPopWindow.setVisible(false);
        stage.addActor(unlockPopWindow);
        
        popWindow = new PopWindow(uiController, commonUIAtlas);
        popWindow.setVisible(false);
        stage.addActor(popWindow);
        
        
        openChestAnim = new OpenChestAnim(uiController, null);
        openChestAnim.setPosition(0, 0);
        openChestAnim.setSize(800, 480);   
        openChestAnim.hide();
        stage.addActor(openChestAnim);
        
        
        // Built only for the four guide flags; the chest page guide uses the hand instead. The
        // layer is hidden until show() or a callback starts a step.
        if(showMenuSceneGuide || showDefeatGuide || showGuideGameScene || showGuideRealTimeGameScene){
        	guideLayer = new GuideLayer(uiController);
        	stage.addActor(guideLayer);
        	uiController.getGuideLayerInterface().hide();
        }
        
        exitPanel = new ExitPanel(menuUIatlas);
        stage.addActor(exitPanel);
        exitPanel.setVisible(false);
        
        faceMask = new Image(commonUIAtlas.createSprite("black"));        
        stage.addActor(faceMask);
        faceMask.setSize(800, 480);
        		
        // From here font is a default BitmapFont, and only the debug overlay in render uses it;
        // the labels took the shared bold font straight from GM.
        font = new BitmapFont();
        // counts the batch's render calls for the debug overlay
        Group debugGroup = new Group(){
        	@Override
        	public void draw(Batch batch,float parentAlpha){
                super.draw(batch,parentAlpha);
                // Resetting here means the next reading counts flushes from this point on,
                // including the one when the stage ends its batch and the overlay's own begin and
                // end.
                numDrawCalls= ((SpriteBatch) batch).renderCalls;
                ((SpriteBatch) batch).renderCalls=0;
        	}
        	
        };
        stage.addActor(debugGroup);
    }
    
    /**
     * Slides the airship group to x 670 over 0.5 s and swaps the buttons: the left pair hides at
     * once, while the right pair becomes visible after 0.5 s and fades in over 0.2 s, appearing as
     * the slide ends.
     */
    public void goLeft(){
    	// First visit only: persisting the flag keeps showChestPageGuide false in later MenuScene
    	// instances, and nulling the hand stops the show runnable from showing it again.
    	if(showChestPageGuide){
    		GM.instance().getGameData().setHasShowChestPage(true);
    		FlurryCounter.LogFirstToChestPage();
    		if(hand != null){
				hand.remove();
				hand = null;
			}
    	}
    	airshipGroup.addAction(Actions.moveTo(670, 0, 0.5f,Interpolation.sineIn));
    	goLeftBtn.setVisible(false);
    	goLeftLabel.setVisible(false);
    	
    	// Alpha is zeroed first so the fade starts from transparent on every call, even after an
    	// earlier goLeft left the label opaque.
    	goRightLabel.setColor(1, 1, 1, 0);
    	goRightLabel.addAction(Actions.sequence(Actions.delay(0.5f, Actions.visible(true)),Actions.alpha(1, 0.2f)));
        
    	goRightBtn.setColor(1, 1, 1, 0);
    	goRightBtn.addAction(Actions.sequence(Actions.delay(0.5f, Actions.visible(true)),Actions.alpha(1, 0.2f)));
    }
    
    /**
     * Reverse of goLeft: the group returns to x 0, the right pair hides at once, and the left pair
     * fades in after the same 0.5 s delay.
     */
    public void goRight(){
    	airshipGroup.addAction(Actions.moveTo(0, 0, 0.5f,Interpolation.sineIn));
    	goRightLabel.setVisible(false);
    	goRightBtn.setVisible(false);
    	
    	goLeftLabel.setColor(1, 1, 1, 0);
    	goLeftLabel.addAction(Actions.sequence(Actions.delay(0.5f, Actions.visible(true)),Actions.alpha(1, 0.2f)));
        
    	goLeftBtn.setColor(1, 1, 1, 0);
    	goLeftBtn.addAction(Actions.sequence(Actions.delay(0.5f, Actions.visible(true)),Actions.alpha(1, 0.2f)));
    }
    
    /**
     * Sets the starting button state with no animation and does not move the airship group.
     */
    public void showGoLeft(){
    	goLeftBtn.setVisible(true);
    	goLeftLabel.setVisible(true);
    	
    	goRightBtn.setVisible(false);
    	goRightLabel.setVisible(false);
    }
    
    
    /**
     * Starts at most one tutorial or bonus action, then fades in; the stage gets input only in the
     * fade's completion runnable, so taps during the 0.5 s fade never reach it.
     */
    @Override
    public void show() {
    	super.show();
    	showGoLeft();
    	
    	if(showGuideRealTimeGameScene) {
    		// Same 200x75 box as the game scene guide below, but at y 285 instead of 187.
    		GuideInfo guideInfo = new GuideInfo();
    		guideInfo.setCanTap(true);
    		guideInfo.setRoleId(-1);
    		guideInfo.setHasMask(true);
    		guideInfo.setHasMaskInBox(true);
    		guideInfo.setInBoxX(570);
    		guideInfo.setInBoxY(285);
    		guideInfo.setInBoxW(200);
    		guideInfo.setInBoxH(75);
            uiController.getGuideLayerInterface().show(guideInfo,null);
    	} else if(showGuideGameScene){
    		GuideInfo guideInfo = new GuideInfo();
    		guideInfo.setCanTap(true);
    		guideInfo.setRoleId(-1);
    		guideInfo.setHasMask(true);
    		guideInfo.setHasMaskInBox(true);
    		guideInfo.setInBoxX(570);
    		guideInfo.setInBoxY(187);
    		guideInfo.setInBoxW(200);
    		guideInfo.setInBoxH(75);
            uiController.getGuideLayerInterface().show(guideInfo,null);
            
            FlurryCounter.LogQuickDrawNewBie(3);
    	} else if(showMenuSceneGuide){
    		// The menu guide grants 2000 coins and 30 diamonds, refreshes both counters, shows
    		// guide 207, then persists its flag so a later MenuScene skips this branch.
    		GM.instance().getGameData().addCoin(2000);
    		GM.instance().getGameData().addDiamond(30);
    		uiController.getAssetsPanelInterface().updateCoin();
    		uiController.getAssetsPanelInterface().updateDiamond();
    		uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(207),null);
    		
    		GM.instance().getGameData().setShowGuideMenuScene(true);
    	} else if(showDefeatGuide){
    		callbacks4[0].onCallback(true);
    	} else if(!GM.instance().getGameData().getDailyBounsData().isToday() && !GM.instance().getGameData().getDailyBounsData().isTodayOpen() && GM.instance().hasNetwork() && GM.instance().useServerTime()){
    		GM.instance().getGameData().getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
    		uiController.getAssetsPanelInterface().showMask();
    		uiController.getEventPanelInterface().showEventPanel();
    	}
    	
    	Runnable run = new Runnable() {			
			@Override
			public void run() {
				Gdx.input.setInputProcessor(stage);
				
				// First arrival only: the flag is cleared before the platform message, and
				// isShowingAd makes the next onBack take its first branch.
				if(GM.instance().isFirstToMenu()){
					GM.instance().setFirstToMenu(false);
					if(!GM.instance().isDesktop() && !GM.instance().getGameData().isAdFree()){
						isShowingAd = true;
						Platform.getHandler(GM.instance().getActivity()).sendEmptyMessage(9);
					}
				}
				
				AM.instance().playMusic(0, true);				
				GM.instance().hideFeatureView();
				
				// The hand check matters because goLeft may already have removed the hand during
				// the fade.
				if(showChestPageGuide && hand != null){
					hand.show();
				}
			}
		} ;
		
		faceIn(run);
    }
    
    float time = 0f;
    int count = 0;
    
    @Override
	public void render(float delta) {
    	// The incoming delta is replaced by the reciprocal of the clamped FPS, so steps range from
    	// 1/60 to 1/24 s: 30 FPS gives about 0.033, while a reading of 0 or 10 FPS clamps to 24
    	// and gives about 0.042, which bounds the step after a stall.
    	delta = 1f / MathUtils.clamp(Gdx.graphics.getFramesPerSecond(), 24, 60);
    	
		super.render(delta);
		
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		TM.instance().step(delta);
		
		stage.act(delta);
		
		// When the scene reports stopped, timers and actions still advance, but nothing is drawn
		// after the clear for that frame.
		if(uiController.getBaseSceneInterface().isStop()){
			return;
		}

		stage.draw();
		

	      // The overlay opens its own begin and end on the shared batch after the stage has drawn;
	      // heap sizes are converted from bytes to megabytes.
	      if(SV.SHOW_DEBUG_INFO){
	            batch.begin();
	            font.draw(batch, "FPS : "+Gdx.app.getGraphics().getFramesPerSecond(), 20, 130);
	            font.draw(batch, "DrawCalls : "+ numDrawCalls, 20, 100);
	            font.draw(batch, "NativeHeap: "+ Gdx.app.getNativeHeap()/1024f/1024f + " Mb", 20, 70);
	            font.draw(batch, "JavaHeap  : "+ Gdx.app.getJavaHeap()/1024f/1024f + " Mb", 20, 40);
	            batch.end();
	            
	            numDrawCalls=0;
	        }
		
	}
    
    
    @Override
    public void dispose() {
    	super.dispose();
    	
    	if(stage != null){
    		stage.dispose();
    		stage = null;
    	}   
    	
    	if(font != null){
            GM.instance().releaseKamenicaBoldBitmapFont();
            font = null;
    	}
    	
        if(debugFont != null){
            debugFont.dispose();
            debugFont = null;
        }
        
        // Every other asset is unloaded, but the common UI atlas stays loaded for the next scene.
        String[] excepts = {"data/images/common_ui/common_ui.atlas"};
        AM.instance().unloadAllExcept(excepts);
    }
    

	@Override
	public void showShopPanel(int showType) {
		shopPanel.show();
		switch(showType){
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
	}

	@Override
	public void hideShopPanel() {
		shopPanel.hide();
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
	public void showDevelopPanel() {
		developPanel.show();
	}

	@Override
	public void hideDevelopPanel() {
		developPanel.hide();
	}

	@Override
	public void showEventPanel() {
		eventPanel.show();
	}

	@Override
	public void hideEventPanel() {
		eventPanel.hide();
	}
	
	/**
	 * Set only in the first-visit branch of show()'s runnable and cleared by onBack.
	 */
	private boolean isShowingAd = false;

	@Override
	public void onBack() {
		if(isShowingAd){
			isShowingAd = false;
			GM.instance().setFirstToMenu(false);
			if(!GM.instance().isDesktop() && !GM.instance().getGameData().isAdFree()){
				Platform.getHandler(GM.instance().getActivity()).sendEmptyMessage(16);
			}
		} else if(exitPanel.isShow()){
			exitPanel.hide();
		} else {
			exitPanel.show();
		}
	}

	@Override
	public void faceIn(Runnable runnable) {
		super.faceIn(runnable);
		faceMask.setColor(1, 1, 1, 1);
		faceMask.addAction(Actions.sequence(Actions.alpha(0,0.5f),Actions.visible(false),Actions.run(runnable)));
		
	}

	@Override
	public void faceOut(Runnable runnable) {
		super.faceOut(runnable);
		faceMask.setColor(1, 1, 1, 0);
		faceMask.addAction(Actions.sequence(Actions.visible(true),Actions.alpha(1,0.5f),Actions.run(runnable)));
	}


	@Override
	public void showSalePanel() {
		if(hasSale){
			salePanel.show();
			if(!hasShowSale){
				hasShowSale = true;
				FlurryCounter.LogLTOShow("starteranddulex");
			}
		}
	}

	@Override
	public void hideSalePanel() {
		if(hasSale){
			salePanel.hide();
		}
	}

	/**
	 * Per instance, so each new MenuScene logs its first sale impression again.
	 */
	private boolean hasShowSale = false;

	@Override
	public boolean isShowingShop() {
		return shopPanel.isShowing();
	}
	
	

}
