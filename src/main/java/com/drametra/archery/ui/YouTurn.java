/*
 * Builds a centred banner from an atlas image and a text label, and on demand fades it in, holds
 * it, then fades it out. It takes no touch input, and hide simply makes it invisible.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class YouTurn extends Group {
	private Image youTurnBg;
	private Label youTurnText;

	public YouTurn(TextureAtlas atlas){
		youTurnBg = new Image(atlas.createSprite("you_turn_bg"));
		addActor(youTurnBg);
		// Offsetting by half the size puts the image's centre on the group's origin, so the
		// group's position is the banner's centre.
		youTurnBg.setPosition(-youTurnBg.getWidth()/2f, -youTurnBg.getHeight()/2f);

		Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1f, 1f, 1f, 1f));
		youTurnText = new Label("YOU TURN", ls);
		addActor(youTurnText);
		// The label is centred horizontally by its preferred width. The vertical offset is a fixed
		// value, not derived from the font.
		youTurnText.setPosition(-youTurnText.getPrefWidth()/2f, -13f);

		setTouchable(Touchable.disabled);
	}

	public void show(){
		// Clearing first lets a repeated call restart the fade from zero. The group's alpha
		// multiplies into its children. The run lasts 0.3 + 0.3 + 0.7 = 1.3 seconds, after which
		// the banner stays visible at alpha 0.
		clearActions();
		setColor(1f, 1f, 1f, 0f);
		setVisible(true);
		addAction(Actions.sequence(
				Actions.alpha(1f, 0.3f), 
				Actions.delay(0.3f), 
				Actions.alpha(0f, 0.7f)));
	}

	public void hide(){
		// This changes visibility only. A fade still running keeps changing alpha until the next
		// show clears it.
		setVisible(false);
	}
}
