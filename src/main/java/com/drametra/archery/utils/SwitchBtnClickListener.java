package com.drametra.archery.utils;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * On/off switch over two stacked images: a click flips the state, shows the matching image and
 * then calls onState. Subclasses set the starting state in init, which the constructor runs last.
 */
public class SwitchBtnClickListener extends ClickListener{

	private Image on;
	private Image off;
	private float press;
	/**
	 * False until init or setState sets it.
	 */
	private boolean isOn;
	public SwitchBtnClickListener(Image on,Image off,float press){
		this.on = on;
		this.off = off;
		this.press = press;
		// init runs while the superclass is being constructed, so a subclass's own field
		// initialisers have not run yet when init sees them.
		init();
	}

	public void init(){
	}

	/**
	 * Shows the image for the state without calling onState, so building a panel saves and plays
	 * nothing.
	 */
	public void setState(boolean isOn){
		this.isOn = isOn;
		on.setVisible(isOn);
		off.setVisible(!isOn);
	}

	public void onState(boolean isOn){
	}

	/**
	 * Only the image for the current state is darkened; touchUp resets both images to white.
	 */
	@Override
	public boolean touchDown(InputEvent event, float x, float y,
			int pointer, int button) {
		(isOn ? on : off).setColor(press,press,press,1);
		AM.instance().playUISound(0);
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y,
			int pointer, int button) {
		on.setColor(1f,1f,1f,1);
		off.setColor(1f,1f,1f,1);
		super.touchUp(event, x, y, pointer, button);
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		super.clicked(event, x, y);
		// The state flips before onState runs, so onState receives the new state.
		isOn = !isOn;
		setState(isOn);
		onState(isOn);
	}
}
