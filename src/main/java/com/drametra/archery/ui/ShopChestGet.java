/*
 * A full-screen overlay that presents a batch of chests one quality at a time. updateWithChest
 * counts the chests of each quality and queues the qualities in ascending order, and each click on
 * the dark mask calls updateOnce to show the next entry. The chest picture, level and count are
 * built in the `something` group, which show hands to CommonGet to display and play. When the
 * queue runs out, the overlay hides and the callback receives true.
 */
package com.drametra.archery.ui;

import com.drametra.archery.chest.Chest;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopChestGet extends Group {
	/**
	 * Keyed by chest quality; updateOnce removes each entry as it is shown.
	 */
	public Map<Integer, ChestInfo> chestInfos = new HashMap<>(4);
	//mask
	private Image mask;
	private CommonGet commonGet;
	private Group something;
	private Image lvBg;
	private Label lv;
	private Label numLabel;
	
	private int showCount = 0;
	
	/**
	 * Qualities still to show, sorted ascending; index 0 is shown next.
	 */
	private List<Integer> types = new ArrayList<>();
	
	private TextureAtlas commonAtlas;
	
	private Chest chest; 
	private Image chestImg;
	
	private KCallback cb;
	private int type;

	public ShopChestGet(TextureAtlas commonAtlas, KCallback cb, Chest chest, int type) {
		this.commonAtlas = commonAtlas;
		this.chest = chest;
		this.cb = cb;
		this.type = type;
		
		mask = new Image(commonAtlas.createSprite("black"));
		addActor(mask);
		// Covers the 800 by 480 area, so a tap anywhere outside the content advances the sequence.
		mask.setSize(800, 480);
		mask.setColor(1, 1, 1, 0.6f);
		mask.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				updateOnce();
			}
		});
		
		commonGet = new CommonGet();
		addActor(commonGet);
		
		
		something = new Group();
		// Not added to this group; show passes it to CommonGet.
		something.setPosition(400, 240);
		
		
		chestImg = new Image(commonAtlas.createSprite("chest_" + chest.getQuality()));
		something.addActor(chestImg);
		chestImg.setPosition(-chestImg.getWidth()/2, -chestImg.getHeight()/2);
		
		
		
		//lv
		lvBg = new Image(commonAtlas.createSprite("lvbg"));
		something.addActor(lvBg);
		lvBg.setPosition(-lvBg.getWidth()/2, -54);
		
		Label.LabelStyle ls20 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(1,1,1,1));
		lv = new Label("LV." + chest.getChestLevel(), ls20);
		lv.setPosition(-lv.getPrefWidth()/2, -54);
		something.addActor(lv);
		
		
		//num
		Label.LabelStyle lsmb20 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1,1,1,1));
		
		numLabel = new Label("x1", lsmb20);
		numLabel.setFontScale(0.625f);
		numLabel.setPosition(60, -50);
		something.addActor(numLabel);
		
		// Starts hidden, so nothing appears until updateWithChest runs.
		hide();
	}
	
	
	
	public void updateWithChest(List<Chest> chests) {
		chestInfos.clear();
		showCount = 0;
		
		
		for(int i = 0; i<chests.size(); i++) {
			Chest chest = chests.get(i);
			
			// Later chests of an already seen quality only raise the count, so the level shown is
			// that of the first chest of each quality; qualities 2, 1, 2 show quality 1 x1, then
			// quality 2 x2.
			if(chestInfos.containsKey(chest.getQuality())) {
				ChestInfo info = chestInfos.get(chest.getQuality());
				info.num += 1;
			}
			else {
				ChestInfo info = new ChestInfo();
				info.level = chest.getChestLevel();
				info.num = 1;
				info.quality = chest.getQuality();
				
				chestInfos.put(info.quality, info);
			}
		}
		types.clear();
		types.addAll(chestInfos.keySet());
		Collections.sort(types);
		updateOnce();
	}
	
	public void updateOnce() {
		// Calling this before updateWithChest, or after the queue is drained, hides the overlay
		// and fires the callback again.
		if(types.size() > 0) {
			ChestInfo info = chestInfos.get(types.get(0));
			chestInfos.remove(types.get(0));
			types.remove(0);
			
			((TextureRegionDrawable)chestImg.getDrawable()).setRegion(commonAtlas.createSprite("chest_" + info.quality));
			
			lv.setText("LV." + info.level);
			// Recentered because the label's preferred width changes with the level text.
			lv.setPosition(-lv.getPrefWidth()/2, -54);
			
			numLabel.setText("x" + info.num);
			
			
			show();
		}
		else {
			hide();
			if(cb != null) {
				cb.onCallback(true);
			}
		}
	}
	
	public void show() {
		commonGet.setType(type, something);
		setVisible(true);
		AM.instance().playUISound(4);
		commonGet.play();
	}
	
	public void hide() {
		setVisible(false);
		commonGet.stop();
	}

}
