/*
 * Shows the equipment inventory as a vertically scrolling grid of five columns inside a clipped
 * area, with a pooled set of empty slot images behind the item icons. The panel registers itself
 * with the UI controller as the backpack handler. It builds its items from game data (optionally
 * including items worn by heroes), sorts them and can filter them by equipment type. Scrolling
 * from a pan gesture or from the scroll bar goes through setPercent, which moves the whole content
 * group, repositions the slot pool and keeps the bar in step. Clicking an item moves a selection
 * highlight, and clicking it again clears the selection and related info panels.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.BackpackInterface;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.ScrollbarListener;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackpackPanel extends Group implements BackpackInterface {
	/**
	 * Horizontal and vertical spacing between grid cells; a cell with index k goes to column k % 5
	 * and row k / 5.
	 */
	private static final float item_dx = 69f;
	private static final float item_dy = 72f;
	private static final float item_init_x = 10f;
	/**
	 * Y of the top row in content coordinates, set to height - 80 in the constructor; each
	 * following row sits 72 lower.
	 */
	private float item_init_y = 0f;
	/**
	 * Row count used to work out the scroll range: the rows needed for the shown items, or the
	 * slot-pool row count when four rows or fewer are needed.
	 */
	private int lines = 0;
	/**
	 * Amount taken off the maximum scroll distance: 19 when the scene id is 6, otherwise 210.
	 */
	private float dy = 0;
	// clips drawing and hit testing to the visible panel area
	private Group cullGroup = new Group() {
		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The batch is flushed first so that sprites already queued from outside the panel are
			// drawn before the scissor clip takes effect and are not cut off.
			batch.flush();
			clipBegin(0, 4, 400, panel_height - 8);
			super.draw(batch, parentAlpha);
			clipEnd();
		}

		@Override
		public Actor hit(float x, float y, boolean touchable) {
			// Hit testing uses the same rectangle as the clip, so icons scrolled out of view
			// cannot be touched.
			if (x > 0 && x < 400 && y > 4 && y < panel_height-8 + 4) {
				return super.hit(x, y, touchable);
			} else {
				return null;
			}
		}
	};

    private List<EquipBehaviour> items = new ArrayList<EquipBehaviour>();

    /**
     * When true, items worn by heroes are listed along with the backpack contents.
     */
    private boolean hasEquiped = false;//是否开启显示已装备的装备

	/**
	 * Any value other than 0 shows only the items whose equipType equals it.
	 */
	private int showEquipType = 0; // 0显示全部
    private float height ;
	private UIController uiController;
	private TextureAtlas equipIconAtlas;
	private TextureAtlas atlas;
	private float panel_height;
	private EquipBehaviour lastOne = null;
	private Image bg;
	private ScrollBar scrollBar;
	private Group wholeGroup;
	private Image selectedImg;
	private Image[] item_bgs;
	private Group itemsGroup;

	public BackpackPanel(UIController uiController, TextureAtlas atlas,
			float height,boolean hasEquiped) {
		
		// The scene id decides the extra scroll offset for this panel.
		if(uiController.getSceneId() == 6){
			dy  = 19;
		}else{
			dy = 210;
		}
		this.hasEquiped = hasEquiped;
		this.uiController = uiController;
		this.uiController.setBackpackInterface(this);
		this.height = height;
		equipIconAtlas = AM.instance().getTexAtls("data/images/equip_icon/equip_icon.atlas");
		this.atlas = atlas;

		panel_height = height;
		item_init_y = height - 80;

		bg = new Image(atlas.createPatch("backpack_bg"));
		bg.setSize(380, height);
		addActor(bg);

		Image scrollBarBg = new Image(atlas.createPatch("scrollbar_bg"));
		Image scrollBarKnob = new Image(atlas.createSprite("scrollbar_knob"));
		scrollBar = new ScrollBar(scrollBarBg, scrollBarKnob, height - 20);
		scrollBar.setPosition(358, 4);
		addActor(scrollBar);
		scrollBar.setScrollbarListener(new ScrollbarListener() {

			@Override
			public void onPercent(float percent) {
				setPercent(percent, false);
			}
		});

		addActor(cullGroup);

		wholeGroup = new Group();
		cullGroup.addActor(wholeGroup);

		selectedImg = new Image(atlas.createSprite("pos_select"));
		// The highlight is added before the slots and items, so it is drawn underneath them.
		wholeGroup.addActor(selectedImg);
		selectedImg.setVisible(false);
		// The slot pool holds enough rows to cover the panel height plus two spare rows for
		// scrolling. For height 400, (int)(400 / 72 + 2) = 7 rows, giving 35 slot images.
		item_bgs = new Image[(int) (height / item_dy + 2) * 5];
		lines = (int) (height / item_dy + 2);
		for (int i = 0; i < item_bgs.length / 5; i++) {
			for (int j = 0; j < 5; j++) {
				item_bgs[i * 5 + j] = new Image(
						atlas.createSprite("backpack_item_bg"));
				wholeGroup.addActor(item_bgs[i * 5 + j]);
				item_bgs[i * 5 + j].setPosition(item_init_x + j * item_dx,
						item_init_y - i * item_dy);
			}
		}

		itemsGroup = new Group();
		wholeGroup.addActor(itemsGroup);
		// resetEquips only lays items out in raw order, so updateItemsBehaviour is called after it
		// to sort them and set lines.
		resetEquips();
		updateItemsBehaviour();

		cullGroup
				.addListener(new ActorGestureListener(10f, 0.5f, 1, 1) {
					@Override
					public void pan(InputEvent event, float x, float y,
							float deltaX, float deltaY) {
						super.pan(event, x, y, deltaX, deltaY);
						// Panning is ignored while the equipment guide is running. Otherwise
						// SV.isPanning is set so that other handlers can tell the touch was a
						// drag.
						if(!SV.IS_GUIDING_EQUIPMENT){
						SV.isPanning = true;
						scrollUpOrDown(deltaY);
						}
						
					}
				});

	}

	private void updateBehaviour() {
		// The slot pool is reused as the content scrolls. Each slot row is moved down by the
		// number of whole rows scrolled, so it stays in view. For example, content y = 150 gives
		// linesNum = 2, so slot row 0 is drawn at item_init_y - 144 in content coordinates.
		int linesNum = (int) (wholeGroup.getY() / item_dy);
		for (int i = 0; i < item_bgs.length / 5; i++) {
			for (int j = 0; j < 5; j++) {
				item_bgs[i * 5 + j].setPosition(item_init_x + j * item_dx,
						item_init_y - (i + linesNum) * item_dy);
			}
		}
	}

	public void addEquips(List<EquipBehaviour> equips) {
		int i;
		for (i = 0; i < equips.size(); i++) {
			itemsGroup.addActor(equips.get(i));
			items.add(equips.get(i));
		}

		// Lays out every item by its list index, without sorting or filtering. The break stops the
		// loop at a partly filled last row; for example, index 7 goes to x = 10 + 2 * 69 = 148, y
		// = item_init_y - 72.
		for (i = 0; i <= items.size() / 5; i++) {
			for (int j = 0; j < 5; j++) {
				if (i * 5 + j < items.size()) {
					items.get(i * 5 + j).setPosition(item_init_x + j * item_dx,
							item_init_y - i * item_dy);
				} else {
					break;
				}
			}
		}
	}

	@Override
	public void addEquipBehaviour(EquipBehaviour equip) {
		itemsGroup.addActor(equip);
		items.add(equip);
		updateItemsBehaviour();
	}

	@Override
	public void resetEquips() {
		items.clear();
        itemsGroup.clear();

        List<EquipBehaviour> equipBehaviours = new ArrayList<EquipBehaviour>();

		if(hasEquiped){
			for (int i = 0; i < 15; i++) {
				HeroData heroData = GM.instance().getGameData()
						.getHeroData(i + 1);
				if (heroData != null) {
					for (int j = 0; j < 6; j++) {
						if (heroData.equips[j] != null) {
							EquipBehaviour eb = new EquipBehaviour(uiController,
									equipIconAtlas, heroData.equips[j],true);
							eb.isEquiped = true;
							eb.heroId = (i + 1);
							equipBehaviours.add(eb);
						}
					}
				}
			}
		}

        List<Equipment> equips = GM.instance().getGameData().getBackpack().equips;

        for(int i = 0; i < equips.size(); i++){
            EquipBehaviour eb = new EquipBehaviour(uiController,
            equipIconAtlas, equips.get(i),false);
            equipBehaviours.add(eb);
        }

        addEquips(equipBehaviours);
	}

	@Override
	public void addEquipments(List<Equipment> equips) {
		List<EquipBehaviour> equipBehaviours = new ArrayList<EquipBehaviour>();
		for (int i = 0; i < equips.size(); i++) {
			EquipBehaviour eb = new EquipBehaviour(uiController,
					equipIconAtlas, equips.get(i),false);
			equipBehaviours.add(eb);
		}
		addEquips(equipBehaviours);
		updateItemsBehaviour();
	}

	@Override
	public void removeEquipBehaviour(EquipBehaviour equip) {
		for (int i = 0; i < items.size(); i++) {
			// Items match when they refer to the same Equipment instance, not when they are equal
			// by value.
			if (items.get(i).getEquip() == equip.getEquip()) {
				EquipBehaviour eb = items.get(i);
				items.remove(eb);
				itemsGroup.removeActor(eb);
			}
		}
	}

	@Override
	public int removeEquipAndSell(EquipBehaviour equip) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getEquip() == equip.getEquip()) {
				EquipBehaviour eb = items.get(i);
				items.remove(eb);
				itemsGroup.removeActor(eb);
			}
		}
		GM.instance().getGameData().getBackpack().delEquip(equip.getEquip());
		System.out.println("背包物品数量" + GM.instance().getGameData().getBackpack().equips.size());
		GM.instance().getGameData().saveBackpack();
		return equip.getEquip().getPrice();
	}

	@Override
	public void updateItemsBehaviour() {

		if (showEquipType != 0) {
			List<EquipBehaviour> list = new ArrayList<EquipBehaviour>();
			int i;
			for (i = 0; i < items.size(); i++) {
				// Items that don't match are only hidden and keep their old positions; the
				// matching items are packed from the first cell in sorted order.
				if (items.get(i).getEquip().equipType == showEquipType) {
					list.add(items.get(i));
					items.get(i).setVisible(true);
				} else {
					items.get(i).setVisible(false);
				}
			}

			Collections.sort(list);

			// (n + 4) / 5 is the number of rows needed, rounded up. For example, 23 items need 5
			// rows, which is more than 4, so lines = 5, while 12 items need 3 rows, so the
			// slot-pool row count is used.
			lines = (((list.size() + 4) / 5) > 4) ? (list.size() + 4) / 5
					: (int) (height / item_dy + 2);

			for (i = 0; i <= list.size() / 5; i++) {
				for (int j = 0; j < 5; j++) {
					if (i * 5 + j < list.size()) {
						list.get(i * 5 + j).setVisible(true);
						list.get(i * 5 + j).setPosition(
								j * item_dx + item_init_x, item_init_y - i
										* item_dy);
					} else {
						break;
					}
				}
			}

		} else {
			Collections.sort(items);

			lines = (((items.size() + 4) / 5) > 4) ? (items.size() + 4) / 5
					: (int) (height / item_dy + 2);

			for (int i = 0; i <= items.size() / 5; i++) {
				for (int j = 0; j < 5; j++) {
					if (i * 5 + j < items.size()) {
						items.get(i * 5 + j).setVisible(true);
						items.get(i * 5 + j).setPosition(
								j * item_dx + item_init_x, item_init_y - i
										* item_dy);
					} else {
						break;
					}
				}
			}

		}

	}

	public void scrollUpOrDown(float dy) {

		// max is the full scroll distance and deltaY is added to the current offset. For example,
		// lines = 7 and dy = 210 give max = 5 * 72 - 210 = 150; at oldPercent 0.5 a deltaY of 30
		// gives 105 / 150 = 0.7.
		float max = (lines - 2) * item_dy - this.dy;
		float pos = (oldPercent) * max + dy;

		float percent = MathUtils.clamp(pos / max, 0f, 1f);

		 setPercent(percent, true);
	}

	/**
	 * Last scroll fraction from 0 to 1, shared by scrollUpOrDown and setPercent.
	 */
	private float oldPercent;

	public void setPercent(float percent, boolean updateScrollBar) {
		oldPercent = percent;
		// Raising the content group by up to the full scroll distance brings lower rows into the
		// clipped view.
		wholeGroup.setY(((lines - 2) * item_dy - dy) * percent);
		updateBehaviour();
		// The scroll bar's own listener passes false, because the bar already shows that position.
		if (updateScrollBar)
			scrollBar.setPercent(oldPercent);
	}

	@Override
	public void setShowEquipType(int type) {
		showEquipType = type;
		updateItemsBehaviour();
		// After the filter changes, the view goes back to the top row.
		setPercent(0, true);
	}


	@Override
	public void onClicked(EquipBehaviour equip) {
		// Tapping the selected item again, or passing null, clears the selection. The info panels
		// and both highlights are closed only when an info panel interface is registered.
		if (equip == null || lastOne == equip) {
			lastOne = null;
			if (uiController.getEquipInfoPanelInterface() != null) {
				uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
				uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
				uiController.getEquipInfoPanelInterface().hideOnlyEquipedEquipInfo();
				closeSelectedPos();
                uiController.getEquipPanelInterface().closeSelectedImg();
			}
		} else {
			lastOne = equip;
			// The highlight and the items share the content group's coordinates, so a 3-pixel
			// offset up and to the left frames the icon.
			selectedImg.setPosition(equip.getX() - 3, equip.getY() - 3);
			selectedImg.setVisible(true);
		}
	}

	@Override
	public void closeSelectedPos() {
		selectedImg.setVisible(false);
	}

}
