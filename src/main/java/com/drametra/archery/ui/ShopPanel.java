/*
 * Builds and runs the in-game shop as one scene2d Group that slides down over an 800x480 screen,
 * with three tabs that switch between a chest grid, a gem grid and a daily pack. The constructor
 * creates every actor once at fixed coordinates; after that, mostly visibility, colours and a few
 * label texts change. Chest buttons spend diamonds through the game data, append new chests, save
 * them and show them in an overlay. Gem and daily-pack buttons either grant rewards directly in
 * debug builds or start a store purchase whose result comes back through onPurchaseSuccess. A
 * shared callback reopens the shop on the gem tab when diamonds run short.
 */
package com.drametra.archery.ui;

import com.drametra.archery.DoodleGame;
import com.drametra.archery.HintGoods;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.PurchaseSuccessListener;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.doodlemobile.gamecenter.billing.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PurchaseSuccessListener and registers itself in HintGoods, so store results reach
 * onPurchaseSuccess.
 */
public class ShopPanel extends Group implements PurchaseSuccessListener {
	/**
	 * Tab selectors for uiController's showShopPanel; within this class only SHOW_BUY_DIAMOND is
	 * passed, from notEnoughDiamondCb.
	 */
	public static final int SHOW_BUY_DIAMOND = 0;
	public static final int SHOW_BUY_CHEST = 1;
	public static final int SHOW_BUY_SALE = 2;

	
	private TextureAtlas atlas;
	private Image mask;
	private Image boxUnselectedBtn;
	private Image diamondUnselectedBtn;
	private Image saleUnselectedBtn;
	private Image shopBg;
	private Image shopBg2;
	private Image titleBg;
	private Image title;
	private Image shopCloseBtn;
	private Group shopItemGroup;
	private Group chestGroup;
	private Group gemGroup;
	private Group saleGroup;
	private Image saleMask;
    private Group soldOutGroup;
	
	private Image boxSelectedBtn;
	private Image diamondSelectedBtn;
	private Image saleSelectedBtn;
	private Image shopBox;
	private Image shopDiamond;
	private Image shopSale;
	private Label chestLabel;
	private Label diamondLabel;
	private Label saleLabel;
	
	/**
	 * selectColor and unselectColor are the tab label tints that the show*View methods apply.
	 * numColor converts 0-255 channels to 0-1 floats (211/255 is about 0.83 green) and tints every
	 * item quantity label.
	 */
	private Color selectColor = new Color(0,0,0,1);
	private Color numColor = new Color(255/255f,211/255f,95/255f,1f);
	private Color unselectColor= new Color(0,0,0,1);
	
	/**
	 * Guards show and hide so that repeated calls do not restart the slide; isShowing() reads it.
	 */
	private boolean isShowing = false;
	private Image saleBtnBg;
	private Image saleBtnGray;
	private Image saleBtn;
	private Label saleBtnLabel;
	
	private UIController uiController;
	private ShopChestGet shopChestGet;
	
	/**
	 * The order of addActor calls fixes draw and hit order: later actors draw on top and are hit
	 * first. Backgrounds come first, then tab buttons and item groups, then the selected-tab
	 * overlays and tab icons, and ShopChestGet last so the purchase overlay covers everything.
	 * GM.instance() fonts and game data must be ready, because labels and the first chest price
	 * read them here.
	 */
	public ShopPanel (UIController uiController, TextureAtlas atlas){
		this.atlas=atlas;
		this.uiController=uiController;
		
		// This is a static slot, so the assignment replaces any listener set earlier; only the
		// most recently built panel receives purchase results.
		HintGoods.listener=this;
		
		// The mask is fully transparent but touchable and 800x480, and it sits at the back of the
		// group. Any touch inside the panel that misses a button lands here instead of on actors
		// behind the shop.
		mask=new Image(atlas.createSprite("mask"));
		mask.setSize(800, 480);
		mask.setColor(0, 0, 0, 0);
		addActor(mask);
		
		// Unselected tab backgrounds stack 80 units apart at y 125, 205 and 285; the matching
		// selected images added later sit at the same spots.
		boxUnselectedBtn=new Image(atlas.createSprite("shop_unselect"));
		boxUnselectedBtn.setPosition(15,125);
		addActor(boxUnselectedBtn);
		
		// touchDown tints the tab and its icon to 0.7 grey and plays a UI sound, and touchUp
		// restores white. clicked fires only when the release lands inside the button. Returning
		// super.touchDown keeps ClickListener tracking the press so that touchUp and clicked
		// follow. shopBox is created later in the constructor, but listeners only run after
		// construction, so the field is set by then.
		boxUnselectedBtn.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			boxUnselectedBtn.setColor(0.7f,0.7f,0.7f,1f);
    			shopBox.setColor(0.7f,0.7f,0.7f,1f);
    			
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}

    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			boxUnselectedBtn.setColor(1,1,1,1f);
    			shopBox.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			showChestView();
    		}
    	});
		
        // Same press pattern as the chest tab, switching to the gem view.
        diamondUnselectedBtn=new Image(atlas.createSprite("shop_unselect"));
		diamondUnselectedBtn.setPosition(15,205);
		addActor(diamondUnselectedBtn);
		
		diamondUnselectedBtn.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			diamondUnselectedBtn.setColor(0.7f,0.7f,0.7f,1f);
    			shopDiamond.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}

    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			diamondUnselectedBtn.setColor(1,1,1,1f);
    			shopDiamond.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			showGemView();
    		}
    	});
		
		// Same press pattern again, opening the daily pack view.
		saleUnselectedBtn=new Image(atlas.createSprite("shop_unselect"));
		saleUnselectedBtn.setPosition(15,285);
		addActor(saleUnselectedBtn);
		
		saleUnselectedBtn.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			saleUnselectedBtn.setColor(0.7f,0.7f,0.7f,1f);
    			shopSale.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}

    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			saleUnselectedBtn.setColor(1,1,1,1f);
    			shopSale.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			showSaleView();
    		}
    	});
		
		
		// The nine-patch backgrounds stretch to the given sizes, and shopBg reaches y 590, above
		// the 480 screen top. The title pieces are centred on x 463, which is the middle of
		// shopBg2 (180 + 566/2).
		shopBg=new Image(atlas.createPatch("shop_panel"));
		shopBg.setSize(644, 584);
		shopBg.setPosition(145, 6);
		addActor(shopBg);
		
		shopBg2=new Image(atlas.createPatch("panel_bg"));
		shopBg2.setSize(566, 327);
		shopBg2.setPosition(180, 37);
		addActor(shopBg2);
		
		titleBg=new Image(atlas.createSprite("title_bg"));
		titleBg.setPosition(463-titleBg.getWidth()/2, 365);
		addActor(titleBg);
		
		title=new Image(atlas.createSprite("shop_title"));
		title.setPosition(463-title.getWidth()/2, 386);
		addActor(title);
		
		/////////////////////////////////////////
		//close button, hit area enlarged by 20 on each side
		shopCloseBtn=new Image(atlas.createSprite("shop_close"))
		{
			
			// Applies the same visibility and touchability checks as the default Actor.hit, then
			// accepts points up to 20 units outside each edge. For example, on a 40-wide button
			// any x from -20 up to 60 returns the button.
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				if(!isVisible() || touchable && getTouchable() != Touchable.enabled)
					return null;
				return (x >= -20 && x < getWidth()+20&&  y >= -20 && y < getHeight()+20 ? this
						: null);
			}
		};
		shopCloseBtn.setPosition(744, 378);
		addActor(shopCloseBtn);
		
		// Closing goes through uiController rather than calling hide() directly, and it also hides
		// the assets panel mask; the grey tint is reset on touchUp.
		shopCloseBtn.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				shopCloseBtn.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				shopCloseBtn.setColor(1,1,1,1f);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				ShopPanel.this.uiController.getShopPanelInterface().hideShopPanel();
	            ShopPanel.this.uiController.getAssetsPanelInterface().hideMask();
			}
		});
		/////////////////////////////////////////
		
		//item bg
		Label.LabelStyle style=new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1,1,1,1f));
		
		// Lays out a 3x2 grid of item backgrounds: i picks the column (x 185, 373, 561) and j the
		// row (y 42, 202). The grid shows on the chest and gem tabs and is hidden on the daily
		// pack tab.
		shopItemGroup=new Group();
		addActor(shopItemGroup);
		float init_x=185;
		float init_y=42;
		float dx=188;
		float dy=160;
		for(int i=0;i<3;i++)
			for(int j=0;j<2;j++){
				final Image shopItemBg=new Image(atlas.createSprite("shop_item_bg"));
				shopItemBg.setPosition(i*dx+init_x, j*dy+init_y);
				shopItemGroup.addActor(shopItemBg);			
			}
		
		// Card anchors for the six slots, top row first. Indices 0-2 sit at y 198 and 3-5 at y 38,
		// so slot 4 is at (373, 38). Every chest and gem item is placed as an offset from these
		// anchors.
		final float[] corner_x={185,373,561,185,373,561};
		final float[] corner_y={198,198,198,38,38,38};
		
		//chest group
		chestGroup=new Group();
		// In slot order, chest packs show 50, 280, 450, 610, 880 and 1,200 diamonds for 1, 6, 10,
		// 14, 21 and 30 chests. These labels only display the numbers; the amounts actually
		// charged are set in buyChest1 to buyChest6, so both places must change together.
		addActor(chestGroup);
		
        //chest1
		final Image box1=new Image(atlas.createSprite("shop_chest"));
		box1.setPosition(corner_x[0]+17, corner_y[0]+65);
		chestGroup.addActor(box1);
		
		final Image buyChestBtn1=new Image(atlas.createSprite("shop_buy_btn"));
		buyChestBtn1.setPosition(corner_x[0]+40, corner_y[0]+9);
		chestGroup.addActor(buyChestBtn1);
		
		final Image diamondImg1=new Image(atlas.createSprite("little_diamond"));
		diamondImg1.setPosition(corner_x[0]+50, corner_y[0]+13);
		chestGroup.addActor(diamondImg1);
		// The icon and price label have touch disabled, so a touch on them passes through to the
		// buy button beneath and triggers its listener.
		diamondImg1.setTouchable(Touchable.disabled);
				
		final Label chestPrice1 = new Label("50", style);
		// Before the first chest purchase this slot reads FREE. The price is centred on x = corner
		// + 105 by subtracting half its preferred width, which gives 290 for this slot.
		if(GM.instance().getGameData().getIsFirstBuyChest())
			chestPrice1.setText("FREE");
		chestPrice1.setPosition(corner_x[0]+105-chestPrice1.getPrefWidth()/2, corner_y[0]+11);
		chestGroup.addActor(chestPrice1);
		chestPrice1.setTouchable(Touchable.disabled);
		
		final Label chestNum1= new Label("X1", style);
		chestNum1.setPosition(corner_x[0]+125, corner_y[0]+65);
		chestNum1.setColor(numColor);
		chestGroup.addActor(chestNum1);
		
        // Tints the button, the price and the diamond icon together while pressed; unlike the tab
        // buttons, no sound is played here.
        buyChestBtn1.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn1.setColor(0.7f,0.7f,0.7f,1f);
    			chestPrice1.setColor(0.7f,0.7f,0.7f,1f);
    			diamondImg1.setColor(0.7f,0.7f,0.7f,1f);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn1.setColor(1,1,1,1f);
    			chestPrice1.setColor(1,1,1,1f);
    			diamondImg1.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			// buyChest1 may have just cleared the first-purchase flag, so the label switches
    			// back to 50. It is then recentred, because the preferred width changed along with
    			// the text.
    			buyChest1();
    			if(!GM.instance().getGameData().getIsFirstBuyChest()){
					chestPrice1.setText("50");
					chestPrice1.setPosition(corner_x[0]+105-chestPrice1.getPrefWidth()/2, corner_y[0]+11);
				}
    		}
    	});
		
        //chest2

		final Image box2=new Image(atlas.createSprite("shop_chest"));
		box2.setPosition(corner_x[1]+17, corner_y[1]+65);
		chestGroup.addActor(box2);
		
		final Image buyChestBtn2=new Image(atlas.createSprite("shop_buy_btn"));
		buyChestBtn2.setPosition(corner_x[1]+40, corner_y[1]+9);
		chestGroup.addActor(buyChestBtn2);
		
		final Image diamondImg2=new Image(atlas.createSprite("little_diamond"));
		diamondImg2.setPosition(corner_x[1]+50, corner_y[1]+13);
		chestGroup.addActor(diamondImg2);
		diamondImg2.setTouchable(Touchable.disabled);
		
		final Label chestPrice2 = new Label("280", style);
		chestPrice2.setPosition(corner_x[1]+105-chestPrice2.getPrefWidth()/2, corner_y[1]+11);
		chestGroup.addActor(chestPrice2);
		chestPrice2.setTouchable(Touchable.disabled);
		
		final Label chestNum2= new Label("X6", style);
		chestNum2.setPosition(corner_x[1]+125, corner_y[1]+65);
		chestNum2.setColor(numColor);
		chestGroup.addActor(chestNum2);
		
        // Same pattern, calling buyChest2; its price never changes, so no relabelling follows.
        buyChestBtn2.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn2.setColor(0.7f,0.7f,0.7f,1f);
    			chestPrice2.setColor(0.7f,0.7f,0.7f,1f);
    			diamondImg2.setColor(0.7f,0.7f,0.7f,1f);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn2.setColor(1,1,1,1f);
    			chestPrice2.setColor(1,1,1,1f);
    			diamondImg2.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			buyChest2();
    		}
    	});
        //chest3

		final Image box3=new Image(atlas.createSprite("shop_chest"));
		box3.setPosition(corner_x[2]+17, corner_y[2]+65);
		chestGroup.addActor(box3);
		
		final Image buyChestBtn3=new Image(atlas.createSprite("shop_buy_btn"));
		buyChestBtn3.setPosition(corner_x[2]+40, corner_y[2]+9);
		chestGroup.addActor(buyChestBtn3);
		
		final Image diamondImg3=new Image(atlas.createSprite("little_diamond"));
		diamondImg3.setPosition(corner_x[2]+50, corner_y[2]+13);
		chestGroup.addActor(diamondImg3);
		diamondImg3.setTouchable(Touchable.disabled);
		
		final Label chestPrice3 = new Label("450", style);
		chestPrice3.setPosition(corner_x[2]+105-chestPrice3.getPrefWidth()/2, corner_y[2]+11);
		chestGroup.addActor(chestPrice3);
		chestPrice3.setTouchable(Touchable.disabled);
		
		final Label chestNum3 = new Label("X10", style);
		chestNum3.setPosition(corner_x[2]+125, corner_y[2]+65);
		chestNum3.setColor(numColor);
		chestGroup.addActor(chestNum3);
		
        // Same pattern for the 10-chest pack.
        buyChestBtn3.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn3.setColor(0.7f,0.7f,0.7f,1f);
    			chestPrice3.setColor(0.7f,0.7f,0.7f,1f);
    			diamondImg3.setColor(0.7f,0.7f,0.7f,1f);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn3.setColor(1,1,1,1f);
    			chestPrice3.setColor(1,1,1,1f);
    			diamondImg3.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			buyChest3();
    		}
    	});
        //chest4

		final Image box4=new Image(atlas.createSprite("shop_chest"));
		box4.setPosition(corner_x[3]+17, corner_y[3]+65);
		chestGroup.addActor(box4);
		
		final Image buyChestBtn4=new Image(atlas.createSprite("shop_buy_btn"));
		buyChestBtn4.setPosition(corner_x[3]+40, corner_y[3]+9);
		chestGroup.addActor(buyChestBtn4);
		
		final Image diamondImg4=new Image(atlas.createSprite("little_diamond"));
		diamondImg4.setPosition(corner_x[3]+50, corner_y[3]+13);
		chestGroup.addActor(diamondImg4);
		diamondImg4.setTouchable(Touchable.disabled);
		
		final Label chestPrice4 = new Label("610", style);
		chestPrice4.setPosition(corner_x[3]+105-chestPrice4.getPrefWidth()/2, corner_y[3]+11);
		chestGroup.addActor(chestPrice4);
		chestPrice4.setTouchable(Touchable.disabled);
		
		final Label chestNum4 = new Label("X14", style);
		chestNum4.setPosition(corner_x[3]+125, corner_y[3]+65);
		chestNum4.setColor(numColor);
		chestGroup.addActor(chestNum4);
		
        // Same pattern for the 14-chest pack.
        buyChestBtn4.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn4.setColor(0.7f,0.7f,0.7f,1f);
    			chestPrice4.setColor(0.7f,0.7f,0.7f,1f);
    			diamondImg4.setColor(0.7f,0.7f,0.7f,1f);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn4.setColor(1,1,1,1f);
    			chestPrice4.setColor(1,1,1,1f);
    			diamondImg4.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			buyChest4();
    		}
    	});
        
        //chest5

		final Image box5=new Image(atlas.createSprite("shop_chest"));
		box5.setPosition(corner_x[4]+17, corner_y[4]+65);
		chestGroup.addActor(box5);
		
		final Image buyChestBtn5=new Image(atlas.createSprite("shop_buy_btn"));
		buyChestBtn5.setPosition(corner_x[4]+40, corner_y[4]+9);
		chestGroup.addActor(buyChestBtn5);
		
		final Image diamondImg5=new Image(atlas.createSprite("little_diamond"));
		diamondImg5.setPosition(corner_x[4]+50, corner_y[4]+13);
		chestGroup.addActor(diamondImg5);
		diamondImg5.setTouchable(Touchable.disabled);
		
		final Label chestPrice5 = new Label("880", style);
		chestPrice5.setPosition(corner_x[4]+105-chestPrice5.getPrefWidth()/2, corner_y[4]+11);
		chestGroup.addActor(chestPrice5);
		chestPrice5.setTouchable(Touchable.disabled);
		
		final Label chestNum5 = new Label("X21", style);
		chestNum5.setPosition(corner_x[4]+125, corner_y[4]+65);
		chestNum5.setColor(numColor);
		chestGroup.addActor(chestNum5);
		
        // Same pattern for the 21-chest pack.
        buyChestBtn5.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn5.setColor(0.7f,0.7f,0.7f,1f);
    			chestPrice5.setColor(0.7f,0.7f,0.7f,1f);
    			diamondImg5.setColor(0.7f,0.7f,0.7f,1f);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn5.setColor(1,1,1,1f);
    			chestPrice5.setColor(1,1,1,1f);
    			diamondImg5.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			buyChest5();
    		}
    	});
        
        //chest6

		final Image box6=new Image(atlas.createSprite("shop_chest"));
		box6.setPosition(corner_x[5]+17, corner_y[5]+65);
		chestGroup.addActor(box6);
		
		final Image buyChestBtn6=new Image(atlas.createSprite("shop_buy_btn"));
		buyChestBtn6.setPosition(corner_x[5]+40, corner_y[5]+9);
		chestGroup.addActor(buyChestBtn6);
		
		final Image diamondImg6=new Image(atlas.createSprite("little_diamond"));
		diamondImg6.setPosition(corner_x[5]+50, corner_y[5]+13);
		chestGroup.addActor(diamondImg6);
		diamondImg6.setTouchable(Touchable.disabled);
		

		final Label chestPrice6 = new Label("1,200", style);
		chestPrice6.setPosition(corner_x[5]+105-chestPrice6.getPrefWidth()/2, corner_y[5]+11);
		chestGroup.addActor(chestPrice6);
		chestPrice6.setTouchable(Touchable.disabled);
		
		final Label chestNum6 = new Label("X30", style);
		chestNum6.setPosition(corner_x[5]+125, corner_y[5]+65);
		chestNum6.setColor(numColor);
		chestGroup.addActor(chestNum6);
		
        // Same pattern for the 30-chest pack.
        buyChestBtn6.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn6.setColor(0.7f,0.7f,0.7f,1f);
    			chestPrice6.setColor(0.7f,0.7f,0.7f,1f);
    			diamondImg6.setColor(0.7f,0.7f,0.7f,1f);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyChestBtn6.setColor(1,1,1,1f);
    			chestPrice6.setColor(1,1,1,1f);
    			diamondImg6.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			
    			buyChest6();
    		}
    	});

		///gem group
		
		gemGroup=new Group();
		// The gem counts 50, 130, 300, 650, 1,700 and 3,500 match what the debug branches of
		// buyGem1 to buyGem6 add. Unlike chest prices, these price labels start at corner + 60
		// rather than being centred.
		addActor(gemGroup);
		
		//gem1
		Image gem1=new Image(atlas.createSprite("diamond1"));
		gem1.setPosition(corner_x[0]+60, corner_y[0]+65);
		gemGroup.addActor(gem1);
		
        Image buyGemBtn1=new Image(atlas.createSprite("shop_buy_btn"));
		buyGemBtn1.setPosition(corner_x[0]+40, corner_y[0]+9);
		gemGroup.addActor(buyGemBtn1);
		final Label gemPrice1 = new Label("$  1.99", style);
		gemPrice1.setPosition(corner_x[0]+60, corner_y[0]+11);
		gemGroup.addActor(gemPrice1);
		gemPrice1.setTouchable(Touchable.disabled);
		Label gemNum1= new Label("50", style);
		gemNum1.setPosition(corner_x[0]+110, corner_y[0]+60);
		gemNum1.setColor(numColor);
		gemGroup.addActor(gemNum1);
		
        // Gem buttons play the UI sound on press as well as tinting; the purchase itself starts in
        // clicked, on release.
        buyGemBtn1.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn1.setColor(0.7f,0.7f,0.7f,1f);
    			gemPrice1.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn1.setColor(1,1,1,1f);
    			gemPrice1.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			buyGem1();
    		}
    	});
        
        //gem2
        
    	Image gem2=new Image(atlas.createSprite("diamond2"));
		gem2.setPosition(corner_x[1]+40, corner_y[1]+65);
		gemGroup.addActor(gem2);
        
        Image buyGemBtn2=new Image(atlas.createSprite("shop_buy_btn"));
		buyGemBtn2.setPosition(corner_x[1]+40, corner_y[1]+9);
		gemGroup.addActor(buyGemBtn2);
		final Label gemPrice2 = new Label("$  4.99", style);
		gemPrice2.setPosition(corner_x[1]+60, corner_y[1]+11);
		gemGroup.addActor(gemPrice2);
		gemPrice2.setTouchable(Touchable.disabled);
		
		Label gemNum2= new Label("130", style);
		gemNum2.setPosition(corner_x[1]+110, corner_y[1]+60);
		gemNum2.setColor(numColor);
		gemGroup.addActor(gemNum2);
		
	    // An adfree badge appears on slots 2 to 6, matching the debug branches that call
	    // setAdFree(true) for those packs but not for the first.
	    Image adfree2=new Image(atlas.createSprite("adfree"));
		adfree2.setPosition(corner_x[1]+4.5f, corner_y[1]+111);
		gemGroup.addActor(adfree2);
	    
        buyGemBtn2.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn2.setColor(0.7f,0.7f,0.7f,1f);
    			gemPrice2.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn2.setColor(1,1,1,1f);
    			gemPrice2.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			buyGem2();
    		}
    	});
        
        //gem3
        
    	Image gem3=new Image(atlas.createSprite("diamond3"));
		gem3.setPosition(corner_x[2]+30, corner_y[2]+65);
		gemGroup.addActor(gem3);
        
        Image buyGemBtn3=new Image(atlas.createSprite("shop_buy_btn"));
		buyGemBtn3.setPosition(corner_x[2]+40, corner_y[2]+9);
		gemGroup.addActor(buyGemBtn3);
		final Label gemPrice3 = new Label("$  9.99", style);
		gemPrice3.setPosition(corner_x[2]+60, corner_y[2]+11);
		gemGroup.addActor(gemPrice3);
		gemPrice3.setTouchable(Touchable.disabled);
		
		Label gemNum3= new Label("300", style);
		gemNum3.setPosition(corner_x[2]+110, corner_y[2]+60);
		gemNum3.setColor(numColor);
		gemGroup.addActor(gemNum3);
		
	    Image adfree3=new Image(atlas.createSprite("adfree"));
		adfree3.setPosition(corner_x[2]+4.5f, corner_y[2]+111);
		gemGroup.addActor(adfree3);
		
		Image mostPopular=new Image(atlas.createSprite("most_popular"));
		mostPopular.setPosition(corner_x[2]+105, corner_y[2]+114);
		gemGroup.addActor(mostPopular);
		// The origin is set to the centre so that the endless pulse scales in place. It runs 1 s
		// down to 0.95, then 1 s up to 1.1, and repeat count -1 loops it forever.
		mostPopular.setOrigin(mostPopular.getWidth()/2, mostPopular.getHeight()/2);
		
		mostPopular.addAction(
				Actions.repeat(-1,
				Actions.sequence(
						Actions.scaleTo(0.95f, 0.95f, 1, Interpolation.sineIn),
						Actions.scaleTo(1.1f,1.1f, 1, Interpolation.sineOut)
						)
				)
				);
		
        buyGemBtn3.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn3.setColor(0.7f,0.7f,0.7f,1f);
    			gemPrice3.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn3.setColor(1,1,1,1f);
    			gemPrice3.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			buyGem3();
    		}
    	});
        
        //gem4
        
    	Image gem4=new Image(atlas.createSprite("diamond4"));
		// Slots 4 to 6 lower the gem picture to corner + 55, and their count labels move right to
		// x offsets 115 and 125.
		gem4.setPosition(corner_x[3]+30, corner_y[3]+55);
		gemGroup.addActor(gem4);
        
        Image buyGemBtn4=new Image(atlas.createSprite("shop_buy_btn"));
		buyGemBtn4.setPosition(corner_x[3]+40, corner_y[3]+9);
		gemGroup.addActor(buyGemBtn4);
		final Label gemPrice4 = new Label("$ 19.99", style);
		gemPrice4.setPosition(corner_x[3]+60, corner_y[3]+11);
		gemGroup.addActor(gemPrice4);
		gemPrice4.setTouchable(Touchable.disabled);
		
		Label gemNum4= new Label("650", style);
		gemNum4.setPosition(corner_x[3]+115, corner_y[3]+60);
		gemNum4.setColor(numColor);
		gemGroup.addActor(gemNum4);
		
	    Image adfree4=new Image(atlas.createSprite("adfree"));
		adfree4.setPosition(corner_x[3]+4.5f, corner_y[3]+111);
		gemGroup.addActor(adfree4);
	    
        buyGemBtn4.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn4.setColor(0.7f,0.7f,0.7f,1f);
    			gemPrice4.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn4.setColor(1,1,1,1f);
    			gemPrice4.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			buyGem4();
    		}
    	});
        
        
        //gem5
        
    	Image gem5=new Image(atlas.createSprite("diamond5"));
		gem5.setPosition(corner_x[4]+30, corner_y[4]+55);
		gemGroup.addActor(gem5);
        
        Image buyGemBtn5=new Image(atlas.createSprite("shop_buy_btn"));
		buyGemBtn5.setPosition(corner_x[4]+40, corner_y[4]+9);
		gemGroup.addActor(buyGemBtn5);
		final Label gemPrice5 = new Label("$ 49.99", style);
		gemPrice5.setPosition(corner_x[4]+60, corner_y[4]+11);
		gemGroup.addActor(gemPrice5);
		gemPrice5.setTouchable(Touchable.disabled);
		
		Label gemNum5= new Label("1,700", style);
		gemNum5.setPosition(corner_x[4]+125, corner_y[4]+60);
		gemNum5.setColor(numColor);
		gemGroup.addActor(gemNum5);
		
	    Image adfree5=new Image(atlas.createSprite("adfree"));
		adfree5.setPosition(corner_x[4]+4.5f, corner_y[4]+111);
		gemGroup.addActor(adfree5);

        buyGemBtn5.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn5.setColor(0.7f,0.7f,0.7f,1f);
    			gemPrice5.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn5.setColor(1,1,1,1f);
    			gemPrice5.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			buyGem5();
    		}
    	});
        
        //gem6
        
    	Image gem6=new Image(atlas.createSprite("diamond6"));
		gem6.setPosition(corner_x[5]+20, corner_y[5]+55);
		gemGroup.addActor(gem6);
        
        Image buyGemBtn6=new Image(atlas.createSprite("shop_buy_btn"));
		buyGemBtn6.setPosition(corner_x[5]+40, corner_y[5]+9);
		gemGroup.addActor(buyGemBtn6);
		final Label gemPrice6 = new Label("$ 99.99", style);
		gemPrice6.setPosition(corner_x[5]+60, corner_y[5]+11);
		gemGroup.addActor(gemPrice6);
		gemPrice6.setTouchable(Touchable.disabled);
		
		Label gemNum6= new Label("3,500", style);
		gemNum6.setPosition(corner_x[5]+125, corner_y[5]+60);
		gemNum6.setColor(numColor);
		gemGroup.addActor(gemNum6);
		
	    Image adfree6=new Image(atlas.createSprite("adfree"));
		adfree6.setPosition(corner_x[5]+4.5f, corner_y[5]+111);
		gemGroup.addActor(adfree6);

		Image bestValue=new Image(atlas.createSprite("best_value"));
		bestValue.setPosition(corner_x[5]+105, corner_y[5]+114);
		gemGroup.addActor(bestValue);
		// Same centred pulse as mostPopular, on the sixth slot.
		bestValue.setOrigin(bestValue.getWidth()/2, bestValue.getHeight()/2);
		
		bestValue.addAction(
				Actions.repeat(-1,
				Actions.sequence(
						Actions.scaleTo(0.95f, 0.95f, 1, Interpolation.sineIn),
						Actions.scaleTo(1.1f,1.1f, 1, Interpolation.sineOut)
						)
				)
				);

        buyGemBtn6.addListener(new ClickListener(){
    		@Override
    		public boolean touchDown(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn6.setColor(0.7f,0.7f,0.7f,1f);
    			gemPrice6.setColor(0.7f,0.7f,0.7f,1f);
                AM.instance().playUISound(0);
    			return super.touchDown(event, x, y, pointer, button);
    		}
    		@Override
    		public void touchUp(InputEvent event, float x, float y,
    				int pointer, int button) {
    			buyGemBtn6.setColor(1,1,1,1f);
    			gemPrice6.setColor(1,1,1,1f);
    			super.touchUp(event, x, y, pointer, button);
    		}
    		@Override
    		public void clicked(InputEvent event, float x, float y) {
    			super.clicked(event, x, y);
    			buyGem6();
    		}
    	});
        
        
        
        
		
        // Daily pack tab: one offer of 10,000 coins plus 50 gems for a single store purchase.
        // updateSaleBehaviour covers it with saleMask and the sold-out text while
        // getDailySaleData().isToday() holds.
        saleGroup=new Group();
        addActor(saleGroup);
        
        Image saleBg=new Image(atlas.createPatch("daily_sale_bg"));
        saleGroup.addActor(saleBg);
        saleBg.setSize(556, 317);
        saleBg.setPosition(185,42);
        
        Image dailySaleGemBg1=new Image(atlas.createSprite("daily_sale_gem_bg"));
        saleGroup.addActor(dailySaleGemBg1);
        dailySaleGemBg1.setPosition(441, 42);
        
        // createSprite returns a new Sprite each call, so flipping this copy leaves
        // dailySaleGemBg1 unflipped. The mirrored copy goes at the left edge (x 185) and the
        // original at x 441.
        Sprite flipped=atlas.createSprite("daily_sale_gem_bg");
        flipped.flip(true, false);
        Image dailySaleGemBg2=new Image(flipped);
        saleGroup.addActor(dailySaleGemBg2);
        dailySaleGemBg2.setPosition(185,42);
        
        Image off66=new Image(atlas.createSprite("83_off"));
        saleGroup.addActor(off66);
        off66.setPosition(463-off66.getWidth()/2, 296);
        
        String saleStr="PERPARE TODAY'S FUND AND START\n"
        		+ "YOUR FIGHTING JOURNEY INTO MISTERY";
        Label saleText=new Label(saleStr,style);
        saleGroup.addActor(saleText);
        saleText.setAlignment(Align.center | Align.left, Align.center);
        // Centred on x 463 using its preferred width.
        saleText.setPosition(463-saleText.getPrefWidth()/2, 230);
        saleText.setColor(120.0f/255.0f,61.0f/255.0f,43.0f/255.0f, 255.0f/255.0f);
        
        // The coin and gem icons are centred 130 units either side of x 463 (at 333 and 593), with
        // the plus sign between them. Each amount label is centred under its icon at y 123.
        float toCenter=130;
        
        Image coin=new Image(atlas.createSprite("daily_sale_coin"));
        saleGroup.addActor(coin);
        coin.setPosition(463-toCenter-coin.getWidth()/2, 155);
        
        Label coinText=new Label("10,000",style);
        saleGroup.addActor(coinText);
        coinText.setPosition(coin.getX()+coin.getWidth()/2-coinText.getPrefWidth()/2, 123);
        coinText.setColor(120.0f/255.0f,61.0f/255.0f,43.0f/255.0f, 255.0f/255.0f);
        
        
        Image gem=new Image(atlas.createSprite("daily_sale_gem"));
        saleGroup.addActor(gem);
        gem.setPosition(463+toCenter-gem.getWidth()/2, 155);
        
        Label gemText=new Label("50",style);
        saleGroup.addActor(gemText);
        gemText.setPosition(gem.getX()+gem.getWidth()/2-gemText.getPrefWidth()/2, 123);
        gemText.setColor(120.0f/255.0f,61.0f/255.0f,43.0f/255.0f, 255.0f/255.0f);
        
        Image plus=new Image(atlas.createSprite("plus"));
        saleGroup.addActor(plus);
        plus.setPosition(463-plus.getWidth()/2, 165);
        
        // saleBtnPosY is the button's vertical centre, so the button's bottom goes at 80 -
        // height/2 + 1. The price label is lowered by its own height and raised 18 to sit on the
        // button.
        float saleBtnPosY=80;
        saleBtn=new Image(atlas.createSprite("big_red_btn"));
        saleBtn.setPosition(463-saleBtn.getWidth()/2,saleBtnPosY-saleBtn.getHeight()/2+1);
        saleGroup.addActor(saleBtn);
        
        saleBtnLabel=new Label("$ 0.99", style);
        saleBtnLabel.setPosition(463-saleBtnLabel.getPrefWidth()/2, saleBtnPosY-saleBtnLabel.getPrefHeight()+18);
        saleGroup.addActor(saleBtnLabel);
        // Touch is disabled so presses on the price text reach saleBtn's listener.
        saleBtnLabel.setTouchable(Touchable.disabled);
        
        
		// Added after saleBtn, so when visible it draws over the offer. Being touchable and
		// covering the whole tab area, it takes touches meant for the button, which keeps a used
		// pack from being bought again.
		saleMask=new Image(atlas.createPatch("sale_mask"));
		saleMask.setPosition(185, 41);
		saleMask.setSize(556, 318);
		saleGroup.addActor(saleMask);
		
		soldOutGroup=new Group();
		saleGroup.addActor(soldOutGroup);
		// The group sits at (460, 200) and the label below is offset by half its preferred size,
		// so the text is centred on that point whatever the font size.
		soldOutGroup.setPosition(460, 200);
		
		Label.LabelStyle style42 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont42(), new Color(1,1,1,1f));
		Label soldOut=new Label("SOLD OUT: Restore Tomorrow", style42);
		soldOut.setPosition(-soldOut.getPrefWidth()/2, -soldOut.getPrefHeight()/2);
		soldOutGroup.addActor(soldOut);
		
		// buySale runs after TextBtnClickListener's own clicked handling.
		saleBtn.addListener(new TextBtnClickListener(saleBtn, saleBtnLabel, 0.75f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				buySale();
			}
		});
	    
        // Sets mask and sold-out visibility from the saved sale data before the panel is first
        // shown; it must run after saleMask and soldOutGroup exist.
        updateSaleBehaviour();
        
		//boxSelectedBtn
		boxSelectedBtn=new Image(atlas.createSprite("shop_select"));
		boxSelectedBtn.setPosition(15,125);
		addActor(boxSelectedBtn);
		
		//diamondSelectedBtn
		diamondSelectedBtn=new Image(atlas.createSprite("shop_select"));
		diamondSelectedBtn.setPosition(15,205);
		addActor(diamondSelectedBtn);
		
		//saleSelectedBtn
		saleSelectedBtn=new Image(atlas.createSprite("shop_select"));
		saleSelectedBtn.setPosition(15,285);
		addActor(saleSelectedBtn);
		
		
		
		//shopBox
		shopBox=new Image(atlas.createSprite("shop_box"));
		// Tab icons and labels draw on top with touch disabled, so taps on them fall through to
		// whichever tab image lies beneath.
		shopBox.setPosition(37, 147);
		addActor(shopBox);
		shopBox.setTouchable(Touchable.disabled);
		
		shopDiamond=new Image(atlas.createSprite("shop_diamond"));
		shopDiamond.setPosition(35, 225);
		addActor(shopDiamond);
		shopDiamond.setTouchable(Touchable.disabled);
		
		shopSale=new Image(atlas.createSprite("daily_sale_watch"));
		shopSale.setPosition(35, 300);
		addActor(shopSale);
		shopSale.setTouchable(Touchable.disabled);
	
		
		chestLabel=new Label("CHEST",style);
		// Tab labels sit at x 80, right of the icons; the daily pack label spans two lines.
		chestLabel.setPosition(80, 145);
		addActor(chestLabel);
		chestLabel.setTouchable(Touchable.disabled);
		
		diamondLabel=new Label("GEM",style);
		diamondLabel.setPosition(80, 225);
		addActor(diamondLabel);
		diamondLabel.setTouchable(Touchable.disabled);
		
		saleLabel=new Label("DAILY\nPACK",style);
		saleLabel.setPosition(80, 292);
		addActor(saleLabel);
		saleLabel.setTouchable(Touchable.disabled);
		
		// The group starts hidden at y 480, one screen height up, so that show() can slide it
		// down. Its origin is the centre of 800x480.
		setVisible(false);

		this.setSize(800, 480);
        setOrigin(400, 240);
        setPosition(0,480);
        
        // Gives ShopChestGet an initial chest with level 1 and quality 0 so it can be built before
        // any purchase; each buy later passes it the real list through updateWithChest. It is
        // added last so it draws above all shop content, then hidden.
        Chest chest=new Chest();
        chest.setChestLevel(1);
        chest.setQuality(0);
        
        shopChestGet=new ShopChestGet(atlas,null,chest,0);
        addActor(shopChestGet);
    	shopChestGet.hide();
	
        // The chest tab is the default view.
        showChestView();

	}
	
	/**
	 * Returns at once if already showing. Otherwise it snaps back to y 480 and clears pending
	 * actions, so a hide still running cannot end with visible(false) after this call. It then
	 * turns visible and slides down 480 over 0.5 s with swingOut, ending at y 0.
	 */
	public void show(){
		if(isShowing)
			return;
		isShowing=true;
		setPosition(0,480);
		clearActions();
		this.addAction(
				Actions.sequence(
						Actions.visible(true),
						Actions.moveBy(0, -480, 0.5f, Interpolation.swingOut)
						)
				);
	}
	
	/**
	 * Reverse of show: it slides up 480 and only then sets invisible, so the panel stays drawn
	 * during the slide. clearActions stops an unfinished show, and since moveBy is relative, the
	 * 480 move starts from wherever that slide had reached.
	 */
	public void hide(){
		if(!isShowing)
			return;
		isShowing=false;
		clearActions();
		this.addAction(
				Actions.sequence(
						Actions.moveBy(0, 480, 0.5f, Interpolation.swingOut),
						Actions.visible(false)
						)
				);
	}
	
	/**
	 * Each show*View sets all three tab overlays, all three label colours and all content groups
	 * together, so exactly one tab appears selected.
	 */
	public void showChestView(){
		boxSelectedBtn.setVisible(true);
		diamondSelectedBtn.setVisible(false);
		saleSelectedBtn.setVisible(false);
		
		chestLabel.setColor(selectColor);
		diamondLabel.setColor(unselectColor);
		saleLabel.setColor(unselectColor);
		
		chestGroup.setVisible(true);
		gemGroup.setVisible(false);
		saleGroup.setVisible(false);
		shopItemGroup.setVisible(true);

	}
	
	/**
	 * Same switch as showChestView, for the gem tab.
	 */
	public void showGemView(){
		diamondSelectedBtn.setVisible(true);
		boxSelectedBtn.setVisible(false);
		saleSelectedBtn.setVisible(false);
		
		
		diamondLabel.setColor(selectColor);
		chestLabel.setColor(unselectColor);
		saleLabel.setColor(unselectColor);
		
		chestGroup.setVisible(false);
		gemGroup.setVisible(true);
		saleGroup.setVisible(false);
		shopItemGroup.setVisible(true);
	}
	
	/**
	 * A per-instance flag, so the daily pack's show event is logged at most once for this panel's
	 * lifetime rather than on every tab visit.
	 */
	private boolean hasShowSale=false;
	
	public void showSaleView(){
		diamondSelectedBtn.setVisible(false);
		boxSelectedBtn.setVisible(false);
		saleSelectedBtn.setVisible(true);
		
		
		diamondLabel.setColor(unselectColor);
		chestLabel.setColor(unselectColor);
		saleLabel.setColor(selectColor);
		
		chestGroup.setVisible(false);
		gemGroup.setVisible(false);
		saleGroup.setVisible(true);
		// The background grid is hidden here because the daily pack draws its own background.
		shopItemGroup.setVisible(false);
		
		if(!hasShowSale){
			hasShowSale=true;
			FlurryCounter.LogLTOShow("daily");
		}
	}
	
	/**
	 * The condition short-circuits: while the first-buy flag is set, consumeDiamond is never
	 * called, so nothing is charged. Otherwise 50 diamonds must be consumed. The flag is read
	 * again inside the loop to give this chest type 2 and to clear the flag, so the next call
	 * charges normally.
	 */
	public void buyChest1(){
		int diamond=50;
		//the first chest bought is free
		if(GM.instance().getGameData().getIsFirstBuyChest() || GM.instance().getGameData().consumeDiamond(diamond)){
			// Refreshes the diamond display right after charging, including on the free path where
			// the count did not change.
			uiController.getAssetsPanelInterface().updateDiamond();
			// Every bought chest takes its level from calcHeroMaxLevel3 and quality 4, and is
			// created unlocked.
			int lv = GM.instance().getGameData().calcHeroMaxLevel3();
			
			List<Chest> addChest=new ArrayList<Chest>();
			for(int i=0;i<1;++i){
				Chest chest=new Chest();
				chest.setChestLevel(lv);
				int quality=4;
				
				chest.setQuality(quality);
				chest.setLocked(false);
                if(GM.instance().getGameData().getIsFirstBuyChest()){
                    GM.instance().getGameData().setIsFirstBuyChest(false);
                    chest.setChestType(2);
                }
				addChest.add(chest);
			}
			
			// All new chests are appended to the saved list before a single saveChestList call, so
			// a batch is persisted together. The same list then goes to the chest view, if one is
			// registered, and to the reward overlay.
			for(int i=0;i<addChest.size();++i){
				GM.instance().getGameData().getChestList().add(addChest.get(i));
			}
			
			
			
			GM.instance().getGameData().saveChestList();
			
			// Null when no chest view is registered; the purchase is still completed and saved.
			if(uiController.getChestBehaviourInterface()!=null)
				uiController.getChestBehaviourInterface().updateBehaviour(addChest);

			shopChestGet.updateWithChest(addChest);
			shopChestGet.show();
		       // Records the pack size as a string through LogChestBuy.
		       FlurryCounter.LogChestBuy("1");

		}
		else{
            // Failure path: plays sound 13 and opens a popup that is given notEnoughDiamondCb,
            // which sends the player to the gem tab.
            AM.instance().playUISound(13);
            uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, notEnoughDiamondCb);
		}
	}
	
	/**
	 * Same flow as buyChest1 without the free first purchase: 280 diamonds for 6 chests. When
	 * consumeDiamond returns false, the not-enough-gems popup is shown instead.
	 */
	public void buyChest2(){
		int diamond=280;
		if(GM.instance().getGameData().consumeDiamond(diamond)){
			uiController.getAssetsPanelInterface().updateDiamond();
			int lv = GM.instance().getGameData().calcHeroMaxLevel3();
			
			List<Chest> addChest=new ArrayList<Chest>();
			for(int i=0;i<6;++i){
				Chest chest=new Chest();
				chest.setChestLevel(lv);
				int quality=4;

				chest.setQuality(quality);
				chest.setLocked(false);
				addChest.add(chest);
			}
			
			for(int i=0;i<addChest.size();++i){
				GM.instance().getGameData().getChestList().add(addChest.get(i));
			}
			
			GM.instance().getGameData().saveChestList();
			
			if(uiController.getChestBehaviourInterface()!=null)
				uiController.getChestBehaviourInterface().updateBehaviour(addChest);

			shopChestGet.updateWithChest(addChest);
			shopChestGet.show();
            FlurryCounter.LogChestBuy("6");

		}
		else{
            AM.instance().playUISound(13);
            uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, notEnoughDiamondCb);
		}
	}
	
	/**
	 * 450 diamonds for 10 chests; otherwise identical to buyChest2.
	 */
	public void buyChest3(){
		int diamond=450;
		if(GM.instance().getGameData().consumeDiamond(diamond)){
			uiController.getAssetsPanelInterface().updateDiamond();
			int lv = GM.instance().getGameData().calcHeroMaxLevel3();
			
			List<Chest> addChest=new ArrayList<Chest>();
			for(int i=0;i<10;++i){
				Chest chest=new Chest();
				chest.setChestLevel(lv);
				int quality=4;

				chest.setQuality(quality);
				chest.setLocked(false);
				addChest.add(chest);
			}
			
			for(int i=0;i<addChest.size();++i){
				GM.instance().getGameData().getChestList().add(addChest.get(i));
			}
			
			GM.instance().getGameData().saveChestList();
			
			if(uiController.getChestBehaviourInterface()!=null)
				uiController.getChestBehaviourInterface().updateBehaviour(addChest);
			
			shopChestGet.updateWithChest(addChest);
			shopChestGet.show();
            FlurryCounter.LogChestBuy("10");

		}
		else{
            AM.instance().playUISound(13);
            uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, notEnoughDiamondCb);
		}

	}
	
	/**
	 * 610 diamonds for 14 chests; otherwise identical to buyChest2.
	 */
	public void buyChest4(){
		int diamond=610;
		if(GM.instance().getGameData().consumeDiamond(diamond)){
			uiController.getAssetsPanelInterface().updateDiamond();
			int lv = GM.instance().getGameData().calcHeroMaxLevel3();
			
			List<Chest> addChest=new ArrayList<Chest>();
			for(int i=0;i<14;++i){
				Chest chest=new Chest();
				chest.setChestLevel(lv);
				int quality=4;
				chest.setQuality(quality);
				chest.setLocked(false);
				addChest.add(chest);
			}
			
			for(int i=0;i<addChest.size();++i){
				GM.instance().getGameData().getChestList().add(addChest.get(i));
			}
			
			GM.instance().getGameData().saveChestList();
			
			if(uiController.getChestBehaviourInterface()!=null)
				uiController.getChestBehaviourInterface().updateBehaviour(addChest);
			
			shopChestGet.updateWithChest(addChest);
			shopChestGet.show();
		       FlurryCounter.LogChestBuy("14");

		}
		else{
            AM.instance().playUISound(13);
            uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, notEnoughDiamondCb);
		}

	}
	
	/**
	 * 880 diamonds for 21 chests; otherwise identical to buyChest2.
	 */
	public void buyChest5(){
		int diamond=880;
		if(GM.instance().getGameData().consumeDiamond(diamond)){
			uiController.getAssetsPanelInterface().updateDiamond();
			int lv = GM.instance().getGameData().calcHeroMaxLevel3();
			
			List<Chest> addChest=new ArrayList<Chest>();
			for(int i=0;i<21;++i){
				Chest chest=new Chest();
				chest.setChestLevel(lv);
				int quality=4;
				chest.setQuality(quality);
				chest.setLocked(false);
				addChest.add(chest);
			}
			
			for(int i=0;i<addChest.size();++i){
				GM.instance().getGameData().getChestList().add(addChest.get(i));
			}
			
			GM.instance().getGameData().saveChestList();
			
			if(uiController.getChestBehaviourInterface()!=null)
				uiController.getChestBehaviourInterface().updateBehaviour(addChest);
			
			shopChestGet.updateWithChest(addChest);
			shopChestGet.show();
		       FlurryCounter.LogChestBuy("21");

		}
		else{
            AM.instance().playUISound(13);
            uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, notEnoughDiamondCb);
		}

	}
	
	/**
	 * 1,200 diamonds for 30 chests. Here the popup opens before the sound plays, the reverse order
	 * of the other buys.
	 */
	public void buyChest6(){
		int diamond=1200;
		if(GM.instance().getGameData().consumeDiamond(diamond)){
			uiController.getAssetsPanelInterface().updateDiamond();
			int lv = GM.instance().getGameData().calcHeroMaxLevel3();
			
			List<Chest> addChest=new ArrayList<Chest>();
			for(int i=0;i<30;++i){
				Chest chest=new Chest();
				chest.setChestLevel(lv);
				int quality=4;
				chest.setQuality(quality);
				chest.setLocked(false);
				addChest.add(chest);
			}
			
			for(int i=0;i<addChest.size();++i){
				GM.instance().getGameData().getChestList().add(addChest.get(i));
			}
			
			GM.instance().getGameData().saveChestList();
			
			if(uiController.getChestBehaviourInterface()!=null)
				uiController.getChestBehaviourInterface().updateBehaviour(addChest);
			
			shopChestGet.updateWithChest(addChest);
			shopChestGet.show();
		       FlurryCounter.LogChestBuy("30");

		}
		else{
			
		    uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1, notEnoughDiamondCb);
            AM.instance().playUISound(13);
		}
	}
	
	/**
	 * Debug builds grant gems directly. Otherwise, where there is a store (not on desktop), the
	 * store purchase at index 0 is started, and the result comes back asynchronously through
	 * onPurchaseSuccess; on desktop nothing is sold.
	 */
	public void buyGem1(){
		if(SV.PURCHASE_DEBUG){
			GM.instance().getGameData().addDiamond(50);
			uiController.getAssetsPanelInterface().updateDiamond();
		}
		else if(!GM.instance().isDesktop()){
			((DoodleGame)GM.instance().getActivity()).purchase(0);
		}
		
	}
	
	/**
	 * The debug branch adds 130 diamonds and turns ads off. Release builds start store item 1 and
	 * return at once; the diamond display is refreshed later in onPurchaseSuccess.
	 */
	public void buyGem2(){
		if(SV.PURCHASE_DEBUG){
			GM.instance().getGameData().addDiamond(130);
			uiController.getAssetsPanelInterface().updateDiamond();
            GM.instance().getGameData().setAdFree(true);
		}
		else if(!GM.instance().isDesktop()){
			((DoodleGame)GM.instance().getActivity()).purchase(1);
		}
	}
	
	/**
	 * Store item 2; the debug branch adds 300 diamonds and sets ad-free.
	 */
	public void buyGem3(){
		if(SV.PURCHASE_DEBUG){
			GM.instance().getGameData().addDiamond(300);
			uiController.getAssetsPanelInterface().updateDiamond();
            GM.instance().getGameData().setAdFree(true);
		}
		else if(!GM.instance().isDesktop()){
			((DoodleGame)GM.instance().getActivity()).purchase(2);
		}
	}
	
	/**
	 * Store item 3; the debug branch adds 650 diamonds and sets ad-free.
	 */
	public void buyGem4(){
		if(SV.PURCHASE_DEBUG){
			GM.instance().getGameData().addDiamond(650);
			uiController.getAssetsPanelInterface().updateDiamond();
            GM.instance().getGameData().setAdFree(true);
		}
		else if(!GM.instance().isDesktop()){
			((DoodleGame)GM.instance().getActivity()).purchase(3);
		}
	}
	
	/**
	 * Store item 4; the debug branch adds 1,700 diamonds and sets ad-free.
	 */
	public void buyGem5(){
		if(SV.PURCHASE_DEBUG){
			GM.instance().getGameData().addDiamond(1700);
			uiController.getAssetsPanelInterface().updateDiamond();
            GM.instance().getGameData().setAdFree(true);
		}
		else if(!GM.instance().isDesktop()){
			((DoodleGame)GM.instance().getActivity()).purchase(4);
		}
	}
	
	/**
	 * Store item 5; the debug branch adds 3,500 diamonds and sets ad-free. Store indices 0 to 5
	 * follow slot order, and buySale uses index 6.
	 */
	public void buyGem6(){
		if(SV.PURCHASE_DEBUG){
			GM.instance().getGameData().addDiamond(3500);
			uiController.getAssetsPanelInterface().updateDiamond();
            GM.instance().getGameData().setAdFree(true);
		}
		else if(!GM.instance().isDesktop()){
			((DoodleGame)GM.instance().getActivity()).purchase(5);
		}
	}
	
	
	/**
	 * The debug branch repeats what onPurchaseSuccess grants for the daily_sale sku: 10,000 coins
	 * and 50 diamonds, a time stamp, a mask refresh and a hidden shop red point. Release builds
	 * start store item 6 and wait for onPurchaseSuccess.
	 */
	public void buySale(){
		
		if(SV.PURCHASE_DEBUG){
			GM.instance().getGameData().addCoin(10000);
			GM.instance().getGameData().addDiamond(50);
			
			uiController.getAssetsPanelInterface().updateCoin();
			uiController.getAssetsPanelInterface().updateDiamond();
			
			// The time stamped here is what updateSaleBehaviour checks through isToday(), so it
			// must be set before that call.
			GM.instance().getGameData().getDailySaleData().setLastTime(GM.instance().getCurrentLocalTime());
			updateSaleBehaviour();
			uiController.getShopRedPointInterface().hideShopRedPoint();
		}
		else if(!GM.instance().isDesktop()){
            ((DoodleGame)GM.instance().getActivity()).purchase(6);
		}
	}
	
	/**
	 * Shows the mask and the sold-out text together when isToday() is true, and hides both
	 * otherwise. It is called at construction and after each daily pack purchase.
	 */
	public void updateSaleBehaviour(){
		if(GM.instance().getGameData().getDailySaleData().isToday()){
			saleMask.setVisible(true);
		    soldOutGroup.setVisible(true);
		}
		else{
			saleMask.setVisible(false);
		    soldOutGroup.setVisible(false);
		}
	}

	/**
	 * Called when a store purchase succeeds. The daily_sale sku grants its coins and diamonds
	 * here, refreshes both displays, marks the sale as used and logs the buy. For any other sku
	 * this method adds nothing itself and only refreshes the diamond display.
	 */
	@Override
	public void onPurchaseSuccess(Goods goods) {
		if (goods.getSku().equals("daily_sale")) {
			GM.instance().getGameData().addCoin(10000);
			GM.instance().getGameData().addDiamond(50);
			
			uiController.getAssetsPanelInterface().updateCoin();
			uiController.getAssetsPanelInterface().updateDiamond();
			
			GM.instance().getGameData().getDailySaleData().setLastTime(GM.instance().getCurrentLocalTime());
			updateSaleBehaviour();
			uiController.getShopRedPointInterface().hideShopRedPoint();
			
			FlurryCounter.LogLTOBuy("daily");
			
		} else {
			uiController.getAssetsPanelInterface().updateDiamond();
		}
	}
	
	public boolean isShowing() {
        return isShowing;
    }

    /**
     * Field initializers run before the constructor body, so this callback exists before any buy
     * button can fire. Every not-enough-gems popup receives it; when called, it ignores isLastOne
     * and asks uiController to show the shop on the gem tab.
     */
    public KCallback notEnoughDiamondCb=new KCallback() {

        @Override
        public void onCallback(boolean isLastOne) {
            uiController.getShopPanelInterface().showShopPanel(SHOW_BUY_DIAMOND);
        }
	};

}
