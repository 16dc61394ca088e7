/*
 * Shows a kill count as one large label centered on the group's origin.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class RealTimeKillNum extends Group {
	private Label killNumLabel;

	public RealTimeKillNum() {
		Label.LabelStyle ls = new Label.LabelStyle(GM.instance()
				.getKamenicaBoldBitmapFontMB48(), Color.WHITE);
		killNumLabel = new Label("", ls);
		addActor(killNumLabel);
		setKillNum(0);
	}

	public void setKillNum(int killNum) {
		killNumLabel.setText("" + killNum);
		// Recentering after every update keeps the number centered as its digit count changes.
		killNumLabel.setPosition(-killNumLabel.getPrefWidth() / 2,
				-killNumLabel.getPrefHeight() / 2);
	}
}
