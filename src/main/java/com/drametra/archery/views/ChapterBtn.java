/*
 * A chapter button: a background image with a centered icon and a caption, shown as one tappable
 * unit. Tapping it tints all parts grey, plays a UI sound and opens the adventure select panel
 * through the UIController. setDiff swaps the icon and caption for a chapter index.
 */
package com.drametra.archery.views;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ChapterBtn extends Group {
	
	/**
	 * Indexed by chapter in setDiff together with iconName, so chapter must be 0 to 9 or the
	 * lookup throws.
	 */
	public static final String[] difficultyStr = new String[]{
			"CHAPTER I"
			, "CHAPTER II"
			, "CHAPTER III"
			, "CHAPTER IV"
			, "CHAPTER V"
			, "CHAPTER VI"
			, "CHAPTER VII"
			, "CHAPTER VIII"
			, "CHAPTER IX"
			, "CHAPTER X"
			};
	/**
	 * Atlas region names per chapter; chapters 4 to 9 all use the same icon.
	 */
	private static final String[] iconName = new String[]{
		"normal"
		, "hard"
		, "expert"
		, "master"
		, "torment"
		, "torment"
		, "torment"
		, "torment"
		, "torment"
		, "torment"
	};
	
	protected UIController uiController;
	private TextureAtlas atlas;
	private Image btn;
	private Image icon;
	private Group iconGroup;
	private Label text;
	protected int chapter;
	
	
	public ChapterBtn(UIController uiController, TextureAtlas atlas) {
		super();
		this.uiController = uiController;
		this.atlas = atlas;
		btn = new Image(atlas.createSprite("diff_btn"));
		addActor(btn);
		
		iconGroup = new Group();
		// The group origin sits at the button center, and setDiff offsets the icon by minus half
		// its size, which centers it on the button.
		iconGroup.setPosition(btn.getWidth()/2, btn.getHeight()/2);
		addActor(iconGroup);
		// Icon and caption ignore touches, so hits fall through to btn and its listener.
		iconGroup.setTouchable(Touchable.disabled);
		
		Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1,1,1,1));
		text = new Label("1", ls);
		addActor(text);
		text.setFontScale(0.6f);
		text.setTouchable(Touchable.disabled);
		
		btn.addListener(new ClickListener(){
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Press feedback dims every part to 0.7; touchUp restores full white.
				btn.setColor(0.7f,0.7f,0.7f,1);
				text.setColor(0.7f,0.7f,0.7f,1);
				if(icon != null){
					icon.setColor(0.7f,0.7f,0.7f,1);
				}
				AM.instance().playUISound(0);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				btn.setColor(1,1,1,1);
				text.setColor(1,1,1,1);
				if(icon != null){
					icon.setColor(1,1,1,1);
				}
				super.touchUp(event, x, y, pointer, button);
			}
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				ChapterBtn.this.uiController.getAdventureSelectPanelInterface().show();
			}
		});
		
		// -1 stands for no chapter yet, so the first setDiff call always builds an icon.
		chapter = -1;
	}
	
	public void setDiff(int chapter){
		if(this.chapter != chapter){
			// The old icon is removed first, so the group holds at most one icon.
			if(icon != null){
				icon.remove();
				icon = null;
			}
			icon = new Image(atlas.createSprite(iconName[chapter]));
			icon.setPosition(-icon.getWidth()/2, -icon.getHeight()/2);
			iconGroup.addActor(icon);
			
			text.setText(difficultyStr[chapter]);
			// Centers the caption horizontally on the icon group and places it 30 units down.
			text.setPosition(iconGroup.getX()-text.getPrefWidth()/2, -30);
		}
	}
	
}
