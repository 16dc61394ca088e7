/*
 * Animates a dotted aim preview: nine guide_point images ride along a gently drooping curve inside
 * a group rotated to the aim angle. setValue sets the dot spacing from power and the rotation from
 * the angle, and act() scrolls the dots forward every frame, wrapping so they seem to flow without
 * end. With show false no dots are built and the methods that check show do nothing.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

public class GuideLine extends Group {
	private TextureAtlas atlas;
	private List<Image> points;
	private boolean toRight = true;
	private boolean show = true;

	float dx = 0;
	float distance = 0;
	float degree = 0;
	private boolean run = true;

	public GuideLine(boolean show) {
		super();
		this.show = show;
		atlas = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
		init(9);
	}

	public void init(int num) {
		if (show) {
			points = new ArrayList<Image>();
			for (int i = 0; i < num; i++) {
				Image tmp = new Image(atlas.createSprite("guide_point"));
				addActor(tmp);
				points.add(tmp);
			}
		}
	}

	public void setValue(float power, float degree, boolean toRight) {
		if (show) {
			this.degree = degree;
			// Spacing grows linearly with power: power 0 gives 20 pixels, power 26 gives 55.
			dx = power / 26.0f * 35.0f + 20.0f;

			this.toRight = toRight;
			// Facing left, the group turns by 180 minus the angle so the line points left.
			if (!toRight) {
				this.setRotation(180 - degree);
			} else {
				this.setRotation(degree);
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (show) {
			if (run) {
				// Dots advance three spacings per second, and distance wraps to 0 after one
				// spacing, so each dot slides into the next one's place and the loop looks
				// seamless.
				distance += (3.0f * delta * dx);
				if (distance >= dx) {
					distance = 0;
				}
			}

			if (toRight) {
				for (int i = 0; i < points.size(); i++) {
					Image tmp = points.get(i);
					float x = (i * dx + 20) - tmp.getWidth() / 2 + distance;
					// The drop grows with x squared and vanishes at 90 degrees; at 0 degrees a dot
					// at x 200 sits 2 pixels below the axis. The left branch flips the sign
					// because the half turn also flips the local y axis.
					float y = (float) (-tmp.getHeight() / 2 - (1 - Math.sin(degree / 180 * Math.PI))
							* x * x * 0.00005f);
					tmp.setPosition(x, y);
				}
			} else {
				for (int i = 0; i < points.size(); i++) {
					Image tmp = points.get(i);
					float x = (i * dx + 20) - tmp.getWidth() / 2 + distance;
					float y = (float) (-tmp.getHeight() / 2 + (1 - Math.sin(degree / 180 * Math.PI))
							* x * x * 0.00005);
					tmp.setPosition(x, y);
				}
			}
		}
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	public void showGuide() {
		if (show) {
			this.setVisible(true);
			// Resets to power 0 and angle 0 while keeping the current direction.
			setValue(0.0f, 0.0f, toRight);
			GM.instance().logD(SV.SHOW_GUIDE_DEBUG, "showGuide");
		}
	}

	public void hideGuide() {
		if (show) {
			this.setVisible(false);
			GM.instance().logD(SV.SHOW_GUIDE_DEBUG, "hideGuide");
		}
	}

	public void setLineColor(Color color) {
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setColor(color);
		}
	}

	public void changeColorTo(Color color) {
		for (int i = 0; i < points.size(); i++) {
			points.get(i).addAction(Actions.color(color, 0.3f));
		}
	}
}
