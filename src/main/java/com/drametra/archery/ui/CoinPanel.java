/*
 * Coin counter that counts its label toward a target instead of jumping. setCoinNum either sets
 * both numbers at once or stores a new target and a step size. act then moves realCoinNum by one
 * step every 0.1 s, stops exactly at the target, and pulses the group's scale on each tick.
 */
package com.drametra.archery.ui;

import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class CoinPanel extends Group
{
	private TextureAtlas atlas;
	private Image coinBg;
	private Image coinIcon;
	private Label coinLabel;
	private int realCoinNum;
	private int targetCoinNum;
	private int speed;
	private boolean run=false;
	private float time=0;
	private Group coinGroup;
	
	public CoinPanel(TextureAtlas atlas,Label.LabelStyle ls)
	{
		this.atlas=atlas;
		coinBg=new Image(atlas.createSprite("coin_bg"));
		coinBg.setPosition(16,1);
		this.addActor(coinBg);
		
		coinIcon=new Image(atlas.createSprite("coin"));
		coinIcon.setPosition(0,-1);
		this.addActor(coinIcon);
		
		coinGroup=new Group();
		this.addActor(coinGroup);
		// The label is placed at x=-prefWidth inside this group, so its right edge stays at x=130
		// and it is centred vertically at y=18.
		coinGroup.setPosition(130,18);
		
		coinLabel=new Label("0",ls);
		coinLabel.setPosition(-coinLabel.getPrefWidth(),-coinLabel.getPrefHeight()/2);
		coinGroup.addActor(coinLabel);
	}
	public void setCoinNum(int coinNum, boolean direct){
		if(direct){
			run = false;
			targetCoinNum = realCoinNum = coinNum;
			coinLabel.setText(SV.formatString(coinNum));
			coinLabel.setPosition(-coinLabel.getPrefWidth(),-coinLabel.getPrefHeight()/2);
		} else{
			// Repeating the current target is ignored, so the run and step size stay as they are.
			if(targetCoinNum != coinNum){
				run = true;
				targetCoinNum = coinNum;
				int diff = targetCoinNum - realCoinNum;
				// Integer steps of a tenth of the gap, with a minimum of 5: a gap of 1000 moves
				// 100 per tick, and a gap of 23 gives 23/10=2, raised to 5.
				speed = Math.max(Math.abs(diff/10), 5);
			}
		}

	}
	
	public void act(float delta)
	{
		super.act(delta);
		if(run)
		{
			time+=delta;
			if(time>=0.1f)
			{
				// Time is reset to 0, not reduced by 0.1, so extra delta is dropped and a tick
				// happens at most once per frame.
				time=0;
				if(realCoinNum<targetCoinNum)
				{
					realCoinNum+=speed;
					if(realCoinNum>=targetCoinNum)
					{
						realCoinNum=targetCoinNum;
						run = false;
					}
					coinLabel.setText(SV.formatString(realCoinNum));
					coinLabel.setPosition(-coinLabel.getPrefWidth(),-coinLabel.getPrefHeight()/2);
				}
				else if(realCoinNum>targetCoinNum)
				{
					realCoinNum-=speed;
					if(realCoinNum<=targetCoinNum)
					{
						realCoinNum=targetCoinNum;
						run = false;
					}
					
					coinLabel.setText(SV.formatString(realCoinNum));
					coinLabel.setPosition(-coinLabel.getPrefWidth(),-coinLabel.getPrefHeight()/2);
				}
				// Old actions are cleared and the scale reset before each pulse, so pulses never
				// stack past 1.1.
				coinGroup.clearActions();
				coinGroup.setScale(1);
				coinGroup.addAction(Actions.sequence(Actions.scaleTo(1.1f,1.1f,0.1f),Actions.scaleTo(1,1,0.2f)));
			}
		}
	}
}
