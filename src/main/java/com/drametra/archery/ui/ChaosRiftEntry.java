/*
 * Shows a clickable vortex icon that spins slowly around its centre. Pressing shrinks it a little,
 * releasing restores it, and a completed click calls the given callback with true.
 */
package com.drametra.archery.ui;

import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ChaosRiftEntry extends Group {
	private Group rotRoot = new Group();
	private Image xuanwo;
	private KCallback click;
	public ChaosRiftEntry(TextureAtlas atlas,KCallback click) {
		
		xuanwo = new Image(atlas.createSprite("xuanwo"));
		// The sprite is offset so that its centre sits at rotRoot's origin. Rotating rotRoot then
		// spins it in place, and the 0.7 scale is also applied around that centre.
		xuanwo.setPosition(-xuanwo.getWidth()/2,-xuanwo.getHeight()/2);
		xuanwo.setOrigin(xuanwo.getWidth()/2,xuanwo.getHeight()/2);
		xuanwo.setScale(0.7f);
		rotRoot.addActor(xuanwo);
		addActor(rotRoot);
		action();
		this.click = click;
		// Moving rotRoot to the middle of the group keeps the spinning sprite inside the bounds.
		// setSize then sets the clickable area to the unscaled sprite size.
		rotRoot.setPosition(xuanwo.getWidth()/2,xuanwo.getHeight()/2);
		
		setSize(xuanwo.getWidth(), xuanwo.getHeight());
		
		addListener(new ClickListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				
				// The press feedback scales the rotating root, so the sprite shrinks around its
				// centre.
				rotRoot.setScale(0.95f);
				
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				rotRoot.setScale(1f);
				
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				super.clicked(event, x, y);
				
				// The callback may be null, in which case a click only gives the press feedback.
				if(ChaosRiftEntry.this.click!=null)ChaosRiftEntry.this.click.onCallback(true);
				
				
			}
			
		});
	}

	public void action(){
		// Turns -360 degrees every 60 seconds, which is one clockwise turn per minute, repeated
		// forever.
		rotRoot.addAction(Actions.forever(Actions.rotateBy(-360,60)));
	}
}
