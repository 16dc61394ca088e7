/*
 * An image button for one difficulty level that passes its own y position and level to a callback
 * when clicked, unless the shared SV.isPanning flag is set between the press and the click.
 */
package com.drametra.archery.ui;

import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class DifficultyImage2 extends Image {
	private int level;
	private DifficultyImageClickCallback cb;

	public DifficultyImage2(Sprite tex,int level,DifficultyImageClickCallback cb) {
		super(tex);
		this.level = level;
		this.cb = cb;
		addListener(new ImageBtnClickListener(this,0.75f){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				// Clearing the shared flag on press means only a pan during this gesture can
				// cancel the click.
				SV.isPanning = false;
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if(!SV.isPanning){
					// With a null callback, a click does nothing beyond the listener's own
					// handling.
					if(cb!=null){
						cb.click(getY(), level);
					}
				}
			}
		});
	}
}
