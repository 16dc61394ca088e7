/*
 * A marker on the action track. It stacks a side-specific background, a role portrait on top and a
 * JinDuKuang effect above both. Progress from 0 to 1 maps linearly to x between the bounds given
 * to setArea, with y fixed at DEFAULT_Y, so setArea must run before setProgress or moveToProgress.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RoleActionFace extends Group {

	public static final float DEFAULT_Y = 42;
	
	private Image bg;
	private Image face;
	
	private float progress;
	private float minValue;
	private float maxValue;
	private float moveCostTime = 2;
	
	private JinDuKuang jindu;
	

	
	public RoleActionFace(boolean enemy) {
		if (enemy) {
			bg = new Image(AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas").createSprite("enemy_face_bg"));
		} else {
			bg = new Image(AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas").createSprite("self_bg"));
		}
		
		bg.setOrigin(bg.getWidth()/2, bg.getHeight()/2);
		bg.setPosition(-bg.getWidth()/2, -bg.getHeight()/2);
		addActor(bg);
		
		// setFaceScale scales the whole marker around this origin.
		setOrigin(bg.getWidth() / 2, -17);
		
		jindu = new JinDuKuang();
		addActor(jindu);
		jindu.setPosition(0, -bg.getHeight() / 2);
	}
	
	public void setRoleImg(Image roleImg) {
		if (face != null) {
			face.remove();
			face = null;
		}
		
		face = roleImg;
		
		// The portrait is shrunk about its centre, and position is set from its unscaled size, so
		// it stays centred on the marker.
		face.setScale(0.5588235294117647f);
		
		face.setOrigin(face.getWidth()/2, face.getHeight()/2);
		face.setPosition(-face.getWidth()/2, -face.getHeight()/2+3);
		
		addActor(face);
		// Keeps the effect above a portrait added after it.
		jindu.toFront();
	}
	
	public void setArea(float min, float max) {
		minValue = min;
		maxValue = max;
	}
	
	public void setFaceScale(float scale) {
		setScale(scale);
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
		// For example, with bounds -195 and 195, progress 0.5 gives x = 0.
		setPosition(minValue + this.progress * (maxValue - minValue), DEFAULT_Y);
	}
	
	public void moveToProgress(final float progress, final KCallback cb) {
		MoveToAction mta = new MoveToAction() {
            @Override
            protected void end() {
                super.end();
                
                // The stored progress changes only when the move finishes, so until then
                // this.progress and setProgress-free callers see the old value.
                RoleActionFace.this.progress = progress;
                
                if (cb != null) {
                    cb.onCallback(true);
                }
            }
        };
		mta.setPosition(minValue + (maxValue - minValue) * progress, DEFAULT_Y);
		// Duration scales with distance, at 2 s for the whole track. For example, 0.25 to 0.75
		// takes 1 s.
		mta.setDuration((progress - this.progress) * moveCostTime);
		
		addAction(mta);
	}
	
	public void setDie(boolean die) {
		if (die) {
			setVisible(false);
		} else {
			setVisible(true);
		}
	}
	
	public void showSubProgress() {
		
		jindu.play(true);
	}
	
	public void showAddProgress() {
		
		jindu.play(false);
	}
	
	public void hideAnim() {
		jindu.stop();
	}
	
}
