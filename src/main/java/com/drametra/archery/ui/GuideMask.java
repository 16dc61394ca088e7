/*
 * Darkens the screen with a 3x3 grid of half-transparent copies of one region. The grid either
 * leaves the center cell open as a hole around a highlighted box, or stretches just the center
 * cell over everything. setInBox and setNoInBox switch between the two layouts, and the hit
 * override lets touches through wherever no visible cell lies.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class GuideMask extends Group {

	private TextureRegion np;
	float inboxx;
	float inboxy;
	float inboxwid;
	float inboxhei;
	private Image[] border;
	float[] xs;
	float[] ys;
	float[] ws;
	float[] hs;

	public GuideMask(TextureRegion tr) {
		this.np = tr;
		xs = new float[3];
		ys = new float[3];
		ws = new float[3];
		hs = new float[3];
		border = new Image[9];
		for (int i = 0; i < 9; i++) {
			border[i] = new Image(np);
			border[i].setColor(1, 1, 1, 0.5f);
			addActor(border[i]);
		}
	}

	/**
	 * With the group at (0,0), sized 800x480, and box (100,100,200,80): columns start at 0, 100
	 * and 300 with widths 100, 200 and 500; rows start at 0, 100 and 180 with heights 100, 80 and
	 * 300.
	 */
	public void setInBox(float x, float y, float w, float h) {
		inboxx = x;
		inboxy = y;
		inboxwid = w;
		inboxhei = h;
		xs[0] = getX();
		xs[1] = inboxx;
		xs[2] = inboxx + inboxwid;
		ys[0] = getY();
		ys[1] = inboxy;
		ys[2] = inboxy + inboxhei;
		ws[0] = inboxx - getX();
		ws[1] = inboxwid;
		ws[2] = getWidth() - inboxwid - inboxx;
		hs[0] = inboxy - getY();
		hs[1] = inboxhei;
		hs[2] = getHeight() - inboxhei - inboxy;
		// Cell i uses column i % 3 and row i / 3; cell 4 is the box itself and stays hidden.
		for (int i = 0; i < 9; i++) {
			if (i != 4) {
				int xx = i % 3;
				int yy = i / 3;
				border[i].setVisible(true);
				border[i].setPosition(xs[xx], ys[yy]);
				border[i].setSize(ws[xx], hs[yy]);
			} else {
				border[i].setVisible(false);
			}
		}
	}

	public void setNoInBox() {
		for (int i = 0; i < 9; i++) {
			if (i != 4) {
				border[i].setVisible(false);
			} else {
				border[i].setVisible(true);
				border[i].setX(getX());
				border[i].setY(getY());
				border[i].setWidth(getWidth());
				border[i].setHeight(getHeight());
			}
		}
	}

	/**
	 * Unlike Group.hit, this never falls back to the group itself, so a touch inside the hidden
	 * center cell returns null and reaches actors below, while the visible cells still take
	 * touches.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (!isVisible() || touchable && getTouchable() == Touchable.disabled)
			return null;
		Array<Actor> children = getChildren();
		Vector2 point = new Vector2();
		for (int i = children.size - 1; i >= 0; i--) {
			Actor child = children.get(i);
			if (!child.isVisible())
				continue;
			child.parentToLocalCoordinates(point.set(x, y));
			Actor hit = child.hit(point.x, point.y, touchable);
			if (hit != null)
				return hit;
		}
		return null;
	}
}
