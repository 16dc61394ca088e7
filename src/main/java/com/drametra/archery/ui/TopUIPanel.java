/*
 * Builds and drives the top bar of a scene: coin and diamond counters, shop and option buttons, a
 * full-screen fade mask, and either a level badge with event bar (menu mode) or a back button
 * (other scenes). The constructor registers the panel with the UIController under four interfaces,
 * so other panels reach its coin, diamond, mask, event-bar and red-point methods through the
 * controller. Most children are placed in panel coordinates, and the whole group sits at y 375.
 * The level badge counts up with timers and scale pulses, and the flag and back groups swap with
 * 0.3 second slides.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.AssetsPanelInterface;
import com.drametra.archery.ui.interfaces.EventBarInterface;
import com.drametra.archery.ui.interfaces.SaleRedPointInterface;
import com.drametra.archery.ui.interfaces.ShopRedPointInterface;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TopUIPanel extends Group implements AssetsPanelInterface, EventBarInterface, SaleRedPointInterface, ShopRedPointInterface {
	private Group flagGroup = new Group();
	private Group backGroup = new Group();
	
	private UIController uiController;
	private int fromScene;

	private BitmapFont font;
	private Image bgBar;
	private Label levelTitle;
	private Group levelGroup;
	private Label levelLabel;
	private EventBar eventBar;
	
	private CharacterSelectionPanel csp;
	private Image shopBtn;
	private Image shopRedPoint;
	private Image optionBtn;
	private Image mask;

	private CoinPanel cp;
	private DiamondPanel dp;
	
	public TopUIPanel(final UIController uiController, TextureAtlas atlas, boolean isMenu, int fromScene) {
		this.uiController = uiController;
		this.fromScene = fromScene;
		
		// Registration happens before any child exists, so a callback made through the controller
		// during construction may find null fields; the red-point methods guard against that.
		this.uiController.setAssetsPanelInterface(this);
		this.uiController.setEventBarInterface(this);
		this.uiController.setSaleRedPointInterface(this);
		this.uiController.setShopRedPointInterface(this);
		
		font = GM.instance().getKamenicaBoldBitmapFont();
		
		if(isMenu){
			bgBar = new Image(atlas.createSprite("event_bar_bg"));
			bgBar.setPosition(0, 0);
			addActor(bgBar);

			addActor(flagGroup);
			
			levelTitle = new Label("LEVEL", new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(1.0f, 1.0f, 1.0f, 1.0f)));
			// 60 is the badge's horizontal centre; the title is shifted left by half its width to
			// centre on it.
			levelTitle.setPosition(60 - levelTitle.getPrefWidth()/2, 67);
			flagGroup.addActor(levelTitle);
			
			levelGroup = new Group();
			flagGroup.addActor(levelGroup);
			levelGroup.setPosition(60, 52);
			
			levelLabel = new Label("1", new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1.0f, 1.0f, 1.0f, 1.0f)));
			levelLabel.setPosition(levelLabel.getPrefWidth()/2, -levelLabel.getPrefHeight()/2);
			levelGroup.addActor(levelLabel);

			// A nonzero last level means the level changed since this bar was last built. The
			// badge counts up from it, and it is then reset to 0 so a later rebuild shows the
			// level without animating.
			if(GM.instance().getGameData().getLastGameLevel() != 0){
				levelUp(GM.instance().getGameData().getLastGameLevel(), GM.instance().getGameData().getGameLevel());
				GM.instance().getGameData().setLastGameLevel(0);
			}else{
				setGameLevel(GM.instance().getGameData().getGameLevel());
			}
			
			eventBar = new EventBar(uiController, atlas);
			addActor(eventBar);
		}else{
			bgBar = new Image(atlas.createSprite("role_bar_bg"));
			bgBar.setPosition(0, 0);
			addActor(bgBar);

			// hit area is enlarged by 20 on each side
			final Image backBtn = new Image(atlas.createSprite("back_btn")){
				@Override
				public Actor hit (float x, float y, boolean touchable) {
					if (touchable && getTouchable() != Touchable.enabled) return null;
					return x >= -20 && x < getWidth() + 20 && y >= -20 && y < getHeight() + 20 ? this : null;
				}
			};
			backBtn.setPosition(27, 42);
			addActor(backBtn);
			backBtn.addListener(new ImageBtnClickListener(backBtn, 0.75f){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					// In scene 6, while the edit panel is open, the back button only closes that
					// panel and both equip-info popups instead of leaving the scene.
					if(uiController.getSceneId() == 6 && uiController.getEditPanelInterface().isShowingEditPanel()){
						uiController.getEditPanelInterface().hideEditPanel();
						uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
						uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
					}else{
						GM.instance().hideFeatureView();
						
						// The destination is chosen inside the runnable because it runs only after
						// the fade-out started below has finished.
						Runnable run = new Runnable(){
							@Override
							public void run() {
								if(uiController.getSceneId() == 6 && !GM.instance().getGameData().getShowGuideBattle1Scene()){
									GM.instance().enterGuideBattle1();
								}else if(uiController.getSceneId() == 6 && SV.IS_GUIDING){
									GM.instance().enterGuideBattle2();
								}else{
									GM.instance().changeSceneById(true, false, false, fromScene, null);
								}
							}
							
						};
						
						uiController.getBaseSceneInterface().faceOut(run);
					}
				}
			});
		}

		Label.LabelStyle ls = new Label.LabelStyle(font, new Color(1.0f, 1.0f, 1.0f, 1.0f));

		csp = new CharacterSelectionPanel(uiController, atlas);
		addActor(csp);
		
		// shop
		shopBtn = new Image(atlas.createSprite("shop"));
		shopBtn.setPosition(694, 52);
		addActor(shopBtn);
		shopBtn.addListener(new ImageBtnClickListener(shopBtn, .7f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Tab 0 opens when the daily sale data is for today, otherwise tab 2.
				if(GM.instance().getGameData().getDailySaleData().isToday()){
					uiController.getShopPanelInterface().showShopPanel(0);
				}else{
					uiController.getShopPanelInterface().showShopPanel(2);
				}
				
				// The mask is reached through the controller, which resolves back to this panel's
				// showMask.
				uiController.getAssetsPanelInterface().showMask();
				
				GM.instance().setHaveOpenShop(true);
				uiController.getShopRedPointInterface().hideShopRedPoint();
			}
		});
		
		shopRedPoint = new Image(atlas.createSprite("red_point"));
		// Places the red point's centre 4 pixels inside the shop button's top-right corner.
		shopRedPoint.setPosition(shopBtn.getX() + shopBtn.getWidth() - shopRedPoint.getWidth()/2 - 4, shopBtn.getY() + shopBtn.getHeight() - shopRedPoint.getHeight()/2 - 4);
		shopRedPoint.setOrigin(shopRedPoint.getWidth()/2, shopRedPoint.getHeight()/2);
		addActor(shopRedPoint);
		
		// The red point shows only when the daily sale is not for today and the shop has not been
		// opened; opening the shop hides it.
		if(!GM.instance().getGameData().getDailySaleData().isToday() && !GM.instance().haveOpenShop()){
			showShopRedPoint();
		}else{
			hideShopRedPoint();
		}
		
		optionBtn = new Image(atlas.createSprite("option"));
		optionBtn.setPosition(747, 52);
		addActor(optionBtn);
		optionBtn.addListener(new ImageBtnClickListener(optionBtn, .7f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				uiController.getOptionPanelInterface().showOptionPanel();
			}
		});
		
		// With the panel at y 375, a mask at -375 sized 800 by 480 starts at the parent's y 0. It
		// is added before the coin and diamond panels, so those counters draw above it.
		mask = new Image(atlas.createSprite("mask"));
		mask.setSize(800, 480);
		mask.setPosition(0, -375);
		mask.setVisible(false);
		addActor(mask);
		
		cp = new CoinPanel(atlas, ls);
		cp.setPosition(400, 60);
		addActor(cp);
		
		dp = new DiamondPanel(atlas, ls);
		dp.setPosition(548, 60);
		addActor(dp);
		
		setPosition(0, 375);
		
		// The constructor passes true where the update methods pass false when setting the counts.
		cp.setCoinNum(GM.instance().getGameData().getCoinNum(), true);
		dp.setDiamondNum(GM.instance().getGameData().getDiamondNum(), true);
		
		if(!isMenu){
			csp.setVisible(true);
			csp.setPosition(0, 0);
		}
	}

	@Override
	public void updateCoin(){
		cp.setCoinNum(GM.instance().getGameData().getCoinNum(), false);
	}
	
	@Override
	public void updateDiamond(){
		dp.setDiamondNum(GM.instance().getGameData().getDiamondNum(), false);
	}

	@Override
	public void showMask(){
		mask.setVisible(false);
		mask.setColor(1, 1, 1, 0);
		mask.addAction(
			Actions.sequence(
				Actions.visible(true),
				Actions.alpha(1, .3f)
			)
		);
	}
	
	@Override
	public void hideMask(){
		mask.addAction(
			Actions.sequence(
				Actions.alpha(0, .3f),
				Actions.visible(false)
			)
		);
	}
	
	
	public void setGameLevel(int level){
		// Re-centres the label on the group origin after each text change, because the width
		// depends on the digit count. This also overrides the offset set in the constructor.
		levelLabel.setText(level + "");
		levelLabel.setPosition(-levelLabel.getPrefWidth()/2, -levelLabel.getPrefHeight()/2);
	}

	public void actionLevel(){
		// Clearing first makes rapid successive calls restart the pulse from scale 0.9 rather than
		// stacking scale actions.
		levelGroup.clearActions();
		levelGroup.setScale(.9f);
		// The label is centred on the group's origin, so scaling about it grows the number in
		// place: 0.9 up to 1.2 in 0.1 seconds, then back to 1.
		levelGroup.addAction(
			Actions.sequence(
				Actions.scaleTo(1.2f, 1.2f, .1f, Interpolation.sineOut),
				Actions.scaleTo(1, 1, .1f, Interpolation.sineIn)
			)
		);
		
	}
	
	public void levelUp(int from, int to){
		// If the level did not rise, the badge jumps straight to the target with no animation.
		if(from >= to){
			setGameLevel(to);
		}else{
			setGameLevel(from);

			new KTimer(1, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// Example: from 3 to 5 shows 3, then after the first timer fires, schedules 4
					// at 0.1 and 5 at 0.2, each with a pulse.
					for(int i = 0 ; i < to - from; i++){
						// Copied to a final local so each inner callback keeps its own level
						// rather than reading the loop variable.
						final int level = from + i + 1;
						
						new KTimer((i + 1) * .1f, new KCallback() {
							@Override
							public void onCallback(boolean isLastOne) {
								setGameLevel(level);
								actionLevel();
							}
						});
					}
				}
			});
		}
	}
	
	
	@Override
	public void showEventBar(){
		// eventBar exists only in menu mode, hence the null check; the flag/back slide runs in
		// both modes.
		if(eventBar != null) eventBar.show();
		
		showFlag();
	}
	
	@Override
	public void hideEventBar(){
		if(eventBar != null) eventBar.hide();
		
		showBack();
	}
	
	public void showFlag(){
		flagGroup.clearActions();
		// The incoming group jumps to y 200 and slides down to 0 over 0.3 seconds. The outgoing
		// group slides up to 200 and is hidden only after it arrives.
		flagGroup.setPosition(0, 200);
		flagGroup.addAction(Actions.sequence(
				Actions.visible(true),
				Actions.moveTo(0, 0, .3f)
		));
		
		backGroup.clearActions();
		backGroup.addAction(Actions.sequence(
				Actions.moveTo(0, 200, .3f),
				Actions.visible(false)
		));
	}
	
	public void showBack(){
		backGroup.clearActions();
		// Mirror of showFlag with the two groups' roles swapped.
		backGroup.setPosition(0, 200);
		backGroup.addAction(Actions.sequence(
				Actions.visible(true),
				Actions.moveTo(0, 0, .3f)
		));
		
		flagGroup.clearActions();
		flagGroup.addAction(Actions.sequence(
				Actions.moveTo(0, 200, .3f),
				Actions.visible(false)
		));
	}


	@Override
	public void showSaleRedPoint() {
		
	}
	
	@Override
	public void hideSaleRedPoint() {
		
	}

	@Override
	public void showShopRedPoint() {
		if(shopRedPoint != null) shopRedPoint.setVisible(true);
	}

	@Override
	public void hideShopRedPoint() {
		if(shopRedPoint != null) shopRedPoint.setVisible(false);
	}
}
