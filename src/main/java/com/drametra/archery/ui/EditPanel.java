/*
 * Builds a slide-in side panel with three tabs: statistics, equipment and story. init creates the
 * tab buttons, the panel background and three page groups, parks the panel off screen at x 850,
 * and opens on the statistics tab. show and hide animate the panel between x 372 and x 850 and
 * toggle a mask. Each tab method sets which selected image, label colour and page are visible. The
 * story and statistics tabs also close both equipment info popups through the UI controller.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

public class EditPanel extends Group{
	
	private BackpackPanel backpackPanel;
	private Image editPanel;
	
	private Group equipPage;
	private Group profilePage;
	private Group staticsPage;
	
	private Label equipLabel;
	private Image equipUnselect;
	private Image equipSelect;
	
	private Label profileLabel;
	private Image profileUnselect;
	private Image profileSelect;
	
	private Label staticsLabel;
	private Image staticsUnselect;
	private Image staticsSelect;
	
	private Actor mask;
	
	private ProfileInfoPanel profileInfoPanel;
	private StaticsInfoPanel staticsInfoPanel;
	private EquipPanel equipPanel;
	
	private Color selectColor = new Color(0, 0, 0, 1);
	private Color unselectColor = new Color(0, 0, 0, 1);
	
	private UIController uiController;
	
	private TextureAtlas atlas;
	
	public EditPanel(UIController uiController, TextureAtlas atlas) {
		super();
		
		this.uiController = uiController;
		this.atlas = atlas;

		init();
	}

	public void init(){
		
		LabelStyle ls = new LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1,1,1,1));
		
		// Tab slots sit at x = 5 + index × 137: statistics (index 0) at 5, equipment (1) at 142
		// and story (2) at 279. Selected images sit 8 lower than unselected ones, and labels sit
		// 13 above the unselected row.
		float btn_init_x = 5;
		float btn_init_dy = 367;
		float btn_dx = 137;
		float select_dy = -8;		
		
		float label_dy = 13;
		
		// An empty 800 by 480 actor placed at -372 inside the group. Once the panel rests at x 372
		// it spans stage x 0 to 800, and while visible it is a touch target there, so taps that
		// miss the panel's other children land on it.
		mask = new Actor();
		mask.setSize(800, 480);
		mask.setPosition(-372, 0);
		mask.setVisible(false);
		addActor(mask);
		
		// The unselected tab images are added before the panel background, so the panel draws over
		// their lower part; the selected images, added after it, draw on top.
		equipUnselect = new Image(atlas.createSprite("unselect_page"));
		equipUnselect.setPosition(1*btn_dx+btn_init_x,btn_init_dy);
		addActor(equipUnselect);
		equipUnselect.addListener(new ImageBtnClickListener(equipUnselect,0.7f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The first equipment opening is logged once, then the game-data flag is cleared
				// so later openings log only the general event.
				showEquip();
				
				//flurry log
				FlurryCounter.LogEquipmentOpen();
				
				if(GM.instance().getGameData().isFirstEquipOpen()){
					GM.instance().getGameData().setIsFirstEquipOpen(false);
					FlurryCounter.LogEquipOpenFirst();
				}
			}
		});
		
		profileUnselect = new Image(atlas.createSprite("unselect_page"));
		profileUnselect.setPosition(2*btn_dx+btn_init_x,btn_init_dy);
		addActor(profileUnselect);
		profileUnselect.addListener(new ImageBtnClickListener(profileUnselect,0.7f){
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				showProfile();
			}
		});
		
		staticsUnselect = new Image(atlas.createSprite("unselect_page"));
		staticsUnselect.setPosition(0*btn_dx+btn_init_x,btn_init_dy);
		addActor(staticsUnselect);
		staticsUnselect.addListener(new ImageBtnClickListener(staticsUnselect,0.7f){
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				showStatics();
			}
		});
		
		editPanel = new Image(atlas.createPatch("edit_panel"));
		editPanel.setSize(420,373);
		editPanel.setPosition(0, 5);
		addActor(editPanel);
		
		equipSelect = new Image(atlas.createSprite("selected_page"));
		equipSelect.setPosition(1*btn_dx+btn_init_x,btn_init_dy + select_dy);
		addActor(equipSelect);
		
		profileSelect = new Image(atlas.createSprite("selected_page"));
		profileSelect.setPosition(2*btn_dx+btn_init_x,btn_init_dy + select_dy);
		addActor(profileSelect);
		
		staticsSelect = new Image(atlas.createSprite("selected_page"));
		staticsSelect.setPosition(0*btn_dx+btn_init_x,btn_init_dy + select_dy);
		addActor(staticsSelect);
		
		equipLabel = new Label("EQUIPMENT",ls);
		equipLabel.setPosition(equipSelect.getX()+equipSelect.getWidth()/2 - equipLabel.getPrefWidth()/2,btn_init_dy+label_dy);
		// Labels sit over the tab images; disabling touch on them lets taps reach the unselected
		// tab image beneath.
		equipLabel.setTouchable(Touchable.disabled);
		addActor(equipLabel);
		
		profileLabel = new Label("STORY",ls);
		profileLabel.setPosition(profileSelect.getX()+profileSelect.getWidth()/2 - profileLabel.getPrefWidth()/2,btn_init_dy+label_dy);
		profileLabel.setTouchable(Touchable.disabled);
		addActor(profileLabel);
		
		staticsLabel = new Label("STATISTICS",ls);
		staticsLabel.setPosition(staticsSelect.getX()+staticsSelect.getWidth()/2 - staticsLabel.getPrefWidth()/2,btn_init_dy+label_dy);
		staticsLabel.setTouchable(Touchable.disabled);
		addActor(staticsLabel);
		
		//////////////////////
		//Equip Page Group
		//////////////////////
		
		equipPage = new Group();
		addActor(equipPage);
		
		equipPanel = new EquipPanel(uiController, atlas);
		equipPanel.setPosition(8,216);
		equipPage.addActor(equipPanel);
		
		backpackPanel = new BackpackPanel(uiController,atlas,180,false);
		backpackPanel.setPosition(20,25);
		equipPage.addActor(backpackPanel);
		
		//////////////////////
		//Profile Group
		//////////////////////
		
		profilePage = new Group();
		addActor(profilePage);
		
		// The profile page group holds the StaticsInfoPanel, so the STORY tab (showProfile)
		// displays it; the statistics page group below holds the ProfileInfoPanel.
		staticsInfoPanel = new StaticsInfoPanel(uiController);
		profilePage.addActor(staticsInfoPanel);
		
		staticsInfoPanel.setPosition(30,0);
		
		//////////////////////
		//Statics Group
		//////////////////////
		
		staticsPage = new Group();
		addActor(staticsPage);
		
		profileInfoPanel = new ProfileInfoPanel(uiController, atlas);
		staticsPage.addActor(profileInfoPanel);
		
		profileInfoPanel.setPosition(30,250);	
		
		// The panel starts past the right edge of the 800-wide area, and show slides it in.
		this.setPosition(850,0);
		
		showStatics();
	}
	
	public void show(){
		mask.setVisible(true);
		// visible(true) runs before the move so the panel is seen while it slides to x 372 over
		// 0.3 seconds; hide reverses the order and hides the panel only after the slide out ends.
		this.addAction(Actions.sequence(Actions.visible(true),Actions.moveTo(372, 0, 0.3f, Interpolation.sineIn)));
	}
	
	public void hide(){
		mask.setVisible(false);
		this.addAction(Actions.sequence(Actions.moveTo(850, 0, 0.3f, Interpolation.sineIn),Actions.visible(false)));
	}
	
	/**
	 * Each tab method sets all six tab images, three label colours and three pages, so exactly one
	 * tab and one page end up shown whatever the previous state. selectColor and unselectColor are
	 * both opaque black, so label colours look the same in both states.
	 */
	public void showEquip(){
		equipSelect.setVisible(true);
		equipUnselect.setVisible(false);
		profileSelect.setVisible(false);
		profileUnselect.setVisible(true);
		staticsSelect.setVisible(false);
		staticsUnselect.setVisible(true);
		
		equipLabel.setColor(selectColor);
		profileLabel.setColor(unselectColor);
		staticsLabel.setColor(unselectColor);
		
		equipPage.setVisible(true);
		profilePage.setVisible(false);
		staticsPage.setVisible(false);
	}
	
	public void showProfile(){
		equipSelect.setVisible(false);
		equipUnselect.setVisible(true);
		profileSelect.setVisible(true);
		profileUnselect.setVisible(false);
		staticsSelect.setVisible(false);
		staticsUnselect.setVisible(true);
		
		equipLabel.setColor(unselectColor);
		profileLabel.setColor(selectColor);
		staticsLabel.setColor(unselectColor);
		
		equipPage.setVisible(false);
		profilePage.setVisible(true);
		staticsPage.setVisible(false);
		
		// Leaving for this tab closes both equipment info popups; showEquip leaves them as they
		// are.
		uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
		uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
	}
	
	public void showStatics(){		
		equipSelect.setVisible(false);
		equipUnselect.setVisible(true);
		profileSelect.setVisible(false);
		profileUnselect.setVisible(true);
		staticsSelect.setVisible(true);
		staticsUnselect.setVisible(false);
		
		equipLabel.setColor(unselectColor);
		profileLabel.setColor(unselectColor);
		staticsLabel.setColor(selectColor);
		
		equipPage.setVisible(false);
		profilePage.setVisible(false);
		staticsPage.setVisible(true);
		
		uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
		uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
	}
}
