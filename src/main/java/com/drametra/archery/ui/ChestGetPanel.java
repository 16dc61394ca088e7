/*
 * A modal panel announcing a received chest. A 60% black mask covers 800x480, and clicking it
 * hides the panel and calls cb with true. The chest image, lock, level background and label are
 * built in chestGroup. CommonGet.setType adopts that group and picks the animation from type. The
 * panel starts hidden, and show makes it visible, starts the animation and plays a sound.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ChestGetPanel extends Group
{
	private Image mask;
	private TextureAtlas commonAtlas;
	private CommonGet commonGet;
	private Image chestImg;
	private Label lv;
	private Chest chest;
	private Image lvBg;
	private Group chestGroup;
	private KCallback cb;
	public ChestGetPanel(TextureAtlas commonAtlas,KCallback cb,Chest chest,int type)
	{
		this.commonAtlas=commonAtlas;
		this.chest=chest;
		this.cb=cb;
		mask=new Image(commonAtlas.createSprite("black"));
		addActor(mask);
		mask.setSize(800,480);
		mask.setColor(1f,1f,1f,0.6f);
		mask.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event,x,y);
				hide();
				// cb may be null; the panel is then only hidden.
				if(ChestGetPanel.this.cb!=null)
					ChestGetPanel.this.cb.onCallback(true);
			}
		});
		
		commonGet=new CommonGet();
		addActor(commonGet);
		
		chestGroup=new Group();
		// 400,240 is the centre of the 800x480 mask. The children use negative offsets around this
		// origin, so the group is centred there and scales about its middle.
		chestGroup.setPosition(400,240);
		
		commonGet.setType(type, chestGroup);
		
		chestImg=new Image(commonAtlas.createSprite("chest_" + chest.getQuality()));
		chestGroup.addActor(chestImg);
		// Centres the chest image on the group origin.
		chestImg.setPosition(-chestImg.getWidth()/2,-chestImg.getHeight()/2);
		
		Image chestLock = new Image(commonAtlas.createSprite("lock_" + chest.getQuality()));
    	// The lock is centred and sits 5 units above the chest image's bottom edge, matching the
    	// in-game chest.
    	chestLock.setPosition(-chestLock.getWidth()/2,5-chestImg.getHeight()/2);
    	chestGroup.addActor(chestLock);
    	chestLock.setTouchable(Touchable.disabled);
    	
    	lvBg = new Image(commonAtlas.createSprite("lvbg"));
		chestGroup.addActor(lvBg);
		lvBg.setPosition(-lvBg.getWidth()/2,-54);
		
		Label.LabelStyle ls20;
		ls20 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(1, 1, 1, 1));
		lv = new Label("LV."+chest.getChestLevel(),ls20);
		// The label shares the background's y of -54 and is centred on x=0 by its preferred width.
		lv.setPosition(-lv.getPrefWidth()/2,-54);
		chestGroup.addActor(lv);
		
		// Hidden from construction on, so the caller has to call show.
		hide();
	}
	public void show()
	{
		this.setVisible(true);
		commonGet.play();
		AM.instance().playUISound(4);
	}
	public void hide()
	{
		this.setVisible(false);
	}
}
