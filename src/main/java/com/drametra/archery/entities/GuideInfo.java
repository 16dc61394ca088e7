/*
 * Describes one guide step: its id and role, the text, whether tapping is allowed, two mask flags,
 * a box given as x, y, width and height, a facing flag, whether to show restraint, and a hand
 * type.
 */
package com.drametra.archery.entities;

public class GuideInfo {
	/**
	 * This is the only field with a non-default start value; every other field begins as 0, false
	 * or null until set.
	 */
	private int handType = 1 ;
	private int id ;
	private int roleId ; 
	private boolean hasMaskInBox ;
	private boolean hasMask ; 
	private String context ; 
	private boolean canTap ;
	/**
	 * These four floats are set and read one by one, and nothing keeps them consistent with each
	 * other.
	 */
	private float inBoxX ; 
	private float inBoxY ;
	private float inBoxW ; 
	private float inBoxH ; 
	private boolean toRight; 
	private boolean showRestraint ;
	
	public boolean isShowRestraint() {
		return showRestraint;
	}
	public void setShowRestraint(boolean showRestraint) {
		this.showRestraint = showRestraint;
	}
	public int getHandType() {
		return handType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public boolean isCanTap() {
		return canTap;
	}
	public void setCanTap(boolean canTap) {
		this.canTap = canTap;
	}
	public boolean isHasMask() {
		return hasMask;
	}
	public void setHasMask(boolean hasMask) {
		this.hasMask = hasMask;
	}
	public boolean isHasMaskInBox() {
		return hasMaskInBox;
	}
	public void setHasMaskInBox(boolean hasMaskInBox) {
		this.hasMaskInBox = hasMaskInBox;
	}
	public float getInBoxX() {
		return inBoxX;
	}
	public void setInBoxX(float inBoxX) {
		this.inBoxX = inBoxX;
	}
	public float getInBoxY() {
		return inBoxY;
	}
	public void setInBoxY(float inBoxY) {
		this.inBoxY = inBoxY;
	}
	public float getInBoxW() {
		return inBoxW;
	}
	public void setInBoxW(float inBoxW) {
		this.inBoxW = inBoxW;
	}
	public float getInBoxH() {
		return inBoxH;
	}
	public void setInBoxH(float inBoxH) {
		this.inBoxH = inBoxH;
	}
	public boolean isToRight() {
		return toRight;
	}
	public void setToRight(boolean toRight) {
		this.toRight = toRight;
	}
	/**
	 * The parameter is named opType, but it writes handType.
	 */
	public void setHandType(int opType) {
		this.handType = opType;
	}
	
	
}
