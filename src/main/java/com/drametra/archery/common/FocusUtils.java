/*
 * Collects the bounding box of the actors passed to containsActor and turns it into a camera
 * centre and zoom in calcCameraInfo; reset must run before each new set of actors.
 */
package com.drametra.archery.common;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class FocusUtils {
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private boolean isFirst;
	/**
	 * 水平方向的留边宽度
	 */
	public float border_width = 400f; 
	
	/**
	 * 屏幕高度的一半
	 */
	public float border_height = 240f;
	
	/**
	 * 人物的高度
	 */
	public float role_height = 160;
	
	public void reset(float bw,float bh,float rh){
		minX = 0;
		maxX = 0;
		minY = 0;
		maxY = 0;
		border_width = bw;
		border_height = bh;
		role_height = rh;
		isFirst = true;
	}
	public void reset(){
		minX = 0;
		maxX = 0;
		minY = 0;
		maxY = 0;
		border_width = 400f; 
		border_height = 240f;
		role_height = 160;
		isFirst = true;
	}
	
	/**
	 * The first actor after a reset sets all four bounds, and later actors only widen them. Null
	 * actors are skipped.
	 */
	public void containsActor(Actor act){
		if(act != null){
			if(isFirst){
				isFirst = false;
				minX = act.getX();
				minY = act.getY();
				maxX = act.getX();
				maxY = act.getY();
			}else{
				if(minX > act.getX()){
					minX = act.getX();
				}else if(maxX < act.getX()){
					maxX = act.getX();
				}
				if(minY > act.getY()){
					minY = act.getY();
				}else if(maxY < act.getY()){
					maxY = act.getY();
				}
			}
		}
	}
	
	public CameraInfo calcCameraInfo(){
		CameraInfo cameraInfo = new CameraInfo();
		// maxY is raised in place to cover the role's height, so calcCameraInfo changes the stored
		// box.
		maxY += role_height;
		float scale;
		// Fits whichever side exceeds an 800 by 480 ratio. For example, a span of 1200 by 200
		// gives a ratio of 6, so scale is 800/(1200+800) = 0.4. Scale is capped at 1.
		if((maxX - minX)/(maxY - minY) > (800f/480f)){
			scale = 800f/((maxX - minX) + 2*border_width);
		}else{
			scale = 480f/((maxY - minY) + 2*border_height);
		}
		if(scale > 1.0f){
			scale = 1.0f;
		}
		cameraInfo.x = (minX + (maxX - minX)/2f);
		cameraInfo.y = (minY + (maxY - minY)/2f);
		cameraInfo.scale = scale;
		return cameraInfo;
	}
	
	/**
	 * 移屏信息
	 */
	public class CameraInfo{
		public float x;
		public float y;
		public float scale;
	}
}
