/*
 * Shows one team slot: a background image that reacts to clicks, a face image for the assigned
 * role and a level label. setRole fills or empties the slot, and roleId records what it holds. A
 * click either leaves the current scene (when the controller reports scene 4 or 5) or, in any
 * other scene, works with the character-select panel and the role-select interface. The face group
 * and the label are untouchable, so every touch reaches the background listener.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.HeroData;
import com.drametra.archery.entities.RoleSelectSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class CharacterSlot extends Group
{
	private TextureAtlas atlas;
	private UIController uiController;
	private Image characterBg;
	private Image roleFace;
	/**
	 * The face group is added after the background, so it draws on top, and it only ever holds the
	 * current face image.
	 */
	private Group roleFaceGroup=new Group();
	/**
	 * -1 marks an empty slot; any other value is the role id last passed to setRole.
	 */
	private int roleId=-1;
	private Label levelLabel;
	
	public CharacterSlot(final UIController uiController,TextureAtlas atlas,final int idx)
	{	
		this.atlas=atlas;
		this.uiController=uiController;
		characterBg=new Image(atlas.createSprite("role_bg"));
		this.addActor(characterBg);
		characterBg.setPosition(3, 7);
		characterBg.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// Dims both images to 70% as press feedback. The face is tinted separately because
				// it sits in its own group, not inside the background image.
				characterBg.setColor(0.7f,0.7f,0.7f,1f);
				if(roleFace!=null)
					roleFace.setColor(0.7f,0.7f,0.7f,1f);
				AM.instance().playUISound(0);
				// Returning the superclass result keeps ClickListener tracking this touch, so
				// touchUp and clicked still fire.
				return super.touchDown(event, x, y, pointer, button);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				characterBg.setColor(1,1,1,1);
				if(roleFace!=null)
					roleFace.setColor(1,1,1,1);
				super.touchUp(event,x,y,pointer,button);
			}
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				// In scenes 4 and 5 the slot leaves the scene. It hides the feature view at once
				// and hands the scene change to faceOut inside a Runnable.
				if(uiController.getSceneId()==4 || uiController.getSceneId()==5)
				{
					GM.instance().hideFeatureView();
					Runnable run=new Runnable()
					{
						public void run()
						{
							RoleSelectSceneArgv argv=new RoleSelectSceneArgv();
							// The scene id is read when the Runnable runs and is stored in the
							// argument object as the scene the new scene came from.
							argv.setSceneFrom(uiController.getSceneId());
							GM.instance().changeSceneById(true,false,false,6,argv);
						}
					};
					uiController.getBaseSceneInterface().faceOut(run);
				}
				else
				{
					// If the tap prompt is showing, this click gives the panel this slot's index
					// and hides the prompt. Otherwise a filled slot selects its role, passing
					// roleId-1, so role id 1 becomes index 0.
					if(uiController.getCharSelectPanelInterface().isCanTapShowing())
					{
						uiController.getCharSelectPanelInterface().setPos(idx);
						uiController.getCharSelectPanelInterface().hideCanTap();
					}
					else
					{
						if(roleId!=-1)
						{
							uiController.getRoleSelectInterface().setSelect(roleId-1,false);
						}
					}
				}
				
				
				System.out.println("select pos "+idx);
			}
		});
		
		addActor(roleFaceGroup);
		roleFaceGroup.setTouchable(Touchable.disabled);

		Label.LabelStyle lsmb32;
		lsmb32 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1, 1, 1, 1));
		levelLabel=new Label("LV.1",lsmb32);
		levelLabel.setFontScale(0.6f);
		levelLabel.setTouchable(Touchable.disabled);
		// Right-aligns the label so it ends at x=70; for example, a preferred width of 30 puts it
		// at x=40.
		levelLabel.setPosition(70-levelLabel.getPrefWidth(),-11);
		addActor(levelLabel);
	}
	public void setRole(int choosedRoleId)
	{
		if(choosedRoleId!=-1)
		{
			roleId=choosedRoleId;
			// When no hero data exists yet, it is created and read again. If it is still null,
			// only roleId changes and the face and label stay as they were.
			HeroData heroData=GM.instance().getGameData().getHeroData(choosedRoleId);
			if(heroData==null)
			{
				GM.instance().getGameData().addHeroData(choosedRoleId);
				heroData=GM.instance().getGameData().getHeroData(choosedRoleId);
			}
			if(heroData!=null)
			{
				setLevel(heroData.level);
				levelLabel.setVisible(true);
				
				// The old face is removed before a new one is added, so repeated calls never stack
				// images.
				if(roleFace!=null)
				{
					roleFace.remove();
					roleFace=null;
				}
				
				roleFace=new Image(atlas.createSprite(SV.getRoleTeamFaceNameByRoleId(choosedRoleId)));
				roleFaceGroup.addActor(roleFace);
				// The origin is centred so that the 0.9667 scale shrinks the face around its
				// middle rather than toward a corner.
				roleFace.setOrigin(roleFace.getWidth()/2,roleFace.getHeight()/2);
				roleFace.setScale(0.96666664f);
				roleFace.setPosition(8,12);
			}
		}
		else
		{
			// Clearing sets roleId back to -1, so a later click on the empty slot selects nothing.
			roleId=-1;
			setLevel(1);
			levelLabel.setVisible(false);
			if(roleFace!=null)
			{
				roleFace.remove();
				roleFace=null;
			}
		}
	}
	/**
	 * The position is recomputed after each text change because the width changes with the number
	 * of digits, which keeps the right edge at x=70.
	 */
	private void setLevel(int level)
	{
		levelLabel.setText("LV."+level);
		levelLabel.setPosition(70-levelLabel.getPrefWidth(),-11);
	}
}
