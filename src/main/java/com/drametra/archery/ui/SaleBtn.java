package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Button that opens the limited-time sale, with the sale's remaining time counting down under it.
 * A tap calls onClick.
 */
public class SaleBtn extends Group {
	private Image btn;
	private Label timeLabel;
	private float leftTime;
	/**
	 * Starts at -1 so the first countdown step always writes the label.
	 */
	private int leftSecond = -1;

	public SaleBtn(float leftTime) {
		this.leftTime = leftTime;

		btn = new Image(AM.instance().getTexAtls("data/images/menu_ui/menu_ui.atlas").createSprite("sale_btn"));
		addActor(btn);
		btn.addListener(new ImageBtnClickListener(btn, 0.75f) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onClick();
			}
		});

		Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont16(), new Color(1, 1, 1, 1));
		timeLabel = new Label("", ls);
		timeLabel.setColor(1, 0, 0, 1);
		// The time text takes no touches; only the image reacts to taps.
		timeLabel.setTouchable(Touchable.disabled);
		addActor(timeLabel);
	}

	/**
	 * Empty hook that the owner overrides to open the sale.
	 */
	public void onClick() {
	}

	/**
	 * Counts down like SalePanel.act: the label changes once per whole second, in h:mm:ss, m:ss
	 * or s, and keeps its last text once the time runs out.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		// Nothing is recomputed once the time is used up, so the label keeps its last text,
		// usually "0".
		if (leftTime > 0) {
			leftTime -= delta;
			// The cast truncates toward zero, so the text changes only when a whole second is
			// crossed. For example, 3725.4 s shows "1:02:05", and -0.3 s still counts as 0.
			if (leftSecond != (int) leftTime) {
				leftSecond = (int) leftTime;
				int hour = leftSecond / 3600;
				int minute = (leftSecond % 3600) / 60;
				int second = leftSecond % 60;
				String time;
				if (hour > 0) {
					time = hour + ":" + to2Num(minute) + ":" + to2Num(second);
				} else if (minute > 0) {
					time = minute + ":" + to2Num(second);
				} else {
					time = "" + second;
				}
				timeLabel.setText(time);
				// Re-centred under the button, because the width changes with the text.
				timeLabel.setPosition(btn.getWidth() / 2 - timeLabel.getPrefWidth() / 2, -timeLabel.getPrefHeight());
			}
		}
	}

	private String to2Num(int num) {
		return num >= 10 ? "" + num : "0" + num;
	}
}
