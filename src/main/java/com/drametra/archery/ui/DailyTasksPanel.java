/*
 * Shows the daily-task screen: four reward milestones across the top, a progress bar, and a
 * clipped, scrollable list of six task rows with claim buttons. updateBehaviour is the single
 * refresh path. It copies counts and claimed flags out of DailyTaskData, sorts the rows, totals
 * the points of claimed tasks, and unlocks the milestones at 25, 50, 75 and 100 points. Every
 * claim or award click writes a flag back into that data and calls updateBehaviour again. The
 * scrollbar and pan gestures both end in setPercent, and the shared SV.isPanning flag keeps a drag
 * from counting as a claim click.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.DailyTaskData;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.DailyTaskPanelInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.ScrollbarListener;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The constructor registers this panel with the UIController through DailyTaskPanelInterface, so
 * the controller holds a reference that can reach updateBehaviour.
 */
public class DailyTasksPanel extends Group implements DailyTaskPanelInterface {
	/**
	 * Four entries, one per milestone: lights glow while a milestone can be collected, and got
	 * holds the "selected" overlays shown once it is taken.
	 */
	private DailyTaskLight[] lights = new DailyTaskLight[4];
	private Image[] got = new Image[4];
	/**
	 * Coin effects exist only for the first three milestones; the fourth pays diamonds and uses
	 * gem instead.
	 */
	private DailyTaskCoin[] coin = new DailyTaskCoin[3];
	private Group tasksGroup = new Group();
	/**
	 * Index order matters: it must match the switch in the claim listener and the getter/flag
	 * pairs read in updateBehaviour.
	 */
	private DailyTask[] tasks = new DailyTask[6];
	private Group[] itemGroup = new Group[6];
	private Label[] claimLabels = new Label[6];
	private Label[] addPointLabels = new Label[6];
	/**
	 * The batch is flushed before clipping so sprites already queued are drawn unclipped. The rows
	 * are then cut to the band y 40..270.
	 */
	private Group cullGroup = new Group() {
		public void draw(Batch batch, float parentAlpha) {
			batch.flush();
			clipBegin(0, 40, 600, 230);
			super.draw(batch, parentAlpha);
			clipEnd();
		}

		// Touches are accepted only inside the visible band, so claim buttons on rows scrolled out
		// of view cannot be pressed. This group is added after the scrollbar and is therefore
		// hit-tested first. Returning null past x 500 lets touches fall through to the scrollbar
		// at x 533.
		public Actor hit(float x, float y, boolean touchable) {
			if (x > 0 && x < 500 && y > 40 && y < 270)
				return super.hit(x, y, touchable);

			return null;
		}
	};
	private Image[] claimBtns = new Image[6];
	private Image[] claimBtnsMask = new Image[6];
	private Label[] taskPointLabels = new Label[6];
	/**
	 * Last scroll fraction, 0..1. scrollUpOrDown adds each pan delta to it, so drags continue from
	 * where the scrollbar or the last pan left the list.
	 */
	private float oldPercent = 0;

	private TextureAtlas atlas;
	private UIController uiController;
	private DailyProgress progress;
	private DailyTaskData data;
	private Image awards1;
	private Image awards2;
	private Image awards3;
	private Image awards4;

	private DailyTaskGem gem;
	private Image dailyTasksBg;
	private ScrollBar scrollBar;

	public DailyTasksPanel(UIController uiController, TextureAtlas atlas) {
		this.atlas = atlas;
		this.uiController = uiController;
		uiController.setDailyTaskPanelInterface(this);
		// Milestone centres come out at x 145, 271, 397 and 523, all at y 345.
		float awards_init_x = 145;
		float awards_init_y = 345;
		float awards_dx = 126;

		progress = new DailyProgress(atlas);
		progress.setPosition(15, awards_init_y - 68);
		addActor(progress);

		// The handlers below read and write the same data object.
		data = GM.instance().getGameData().getDailyTaskData();
		// Points total 15+15+10+20+15+25 = 100. That sum matches the fourth milestone threshold
		// and the point/100 progress fraction.
		tasks[0] = new DailyTask();
		tasks[0].description = "Use ability 5 times";
		tasks[0].points = 15;
		tasks[0].needTimes = 5;
		tasks[0].iconName = "skill_icon";

		tasks[1] = new DailyTask();
		tasks[1].description = "Headshot 5 times";
		tasks[1].points = 15;
		tasks[1].needTimes = 5;
		tasks[1].iconName = "headshot_icon";

		tasks[2] = new DailyTask();
		tasks[2].description = "Open a loot chest";
		tasks[2].points = 10;
		tasks[2].needTimes = 1;
		tasks[2].iconName = "chest_icon";

		tasks[3] = new DailyTask();
		tasks[3].description = "play QUICK DRAW 5 times";
		tasks[3].points = 20;
		tasks[3].needTimes = 5;
		tasks[3].iconName = "sell_icon";

		tasks[4] = new DailyTask();
		tasks[4].description = "Win 3 times in STORY MODE";
		tasks[4].points = 15;
		tasks[4].needTimes = 3;
		tasks[4].iconName = "win_icon";

		tasks[5] = new DailyTask();
		tasks[5].description = "Play CHAOS RIFT once";
		tasks[5].points = 25;
		tasks[5].needTimes = 1;
		tasks[5].iconName = "chaosrift_icon";

		for (int i = 0; i < 4; i++) {
			lights[i] = new DailyTaskLight();
			lights[i].setPosition(i * awards_dx + awards_init_x, awards_init_y);
			addActor(lights[i]);
		}

		awards1 = new Image(atlas.createSprite("award1"));
		awards1.setPosition(awards_init_x - awards1.getWidth() / 2, awards_init_y - awards1.getHeight() / 2);
		addActor(awards1);
		// The click can only fire while updateBehaviour has made the image touchable, that is at
		// 25+ points and not yet collected. The flag is set before the refresh so the refresh
		// disables the image and shows its check mark.
		awards1.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				data.setAward1already(true);
				GM.instance().getGameData().addCoin(500);
				uiController.getAssetsPanelInterface().updateCoin();
				updateBehaviour();
				coin[0].play();
				FlurryCounter.LogDailyTask("500");
			}
		});
		// The origin is centred so the pulsing scale action grows and shrinks around the middle of
		// the icon.
		awards1.setOrigin(awards1.getWidth() / 2, awards1.getHeight() / 2);

		awards2 = new Image(atlas.createSprite("award2"));
		awards2.setPosition(awards_init_x + awards_dx - awards2.getWidth() / 2, awards_init_y - awards2.getHeight() / 2);
		addActor(awards2);
		awards2.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				data.setAward2already(true);
				GM.instance().getGameData().addCoin(1000);
				uiController.getAssetsPanelInterface().updateCoin();
				updateBehaviour();
				coin[1].play();
				FlurryCounter.LogDailyTask("1000");
			}
		});
		awards2.setOrigin(awards2.getWidth() / 2, awards2.getHeight() / 2);

		awards3 = new Image(atlas.createSprite("award3"));
		awards3.setPosition(2 * awards_dx + awards_init_x - awards3.getWidth() / 2, awards_init_y - awards3.getHeight() / 2);
		addActor(awards3);
		awards3.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				data.setAward3already(true);
				GM.instance().getGameData().addCoin(1500);
				uiController.getAssetsPanelInterface().updateCoin();
				updateBehaviour();
				coin[2].play();
				FlurryCounter.LogDailyTask("1500");
			}
		});
		awards3.setOrigin(awards3.getWidth() / 2, awards3.getHeight() / 2);

		awards4 = new Image(atlas.createSprite("award4"));
		awards4.setPosition(3 * awards_dx + awards_init_x - awards4.getWidth() / 2, awards_init_y - awards4.getHeight() / 2);
		addActor(awards4);
		awards4.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				data.setAward4already(true);
				// This is the only milestone that pays diamonds, so the diamond display is
				// refreshed instead of the coin one.
				GM.instance().getGameData().addDiamond(30);
				uiController.getAssetsPanelInterface().updateDiamond();
				updateBehaviour();
				gem.play();
				FlurryCounter.LogDailyTask("30");
			}
		});
		awards4.setOrigin(awards4.getWidth() / 2, awards4.getHeight() / 2);

		for (int i = 0; i < 4; i++) {
			got[i] = new Image(atlas.createSprite("selected"));
			got[i].setPosition(i * awards_dx + awards_init_x - got[i].getWidth() / 2, awards_init_y - 19);
			got[i].setVisible(false);
			addActor(got[i]);
		}

		for (int i = 0; i < 3; i++) {
			coin[i] = new DailyTaskCoin();
			coin[i].setPosition(i * awards_dx + awards_init_x, awards_init_y);
			addActor(coin[i]);
		}

		gem = new DailyTaskGem();
		gem.setPosition(3 * awards_dx + awards_init_x, awards_init_y);
		addActor(gem);

		dailyTasksBg = new Image(atlas.createPatch("panel_bg"));
		dailyTasksBg.setSize(566, 230);
		dailyTasksBg.setPosition(-10, 40);
		addActor(dailyTasksBg);

		Image bg = new Image(atlas.createPatch("scrollbar_bg"));
		Image knob = new Image(atlas.createSprite("scrollbar_knob"));
		// This listener only moves the rows. The knob has already moved under the drag, unlike in
		// scrollUpOrDown, which must push the percent back to the bar.
		scrollBar = new ScrollBar(bg, knob, 210);
		scrollBar.setPosition(533, 50);
		addActor(scrollBar);
		scrollBar.setScrollbarListener(new ScrollbarListener() {
			@Override
			public void onPercent(float percent) {
				setPercent(percent);
			}
		});

		// Added after the background so rows draw on top of it, and after the scrollbar so it
		// takes touches first.
		addActor(cullGroup);
		cullGroup.setSize(600, 270);
		cullGroup.setPosition(0, 0);
		cullGroup.addActor(tasksGroup);

		// Rows sit 65 apart below y 200, so row 5 starts at 200 - 325 = -125, below the clip. At
		// full scroll the group is at 372, which puts row 5 at 47, just inside the clip bottom of
		// 40.
		tasksGroup.setPosition(0, 200);
		BitmapFont font = GM.instance().getKamenicaBoldBitmapFont();
		// Markup must be on for colour tags such as [K_GREEN] in the labels to be applied instead
		// of printed.
		font.getData().markupEnabled = true;
		Label.LabelStyle ls = new Label.LabelStyle(font, new Color(1, 1, 1, 1));
		for (int i = 0; i < 6; i++) {
			itemGroup[i] = new Group();
			tasksGroup.addActor(itemGroup[i]);
			itemGroup[i].setPosition(0, -i * 65);

			Image taskBg = new Image(atlas.createPatch("task_item_bg"));
			taskBg.setSize(520, 60);
			itemGroup[i].addActor(taskBg);

			Image taskIcon = new Image(atlas.createSprite(tasks[i].iconName));
			itemGroup[i].addActor(taskIcon);
			taskIcon.setPosition(10, 2);

			Label taskLabel = new Label(tasks[i].description, ls);
			taskLabel.setColor(75 / 255f, 65 / 255f, 38 / 255f, 1);
			taskLabel.setPosition(75, 16);
			itemGroup[i].addActor(taskLabel);

			// This initial text is replaced by updateBehaviour, which the constructor calls before
			// it returns.
			taskPointLabels[i] = new Label("[RED]" + tasks[i].already + "[][ZONE_SE]/" + tasks[i].needTimes + "[]" + "        [SKY_BLUE]+" + tasks[i].points + "[] ", ls);
			taskPointLabels[i].setPosition(320, 16);
			itemGroup[i].addActor(taskPointLabels[i]);

			addPointLabels[i] = new Label("[K_BLUE]+" + tasks[i].points + "[]", ls);
			addPointLabels[i].setPosition(360, 16);
			itemGroup[i].addActor(addPointLabels[i]);

			claimBtns[i] = new Image(atlas.createSprite("red_btn"));
			itemGroup[i].addActor(claimBtns[i]);
			claimBtns[i].setPosition(400, 6);

			// The gray image is added after the red one, so making it visible covers the button to
			// show it as inactive.
			claimBtnsMask[i] = new Image(atlas.createSprite("gray_btn"));
			itemGroup[i].addActor(claimBtnsMask[i]);
			claimBtnsMask[i].setPosition(400, 6);

			claimLabels[i] = new Label("CLAIM", ls);
			itemGroup[i].addActor(claimLabels[i]);
			// The text is centred from its preferred width. updateBehaviour repeats this because
			// CLAIM and CLAIMED differ in width.
			claimLabels[i].setPosition(claimBtns[i].getX() + claimBtns[i].getWidth() / 2 - claimLabels[i].getPrefWidth() / 2, 15);
			// The label is not touchable, so presses on the text reach the button underneath.
			claimLabels[i].setTouchable(Touchable.disabled);
			// The loop index is copied into a final local so each anonymous listener keeps its own
			// row index.
			final int pos = i;
			claimBtns[i].addListener(new TextBtnClickListener(claimBtns[i], claimLabels[i], 0.75f) {
				private int idx = pos;

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// A new press clears any earlier pan. If this press turns into a drag, the pan
					// listener sets the flag again and clicked bails out.
					SV.isPanning = false;
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					if (SV.isPanning) {
						return;
					}
					// This repeats the state check so an already-claimed or unfinished task is
					// ignored even if a touch gets through.
					if (!tasks[idx].canClaim || tasks[idx].already < tasks[idx].needTimes) {
						return;
					}
					AM.instance().playUISound(5);
					// Each case marks that task as claimed and logs it. It also logs "all" when
					// that claim completes every task.
					switch (idx) {
					case 0:
						data.setUseSkill5Times(true);
						FlurryCounter.LogDailyTask("skill");
						if (data.allTaskDone()) {
							FlurryCounter.LogDailyTask("all");
						}
						break;
					case 1:
						data.setHeadshot5Times(true);
						FlurryCounter.LogDailyTask("headshot");
						if (data.allTaskDone()) {
							FlurryCounter.LogDailyTask("all");
						}
						break;
					case 2:
						data.setOpenOneLootChest(true);
						FlurryCounter.LogDailyTask("openchest");
						if (data.allTaskDone()) {
							FlurryCounter.LogDailyTask("all");
						}
						break;
					case 3:
						data.setPlayQuickDraw5Times(true);
						FlurryCounter.LogDailyTask("sell");
						if (data.allTaskDone()) {
							FlurryCounter.LogDailyTask("all");
						}
						break;
					case 4:
						data.setWin3Times(true);
						FlurryCounter.LogDailyTask("win");
						if (data.allTaskDone()) {
							FlurryCounter.LogDailyTask("all");
						}
						break;
					case 5:
						data.setPlayChaosRiftOnce(true);
						FlurryCounter.LogDailyTask("rift");
						if (data.allTaskDone()) {
							FlurryCounter.LogDailyTask("all");
						}
						break;
					case 6:
						break;
					}
					// The refresh relabels this row CLAIMED, moves it to the bottom and adds its
					// points to the total.
					updateBehaviour();
				};
			});
		}

		// Counts from an earlier day are wiped before the first refresh, so the panel never opens
		// on stale progress.
		if (!data.isToday()) {
			data.clear();
		}

		updateBehaviour();

		// The first argument is the half tap-square size. Movement beyond 10 units becomes a pan
		// rather than a tap.
		cullGroup.addListener(new ActorGestureListener(10, 0.5f, 1, 1) {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				super.pan(event, x, y, deltaX, deltaY);
				SV.isPanning = true;
				scrollUpOrDown(deltaY);
			}
		});
	}

	/**
	 * This converts a vertical drag into a scroll fraction over a 172-unit range. Example:
	 * oldPercent 0.5 (86) plus dy 20 gives 106/172 ≈ 0.62. The result is clamped to 0..1 and the
	 * knob is synced.
	 */
	public void scrollUpOrDown(float dy) {
		float max = 172;
		float pos = oldPercent * max + dy;
		float percent = MathUtils.clamp(pos / max, 0, 1);
		setPercent(percent);
		scrollBar.setPercent(percent);
	}

	/**
	 * This maps 0 to y 200, where the first rows show, and 1 to y 372, where the last rows show.
	 */
	public void setPercent(float percent) {
		oldPercent = percent;
		tasksGroup.setPosition(0, 172 * percent + 200);
	}

	@Override
	public void updateBehaviour() {
		// The counts are re-read on every call, so this method also picks up progress made
		// elsewhere while the panel exists.
		tasks[0].already = data.getUseSkillTimes();
		tasks[1].already = data.getHeadshotTimes();
		tasks[2].already = data.getOpenChestNum();
		tasks[3].already = data.getPlayQuickDrawTimes();
		tasks[4].already = data.getWinTimes();
		tasks[5].already = data.getPlayChaosRiftTimes();

		// canClaim is true while the reward is still uncollected, and false once claimed.
		tasks[0].canClaim = !data.isUseSkill5Times();
		tasks[1].canClaim = !data.isHeadshot5Times();
		tasks[2].canClaim = !data.isOpenOneLootChest();
		tasks[3].canClaim = !data.isPlayQuickDraw5Times();
		tasks[4].canClaim = !data.isWin3Times();
		tasks[5].canClaim = !data.isPlayChaosRiftOnce();

		// canTouch marks the rows already placed by the first pass, so the later passes skip them.
		boolean[] canTouch = { false, false, false, false, false, false };
		int count = 0;
		float point = 0;
		for (int i = 0; i < 6; i++) {
			// Only claimed tasks add to the total, which therefore ranges from 0 to 100.
			if (!tasks[i].canClaim) {
				point += tasks[i].points;
			}
			// A finished, unclaimed task gets a live button and takes the next slot from the top.
			// Finished, claimed tasks show CLAIMED and unfinished ones show a disabled CLAIM.
			if (tasks[i].already >= tasks[i].needTimes && tasks[i].canClaim) {
				claimBtnsMask[i].setVisible(false);
				claimBtns[i].setTouchable(Touchable.enabled);
				canTouch[i] = true;
				itemGroup[i].setPosition(0, count * -65);
				count++;
				claimLabels[i].setText("CLAIM");
				claimLabels[i].setPosition(claimBtns[i].getX() + claimBtns[i].getWidth() / 2 - claimLabels[i].getPrefWidth() / 2, 15);
			} else {
				if (tasks[i].already >= tasks[i].needTimes) {
					claimBtns[i].setTouchable(Touchable.disabled);
					claimBtnsMask[i].setVisible(true);
					claimLabels[i].setText("CLAIMED");
					claimLabels[i].setPosition(claimBtns[i].getX() + claimBtns[i].getWidth() / 2 - claimLabels[i].getPrefWidth() / 2, 15);
				} else {
					claimBtns[i].setTouchable(Touchable.disabled);
					claimBtnsMask[i].setVisible(true);
					claimLabels[i].setText("CLAIM");
					claimLabels[i].setPosition(claimBtns[i].getX() + claimBtns[i].getWidth() / 2 - claimLabels[i].getPrefWidth() / 2, 15);
				}
			}

			// The shown count is capped at the target. For example, 7 headshots display as green
			// 5/5.
			int already = 0;
			if (tasks[i].already > tasks[i].needTimes) {
				already = tasks[i].needTimes;
			} else {
				already = tasks[i].already;
			}
			if (already == tasks[i].needTimes) {
				taskPointLabels[i].setText("[K_GREEN]" + already + "[][ZONE_SE]/" + tasks[i].needTimes + "[]");
			} else {
				taskPointLabels[i].setText("[K_ORANGE]" + already + "[][ZONE_SE]/" + tasks[i].needTimes + "[]");
			}
		}

		// The three passes split the rows into claimable, unfinished, then claimed, so each row
		// gets exactly one slot and count reaches 6.
		for (int i = 0; i < 6; i++) {
			if (canTouch[i] == false && tasks[i].already < tasks[i].needTimes) {
				itemGroup[i].setPosition(0, count * -65);
				count++;
			}
		}

		for (int i = 0; i < 6; i++) {
			if (canTouch[i] == false && tasks[i].already >= tasks[i].needTimes) {
				itemGroup[i].setPosition(0, count * -65);
				count++;
			}
		}

		// Example: claiming tasks 0 and 2 gives 15 + 10 = 25 points and unlocks this milestone.
		// The pulse is added only when no action is running, so repeated refreshes don't stack
		// loops.
		if (point >= 25 && !data.isAward1already()) {
			awards1.setTouchable(Touchable.enabled);
			if (awards1.getActions().size < 1)
				awards1.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 1), Actions.scaleTo(1.1f, 1.1f, 1))));
			if (lights[0].isPlaying() == false) {
				lights[0].play();
			}
			got[0].setVisible(false);
			// Only the first milestone reports its collectable state to GM.
			GM.instance().setCanCollect500(true);
		} else {
			// After the pulse is cleared, the scale is reset so the icon doesn't freeze mid-pulse.
			// The check mark appears only if the reward was actually taken.
			awards1.setTouchable(Touchable.disabled);
			awards1.clearActions();
			awards1.setScale(1);
			if (lights[0].isPlaying()) {
				lights[0].stop();
			}
			if (data.isAward1already()) {
				got[0].setVisible(true);
			} else {
				got[0].setVisible(false);
			}
			GM.instance().setCanCollect500(false);
		}

		if (point >= 50 && !data.isAward2already()) {
			awards2.setTouchable(Touchable.enabled);
			if (awards2.getActions().size < 1)
				awards2.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 1), Actions.scaleTo(1.1f, 1.1f, 1))));
			if (lights[1].isPlaying() == false) {
				lights[1].play();
			}
			got[1].setVisible(false);
		} else {
			awards2.setTouchable(Touchable.disabled);
			awards2.clearActions();
			awards2.setScale(1);
			if (lights[1].isPlaying()) {
				lights[1].stop();
			}
			if (data.isAward2already()) {
				got[1].setVisible(true);
			} else {
				got[1].setVisible(false);
			}
		}
		if (point >= 75 && !data.isAward3already()) {
			awards3.setTouchable(Touchable.enabled);
			if (awards3.getActions().size < 1)
				awards3.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 1), Actions.scaleTo(1.1f, 1.1f, 1))));
			if (lights[2].isPlaying() == false) {
				lights[2].play();
			}
			got[2].setVisible(false);
		} else {
			awards3.setTouchable(Touchable.disabled);
			awards3.clearActions();
			awards3.setScale(1);
			if (lights[2].isPlaying()) {
				lights[2].stop();
			}
			if (data.isAward3already()) {
				got[2].setVisible(true);
			} else {
				got[2].setVisible(false);
			}
		}
		if (point >= 100 && !data.isAward4already()) {
			awards4.setTouchable(Touchable.enabled);
			if (awards4.getActions().size < 1)
				awards4.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 1), Actions.scaleTo(1.1f, 1.1f, 1))));
			if (lights[3].isPlaying() == false) {
				lights[3].play();
			}
			got[3].setVisible(false);
		} else {
			awards4.setTouchable(Touchable.disabled);
			awards4.clearActions();
			awards4.setScale(1);
			if (lights[3].isPlaying()) {
				lights[3].stop();
			}
			if (data.isAward4already()) {
				got[3].setVisible(true);
			} else {
				got[3].setVisible(false);
			}
		}

		// The progress fraction is points out of 100, so 25 points fills the bar to 0.25.
		progress.setProgress(point / 100);

		// The red dot shows when either condition holds. One is an uncollected daily bonus while
		// server time and network are both available. The other is the daily-task data reporting
		// awards.
		if ((!GM.instance().getGameData().getDailyBounsData().isToday() && GM.instance().useServerTime() && GM.instance().hasNetwork()) || GM.instance().getGameData().getDailyTaskData().haveAwards()) {
			uiController.getEventRedPointInterface().showRedPoint();
		} else {
			uiController.getEventRedPointInterface().hideRedPoint();
		}
	}

}
