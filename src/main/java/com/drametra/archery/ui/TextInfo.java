/*
 * Floating feedback over the play area: a headshot banner and a coin or gem pickup counter, each
 * in its own root group. Each show call makes its root visible, starts a one-second rise of 100
 * units and hides the root when that second ends. clearAnimation stops both animations, hides both
 * roots and returns them to their start heights. The show calls themselves neither clear earlier
 * actions nor reset position, so calling clearAnimation first keeps each rise starting from the
 * same place.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TextInfo extends Group {
	private Group headShotAimRoot = new Group();
	private Group dropAnimRoot = new Group();
	
	private TextureAtlas atlas;
	
	private Image headShot;
	private Label headShotLabel;
	
	private Image coinImg;
	private Image gemImg;
	private Label dropText;
	
	public TextInfo(TextureAtlas atlas) {
		this.atlas= atlas;
		headShot = new Image(atlas.createSprite("headshot"));
		headShotAimRoot.addActor(headShot);
		
		Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont42(), Color.WHITE);
		headShotLabel = new Label("Headshot", ls);
		headShotAimRoot.addActor(headShotLabel);
		headShotLabel.setAlignment(1, 1);
		
		
		headShotLabel.setColor(0xce/255.0f, 0x39/255.0f, 0x24/255.0f, 1);
		
		// Icon, a 5-unit gap and label form one row centered on x 0; a 40-wide icon and a 100-wide
		// label give w 145, so the icon starts at -72.5.
		float w = headShot.getWidth() + 5 + headShotLabel.getPrefWidth();
		headShot.setPosition(-w/2, -headShot.getHeight()/2);
		headShotLabel.setPosition(-w/2 + headShot.getWidth() + 5, -headShotLabel.getPrefHeight()/2);
		
		coinImg = new Image(atlas.createSprite("coin"));
		// The coin and gem images sit in the same group and share dropText; the show methods
		// switch which image is visible.
		dropAnimRoot.addActor(coinImg);
		
		gemImg = new Image(atlas.createSprite("gem"));
		dropAnimRoot.addActor(gemImg);
		
		dropText = new Label("+1", ls);
		dropAnimRoot.addActor(dropText);
		
		addActor(headShotAimRoot);
		addActor(dropAnimRoot);
	}
	
	public void showHeadShot() {
		headShotAimRoot.setVisible(true);
		headShotAimRoot.setColor(1,1,1,1);
		
		headShotAimRoot.addAction(Actions.parallel(
				Actions.alpha(1, 1),
				Actions.moveBy(0, 100, 1),
				Actions.delay(1, Actions.visible(false))
		));
	}
	
	
	public void showCoinGet(int num) {
		coinImg.setVisible(true);
		gemImg.setVisible(false);
		
		dropAnimRoot.setVisible(true);
		dropText.setText("+" + num);
		
		float w = coinImg.getWidth() + 5 + dropText.getPrefWidth();
		coinImg.setPosition(-w/2, -coinImg.getHeight()/2);
		dropText.setPosition(-w/2 + coinImg.getWidth() + 5, -dropText.getPrefHeight()/2);
		
		dropText.setColor(245/255.0f, 219/255.0f, 84/255.0f, 1);
		
		dropAnimRoot.setColor(1,1,1,1);
		dropAnimRoot.addAction(Actions.parallel(
				Actions.alpha(1, 1),
				Actions.moveBy(0, 100, 1),
				Actions.delay(1, Actions.visible(false))
		));
	}
	
	public void showGemGet(int num){
		dropAnimRoot.setVisible(true);
		coinImg.setVisible(false);
		gemImg.setVisible(true);
		
		dropText.setText("+" + num);
		
		
		float w = coinImg.getWidth() + 5 + dropText.getPrefWidth();
		gemImg.setPosition(-w/2, -gemImg.getHeight()/2);
		dropText.setPosition(-w/2 + gemImg.getWidth() + 5, -dropText.getPrefHeight()/2);
		
		
		dropText.setColor(42/255.0f, 243/255.0f, 236/255.0f, 1);
		dropAnimRoot.setColor(1,1,1,1);
		
		dropAnimRoot.addAction(Actions.parallel(
				Actions.alpha(1, 1),
				Actions.moveBy(0, 100, 1),
				Actions.delay(1, Actions.visible(false))
		));
	}
	
	
	public void clearAnimation() {
		headShotAimRoot.clearActions();
		dropAnimRoot.clearActions();
		
		headShotAimRoot.setVisible(false);
		dropAnimRoot.setVisible(false);
		
		// The headshot starts 50 units above the pickup text, and each rises 100 from there.
		headShotAimRoot.setPosition(0, 250);
		dropAnimRoot.setPosition(0, 200);
	}

}
