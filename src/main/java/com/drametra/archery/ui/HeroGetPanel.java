/*
 * Pops up a dimmed full-screen backdrop with a CommonGet actor above it. updateWithRoleId hands
 * CommonGet a group holding the chosen role's picture, along with the panel's type. show makes the
 * panel visible and starts commonGet, and a tap on the backdrop hides the panel and passes true to
 * the callback.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class HeroGetPanel extends Group {
	private Image mask;
	private CommonGet commonGet;
	private TextureAtlas commonAtlas;
	private KCallback cb;
	private int type;
	private Group heroGroup;
	private Image heroImg;

	public HeroGetPanel(TextureAtlas commonAtlas, KCallback cb, int type) {
		super();
		this.commonAtlas = commonAtlas;
		this.cb = cb;
		this.type = type;

		mask = new Image(commonAtlas.createSprite("black"));
		this.addActor(mask);
		mask.setSize(800, 480);
		mask.setColor(1, 1, 1, 0.6f);

		mask.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
				if (HeroGetPanel.this.cb != null) {
					HeroGetPanel.this.cb.onCallback(true);
				}
			}
		});
		commonGet = new CommonGet();
		addActor(commonGet);

		// heroGroup is never added to this panel; it is only handed to commonGet, placed at the
		// screen center (400,240).
		heroGroup = new Group();
		heroGroup.setPosition(400, 240);
		// Starts hidden with commonGet stopped, so show() must be called to display it.
		hide();
	}

	public void updateWithRoleId(int id) {
		// Emptied on each call so only the newest role picture remains, centered on the group
		// origin.
		heroGroup.clear();
		heroImg = new Image(commonAtlas.createSprite("role_img" + id));
		heroGroup.addActor(heroImg);
		heroImg.setPosition(-heroImg.getWidth() / 2, -heroImg.getHeight() / 2);
		commonGet.setType(type, heroGroup);
	}

	public void show() {
		setVisible(true);
		AM.instance().playUISound(4);
		commonGet.play();
	}

	public void hide() {
		setVisible(false);
		commonGet.stop();
	}
}
