/*
 * Builds a static backdrop group out of atlas sprites: three clouds drifting left, an engine,
 * walls, a floor and three role-edit background panels. Actors are drawn in the order they are
 * added, so the clouds sit behind everything and the role-edit panels end up on top. Each cloud
 * moves itself through its own never-ending Action, so no outside code has to drive the animation.
 */
package com.drametra.archery.ui;

import com.drametra.archery.ui.controller.UIController;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Airship2 extends Group {
	private Image motor1;
	private Image cloud2, cloud1, cloud3;
	private Image leftWall2, rightWall2;
	private Image wall13, wall12, wall11;
	private Image floor;
	


	public Airship2(UIController uiController, TextureAtlas atlas) {
		cloud2 = new Image(atlas.createSprite("cloud2"));
		cloud2.setPosition(700, 300);
		addActor(cloud2);

		// clouds drift left and wrap back to the right edge
		cloud2.addAction(new Action() {
	        // Speed is in pixels per second because it is multiplied by the frame delta. At 5,
	        // cloud2 takes (700 + 600) / 5 = 260 seconds to go from its start to the wrap point.
	        float speed = 5;
			@Override
			public boolean act(float delta) {
				 // When a cloud has moved fully off to the left (x < -600), it jumps to x = 1500,
				 // past the right side, and drifts back in.
				 if (cloud2.getX() < -600){
					 cloud2.setX(1500);
		            } else {
		            	cloud2.setX(cloud2.getX() - speed * delta);
		            }
				
		        // Returning false means the action never finishes, so the stage keeps calling it
		        // every frame.
		        return false;
			}	
			
		});
		
		cloud1 = new Image(atlas.createSprite("cloud1"));
		cloud1.setPosition(100, 140);
		addActor(cloud1);
		cloud1.addAction(new Action() {
			float speed = 10;

			@Override
			public boolean act(float delta) {
				if (cloud1.getX() < -600) {
					cloud1.setX(1500);
				} else {
					cloud1.setX(cloud1.getX() - speed * delta);
				}
				return false;
			}

		});
		

		
		// cloud3 uses the cloud1 sprite again, at another height and half of cloud1's speed.
		cloud3 = new Image(atlas.createSprite("cloud1"));
		cloud3.setPosition(900, 200);
		addActor(cloud3);
		cloud3.addAction(new Action() {
			float speed = 5;

			@Override
			public boolean act(float delta) {
				if (cloud3.getX() < -600) {
					cloud3.setX(1500);
				} else {
					cloud3.setX(cloud3.getX() - speed * delta);
				}

				return false;
			}

		});

		
		// The engine is added after the clouds, so it is drawn over them.
		motor1 = new Image(atlas.createSprite("engine"));
		motor1.setPosition(400, 0);
		addActor(motor1);


		leftWall2 = new Image(atlas.createSprite("wall2"));
		leftWall2.setPosition(-100, 0);
		addActor(leftWall2);
		rightWall2 = new Image(atlas.createSprite("wall2"));
		rightWall2.setPosition(742, 0);
		addActor(rightWall2);

		wall13 = new Image(atlas.createSprite("wall1"));
		wall13.setPosition(1290, 80);
		addActor(wall13);
		wall12 = new Image(atlas.createSprite("wall1"));
		wall12.setPosition(595, 80);
		addActor(wall12);

		wall11 = new Image(atlas.createSprite("wall1"));
		wall11.setPosition(-100, 80);
		addActor(wall11);

		floor = new Image(atlas.createSprite("floor"));
		floor.setPosition(0, 0);
		addActor(floor);
		
		
		Image roleEditBg1 = new Image(atlas.createSprite("role_edit_bg1"));
		roleEditBg1.setPosition(448, 98);
		addActor(roleEditBg1);
		
		Image roleEditBg2 = new Image(atlas.createSprite("role_edit_bg2"));
		// Centres this panel on x = 600; for example, a width of 200 gives x = 500.
		roleEditBg2.setPosition(600 - roleEditBg2.getWidth()/2, 98);
		addActor(roleEditBg2);
		
		Image roleEditBg3 = new Image(atlas.createSprite("role_edit_bg3"));
		roleEditBg3.setPosition(700, 98);
		addActor(roleEditBg3);
	}


}
