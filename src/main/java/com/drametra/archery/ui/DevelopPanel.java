/*
 * A modal panel on an 800x480 layout: a full-screen mask sits behind a window group holding a
 * background, an inner panel, four role headings each with a line of text beneath, and a close
 * button. The constructor builds everything in a hidden start state, with the mask transparent and
 * the window scaled to zero. show() fades the mask in and pops the window up from the screen
 * center, and hide() reverses both before making them invisible. The close button does not call
 * hide() itself; it goes through the controller's develop-panel interface.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class DevelopPanel extends Group {
	private UIController uiController;
	private TextureAtlas atlas;
	private Group rootGroup = new Group();
	private Image mask;
	private Image bg;
	private Label pmLabel;
	private Label seLabel;
	private Label artLabel;
	private Label qaLabel;
	private Image closeBtn;
	
	public DevelopPanel(final UIController uiController){
		this.uiController = uiController;
		atlas = AM.instance().getTexAtls("data/images/option_ui/option_ui.atlas");
		mask = new Image(atlas.createSprite("mask"));
		mask.setSize(800, 480);
		addActor(mask);
		
		addActor(rootGroup);
		// Origin at the screen center (400,240), so the scale animations in show() and hide() grow
		// and shrink the window around the middle of the screen instead of its lower-left corner.
		rootGroup.setOrigin(400, 240);
		bg = new Image(atlas.createPatch("window_bg"));
		bg.setSize(424, 400);
		// Centers the 424x400 background on (400,240): its lower-left corner lands at x = 400-212
		// = 188 and y = 240-200 = 40.
		bg.setPosition(400 - bg.getWidth()/2, 240 - bg.getHeight()/2);
		rootGroup.addActor(bg);
		Image bg2 = new Image(atlas.createPatch("window_panel"));
		bg2.setSize(350, 290);
		// The inner panel is centered slightly left of and below the window center, at (395,225),
		// so its corner is at (220,80).
		bg2.setPosition(395 - bg2.getWidth()/2, 225 - bg2.getHeight()/2);
		rootGroup.addActor(bg2);
		BitmapFont font = GM.instance().getKamenicaBoldBitmapFont();
		Label.LabelStyle ls = new Label.LabelStyle(font,new Color(0, 0, 0, 1));
		BitmapFont font2 = GM.instance().getKamenicaBoldBitmapFont20();
		Label.LabelStyle ls2 = new Label.LabelStyle(font2,new Color(120f / 255f, 62f / 255f, 45f / 255f, 1));
		
		// Headings start at y=330 and step down 70 per role, and each line of text sits 30 below
		// its heading, so the fourth heading lands at 120 and its text at 90.
		float init_x = 400;
		float init_y = 330;
		float dy = 70;
		pmLabel = new Label("Product Manager",ls);
		// Subtracting half the preferred width centers each label horizontally on x=400.
		pmLabel.setPosition(init_x - pmLabel.getPrefWidth()/2, init_y);
		rootGroup.addActor(pmLabel);
		Label pmNameLabel = new Label("Alex Morgan",ls2);
		pmNameLabel.setPosition(init_x - pmNameLabel.getPrefWidth()/2, init_y - 30);
		rootGroup.addActor(pmNameLabel);
		
		seLabel = new Label("Engineer",ls);
		seLabel.setPosition(init_x - seLabel.getPrefWidth()/2, init_y - dy);
		rootGroup.addActor(seLabel);
		Label seNameLabel = new Label("Sam Lee",ls2);
		seNameLabel.setPosition(init_x - seNameLabel.getPrefWidth()/2, init_y - dy - 30);
		rootGroup.addActor(seNameLabel);
		
		artLabel = new Label("Artist",ls);
		artLabel.setPosition(init_x - artLabel.getPrefWidth()/2, init_y - 2*dy);
		rootGroup.addActor(artLabel);
		Label artNameLabel = new Label("Dana, Robin, Casey Ward, Jordan, Taylor",ls2);
		artNameLabel.setPosition(init_x - artNameLabel.getPrefWidth()/2, init_y - 2*dy - 30);
		rootGroup.addActor(artNameLabel);
		
		qaLabel = new Label("Quality Assurance",ls);
		qaLabel.setPosition(init_x - qaLabel.getPrefWidth()/2, init_y - 3*dy);
		rootGroup.addActor(qaLabel);
		Label qaNameLabel = new Label("Jesse Park",ls2);
		qaNameLabel.setPosition(init_x - qaNameLabel.getPrefWidth()/2, init_y - 3*dy - 30);
		rootGroup.addActor(qaNameLabel);
		
		closeBtn = new Image(atlas.createSprite("close"));
		closeBtn.addListener(new ImageBtnClickListener(closeBtn, 0.7f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Closing is routed through the controller's interface instead of calling hide()
				// directly on this panel.
				uiController.getDevelopPanelInterface().hideDevelopPanel();
			}
		});
		closeBtn.setPosition(565, 389);
		rootGroup.addActor(closeBtn);
		
		// This is the start state that show() animates from; its fade and pop rely on alpha 0 and
		// scale 0 being set here.
		mask.setVisible(false);
		mask.setColor(1f,1f, 1f, 0f);
		rootGroup.setScale(0f);
		rootGroup.setVisible(false);
	}
	
	public void show(){
		// visible(true) runs first so the 0.3s fade from alpha 0 to 1 can be seen.
		mask.addAction(Actions.sequence(Actions.visible(true),Actions.alpha(1f, 0.3f)));
		rootGroup.addAction(Actions.sequence(Actions.visible(true),Actions.scaleTo(1f, 1f,0.3f,Interpolation.swingOut)));
	}
	
	public void hide(){
		// Visibility is turned off only after the 0.3s fade and shrink finish, and once invisible
		// the mask no longer receives touches.
		mask.addAction(Actions.sequence(Actions.alpha(0f, 0.3f),Actions.visible(false)));
		rootGroup.addAction(Actions.sequence(Actions.scaleTo(0f, 0f,0.3f,Interpolation.swingIn),Actions.visible(false)));
	}
}
