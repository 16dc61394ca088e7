/*
 * Shows one piece of equipment's details in a scene2d group and offers sell, equip and unequip
 * actions for it. The constructor builds every actor once, laid out downward from the group's
 * origin with negative y values. show() fills in the texts, icon and set colors for a given
 * EquipBehaviour, and its mode constant picks the background height and which buttons are visible.
 * The button listeners call checkAndSell(), equip() and unequip(), which work through the
 * UIController's panel interfaces and the game data, all acting on the behaviour stored by the
 * last show(). After each action the info panels are hidden and the backpack selection is closed.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.Csv2EquipSet;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.TextBtnNoSoundClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class EquipInfoPanel extends Group
{
    /**
     * Mode values for show(): EQUIPED gives a panel with no buttons, INBACKPACK shows sell and
     * equip, and ONLY_EQUIPED shows sell and unequip.
     */
    public static final int EQUIPED      = 1;
    public static final int INBACKPACK   = 2;
    public static final int ONLY_EQUIPED = 3;

    /**
     * HEIGHT1 is the short panel for EQUIPED and stops above the button row at y -202, so no
     * buttons fit inside it; HEIGHT2 and HEIGHT3 reach down to -210 and cover that row.
     */
    public static final int WIDTH   = 257;
    public static final int HEIGHT1 = 156;
    public static final int HEIGHT2 = 210;
    public static final int HEIGHT3 = 210;

    private TextureAtlas atlas;
    private UIController uiController;
    private TextureAtlas equipIconAtlas;

    private Image bg;

    private Image nameBg;
    private Label name;
    private Group iconGroup;

    private Label lvLabel;
    private Image equipedFlag;
    private Label  mainAttrStr;
    private Label  typeStr;
    private Image  line1;
    /**
     * Four secondary attribute labels in a two-by-two grid: slots 0 and 1 on the upper row, slots
     * 2 and 3 on the lower row.
     */
    private Label[] attrStrs = new Label[4];
    private Image  line2;
    private Label  set2Str;
    private Label  set4Str;
    private Image  sellBtn;
    private Label  sellText;
    private Image  equipBtn;
    private Label  equipText;
    private Image  takeOffBtn;
    private Label  takeOffText;

    /**
     * Set by show() and read by every action. sell() and checkAndSell() do nothing while it is
     * null, and equip() and unequip() expect show() to have run first.
     */
    private EquipBehaviour currentEquipBehaviour;

    /**
     * SET_COLOR marks set bonuses the player has reached and SET_GRAY marks those not yet reached;
     * show() picks between them.
     */
    public static final Color SET_COLOR  = new Color(0.09803922f, 0.6431373f, 0.050980393f, 1.0f);
    public static final Color SET_GRAY   = new Color(0.4f, 0.4f, 0.4f, 1.0f);

    /**
     * Actors are added in drawing order, so each later actor, such as the labels and buttons,
     * draws over the background added first.
     */
    public EquipInfoPanel(UIController uiController, TextureAtlas atlas)
    {
        this.atlas = atlas;
        this.uiController = uiController;
        equipIconAtlas = AM.instance().getTexAtls("data/images/equip_icon/equip_icon.atlas");

        bg = new Image(atlas.createPatch("equip_panel"));
        addActor(bg);
        bg.setSize(WIDTH, HEIGHT1);
        // The background is moved down by its own height, so the group's origin is its top-left
        // corner and every child uses negative y.
        bg.setPosition(0, -bg.getHeight());

        //name bg
        nameBg = new Image(atlas.createSprite("name_bg"));
        addActor(nameBg);
        // Centres the name plate on x 128, about half of WIDTH, and places it across the top edge
        // of the panel.
        nameBg.setPosition(128f - nameBg.getWidth() / 2, -nameBg.getHeight() / 2);

        //name
        Color colorWhite = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        // The local names are swapped relative to the getters: labelStyle16 is built from the
        // 16-size font and labelStyle20 from the 20-size one. Markup is turned on so colour tags
        // in label text are parsed rather than drawn as text.
        BitmapFont kamenicaBoldBitmapFont20 = GM.instance().getKamenicaBoldBitmapFont16();
        kamenicaBoldBitmapFont20.getData().markupEnabled = true;
        Label.LabelStyle labelStyle16 = new Label.LabelStyle(kamenicaBoldBitmapFont20, colorWhite);
        BitmapFont kamenicaBoldBitmapFont16 = GM.instance().getKamenicaBoldBitmapFont20();
        kamenicaBoldBitmapFont16.getData().markupEnabled = true;
        Label.LabelStyle labelStyle20 = new Label.LabelStyle(kamenicaBoldBitmapFont16, colorWhite);
        name = new Label("", labelStyle16);
        addActor(name);

        //icon
        iconGroup = new Group();
        iconGroup.setPosition(10, -82);
        addActor(iconGroup);

        //lv
        BitmapFont kamenicaBoldBitmapFontMB32 = GM.instance().getKamenicaBoldBitmapFontMB32();
        Label.LabelStyle labelStyle12 = new Label.LabelStyle(kamenicaBoldBitmapFontMB32, colorWhite);
        lvLabel = new Label("1", labelStyle12);
        // Halves the 32-size font. The label is placed so its right edge sits 64 units right of
        // the icon group's left edge.
        lvLabel.setFontScale(0.5f);
        // show() repeats this placement after setting the level text, because the right alignment
        // depends on the text's current width.
        lvLabel.setPosition(iconGroup.getX() + 64 - lvLabel.getPrefWidth(), -99);
        addActor(lvLabel);

        //equiped flag
        equipedFlag = new Image(atlas.createSprite("equiped_flag"));
        equipedFlag.setPosition(17, -28);
        addActor(equipedFlag);

        //main attr str
        mainAttrStr = new Label("1", labelStyle20);
        mainAttrStr.setColor(185f / 255, 70f / 255, 16f / 255, 1.0f);
        mainAttrStr.setPosition(85, -42);
        this.addActor(mainAttrStr);

        //type str
        typeStr = new Label("1", labelStyle16);
        typeStr.setColor(87f / 255, 70f / 255, 62f / 255, 1.0f);
        addActor(typeStr);

        //line
        line1 = new Image(atlas.createPatch("line"));
        line1.setSize(164, 2);
        line1.setPosition(80, -43);
        addActor(line1);

        //attr strs
        attrStrs[0] = new Label("1", labelStyle16);
        attrStrs[0].setPosition(85, -68);
        attrStrs[0].setColor(87f / 255, 70f / 255, 62f / 255, 1.0f);
        addActor(attrStrs[0]);

        attrStrs[1] = new Label("1", labelStyle16);
        attrStrs[1].setPosition(170, -68);
        attrStrs[1].setColor(87f / 255, 70f / 255, 62f / 255, 1.0f);
        addActor(attrStrs[1]);

        attrStrs[2] = new Label("1", labelStyle16);
        attrStrs[2].setPosition(85, -88);
        attrStrs[2].setColor(87f / 255, 70f / 255, 62f / 255, 1.0f);
        addActor(attrStrs[2]);

        attrStrs[3] = new Label("1", labelStyle16);
        attrStrs[3].setPosition(170, -88);
        attrStrs[3].setColor(87f / 255, 70f / 255, 62f / 255, 1.0f);
        addActor(attrStrs[3]);

        //line
        line2 = new Image(atlas.createPatch("line"));
        line2.setSize(234, 2);
        line2.setPosition(10, -91);
        addActor(line2);

        //set str
        set2Str = new Label("(2)SET", labelStyle16);
        set2Str.setPosition(10, -115);
        set2Str.setColor(SET_GRAY);
        addActor(set2Str);


        set4Str = new Label("(4)SET", labelStyle16);
        set4Str.setPosition(10, -135);
        set4Str.setWrap(true);
        set4Str.setWidth(250);
        // Wraps within 250 units, so a long four-piece bonus continues on further lines below y
        // -135.
        set4Str.setAlignment(Align.topLeft, Align.left);
        set4Str.setColor(SET_GRAY);
        addActor(set4Str);

        //sell btn
        sellBtn = new Image(atlas.createSprite("yellow_btn"));
        sellBtn.setPosition(10, -202);
        addActor(sellBtn);
        sellText = new Label("SELL", labelStyle20);
        // Centres the caption horizontally on the button and places it 12 units above the button's
        // bottom.
        sellText.setPosition(sellBtn.getX() + sellBtn.getWidth() / 2 - sellText.getPrefWidth() / 2, sellBtn.getY() + 12);
        addActor(sellText);
        // The caption ignores touch, so taps on the text fall through to the button image beneath
        // it and reach the listener.
        sellText.setTouchable(Touchable.disabled);
        sellBtn.addListener(new TextBtnNoSoundClickListener(sellBtn, sellText, 0.7f)
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                // No sound is played here; checkAndSell() plays it after the sale goes through.
                checkAndSell();
            }
        });

        //equip btn
        equipBtn = new Image(atlas.createSprite("red_btn"));
        equipBtn.setPosition(135, -202);
        addActor(equipBtn);
        equipText = new Label("EQUIP", labelStyle20);
        equipText.setPosition(equipBtn.getX() + equipBtn.getWidth() / 2 - equipText.getPrefWidth() / 2, equipBtn.getY() + 12);
        addActor(equipText);
        equipText.setTouchable(Touchable.disabled);
        equipBtn.addListener(new TextBtnNoSoundClickListener(equipBtn, equipText, 0.7f)
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                AM.instance().playUISound2(0);
                equip();
            }
        });

        //take off btn
        takeOffBtn = new Image(atlas.createSprite("red_btn"));
        // Shares its position with the equip button. show() never makes both visible in the same
        // mode, so they use one slot.
        takeOffBtn.setPosition(135, -202);
        addActor(takeOffBtn);
        takeOffText = new Label("UNEQUIP", labelStyle20);
        takeOffText.setPosition(takeOffBtn.getX() + takeOffBtn.getWidth() / 2 - takeOffText.getPrefWidth() / 2, takeOffBtn.getY() + 12);
        addActor(takeOffText);
        takeOffText.setTouchable(Touchable.disabled);

        takeOffBtn.addListener(new TextBtnNoSoundClickListener(takeOffBtn, takeOffText, 0.7f)
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                AM.instance().playUISound2(0);
                unequip();
            }
        });
    }




    public void show(EquipBehaviour equipBehaviour, int type)
    {
        currentEquipBehaviour = equipBehaviour;

        Equipment equipment = equipBehaviour.getEquip();
        // Any type other than the three constants leaves the background and button visibility as
        // the previous show() set them.
        switch (type)
        {
            case EQUIPED:
                //bg
                bg.setSize(WIDTH, HEIGHT1);
                bg.setPosition(0, -bg.getHeight());
                //flag
                equipedFlag.setVisible(true);
                //sell btn
                sellBtn.setVisible(false);
                sellText.setVisible(false);
                //equip btn
                equipBtn.setVisible(false);
                equipText.setVisible(false);
                //take off btn
                takeOffBtn.setVisible(false);
                takeOffText.setVisible(false);
                break;
            case INBACKPACK:
                //bg
                bg.setSize(WIDTH, HEIGHT2);
                bg.setPosition(0, -bg.getHeight());
                //flag
                equipedFlag.setVisible(false);
                //sell btn
                sellBtn.setVisible(true);
                sellText.setVisible(true);
                //equip btn
                equipBtn.setVisible(true);
                equipText.setVisible(true);
                //take off btn
                takeOffBtn.setVisible(false);
                takeOffText.setVisible(false);
                break;
            case ONLY_EQUIPED:
                //bg
                bg.setSize(WIDTH, HEIGHT3);
                bg.setPosition(0, -bg.getHeight());
                //flag
                equipedFlag.setVisible(true);
                //sell btn
                sellBtn.setVisible(true);
                sellText.setVisible(true);
                //equip btn
                equipBtn.setVisible(false);
                equipText.setVisible(false);
                //take off btn
                takeOffBtn.setVisible(true);
                takeOffText.setVisible(true);
                break;
        }
        // Set info is looked up by set id, and equipName is indexed with equipType - 1, so types
        // start at 1; for example, type 1 reads equipName[0].
        Csv2EquipSet.EquipSetInfo equipSetInfo = GM.instance().getCsv2EquipSet().getEquipSetInfo(equipment.equipSetId);

        //name
        name.setText(SV.QUALITY_COLOR[equipment.equipQuality] + equipSetInfo.equipName[equipment.equipType - 1]);
        // The name is recentred after setText because its preferred width changes with the text.
        name.setPosition(128f - name.getPrefWidth() / 2, 1f);
        //icon
        iconGroup.clear();
        Image iconBg = new Image(equipIconAtlas.createSprite(SV.getEquipBgSpriteName(equipment.equipQuality)));
        iconGroup.addActor(iconBg);
        Image icon = new Image(equipIconAtlas.createSprite(SV.getEquipSpriteName(equipment.equipSetId, equipment.equipType)));
        iconGroup.addActor(icon);
        //lv
        lvLabel.setText("LV." + to3Num(equipment.equipLevel));
        lvLabel.setPosition(iconGroup.getX() + 64 - lvLabel.getPrefWidth(), -99);
        //main attr str
        mainAttrStr.setText(equipment.equipMainAttr.getDescription());
        //type str
        typeStr.setText(equipment.getTypeStr());
        // Right-aligns the type text to x 245 using its new width.
        typeStr.setPosition(245 - typeStr.getPrefWidth(), -42);
        //attr strs
        for (int i = 0; i < 4; i++)
        {
            if (i < equipment.equipAttrs.size())
            {
                attrStrs[i].setText(equipment.equipAttrs.get(i).getDescription());
            }
            else
            {
                attrStrs[i].setText("");
            }
        }

        //set str
        int setNum = uiController.getEquipPanelInterface().getEquipSetNum(equipment.equipSetId);
        if(setNum>=2)
            set2Str.setColor(SET_COLOR);
        else
            set2Str.setColor(SET_GRAY);
        if(setNum>=4)
            set4Str.setColor(SET_COLOR);
        else
            set4Str.setColor(SET_GRAY);
        // The bonus text is rewritten on every call, so the prefix set in the constructor is only
        // a placeholder until the first show().
        set2Str.setText("(2)SET" + "   " + equipSetInfo.set2Str);
        set4Str.setText("(4)SET" + "   " + equipSetInfo.set4Str);
    }

    public void equip()
    {
        // The equip panel decides first. Only if it accepts is the item removed from the backpack
        // view and the saved backpack, so a refused item stays where it was.
        if(uiController.getEquipPanelInterface().equip(currentEquipBehaviour.getEquip()))
        {
            uiController.getBackpackInterface().removeEquipBehaviour(currentEquipBehaviour);
            uiController.getBackpackInterface().updateItemsBehaviour();
            GM.instance().getGameData().getBackpack().delEquip(currentEquipBehaviour.getEquip());
            // Saves right after the deletion so the stored backpack no longer holds the equipped
            // item.
            GM.instance().getGameData().saveBackpack();
            // Marks the behaviour as equipped so a later sell() takes the takeOffAndSell path.
            currentEquipBehaviour.isEquiped = true;
            //first equip
            if(GM.instance().getGameData().isFirstEquip())
            {
                GM.instance().getGameData().setIsFirstEquip(false);
                FlurryCounter.LogEquipFirst();
            }
        }
        else
        {
            // A false result from the equip panel leads to this pop-up asking the player to unlock
            // the character.
            AM.instance().playUISound(13);
            uiController.getPopWindowInterface().show("[BLACK]You need to unlock the characterfirst.[]", 0, null);
        }
        // Runs on success and on refusal alike, so both info panels close and the selection is
        // cleared whatever the result.
        uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
        uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
        uiController.getBackpackInterface().closeSelectedPos();
    }

    public void unequip()
    {
        // The equip panel's takeOff handles moving the item. The backpack view is then refreshed,
        // and only the ONLY_EQUIPED panel is hidden.
        uiController.getEquipPanelInterface().takeOff(currentEquipBehaviour);
        uiController.getBackpackInterface().updateItemsBehaviour();
        uiController.getEquipInfoPanelInterface().hideOnlyEquipedEquipInfo();
        uiController.getBackpackInterface().closeSelectedPos();
    }

    /**
     * Both branches get back the coin value of the sold item, add it to the game data and refresh
     * the coin display, but they reach it differently.
     */
    public void sell()
    {
        if(currentEquipBehaviour!=null)
        {
            int coin = 0;
            if(currentEquipBehaviour.isEquiped)
            {
                // An equipped item is taken off and sold by the equip panel, and then only the
                // ONLY_EQUIPED panel is hidden.
                coin = uiController.getEquipPanelInterface().takeOffAndSell(currentEquipBehaviour);
                GM.instance().getGameData().addCoin(coin);
                uiController.getAssetsPanelInterface().updateCoin();
                uiController.getEquipInfoPanelInterface().hideOnlyEquipedEquipInfo();
            }
            else
            {
                // A backpack item is removed and sold by the backpack, its view is refreshed, and
                // then both the equipped and backpack info panels are hidden.
                coin = uiController.getBackpackInterface().removeEquipAndSell(currentEquipBehaviour);
                uiController.getBackpackInterface().updateItemsBehaviour();
                GM.instance().getGameData().addCoin(coin);
                uiController.getAssetsPanelInterface().updateCoin();
                uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
                uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
            }
            // Runs for both branches, clearing the backpack selection after any sale.
            uiController.getBackpackInterface().closeSelectedPos();
        }
    }

    /**
     * Quality 4 routes the sale through a pop-up whose callback sells and plays the sound; the
     * callback ignores its isLastOne argument. Any other quality sells at once.
     */
    public void checkAndSell()
    {
        if(currentEquipBehaviour!=null)
        {
            // legendary items ask for confirmation before selling
            if(currentEquipBehaviour.getEquip().equipQuality == 4)
            {
                uiController.getPopWindowInterface().show("[BLACK]Sure to sell a [ORANGE]LEGENDARY[] item?[]", 3, new KCallback()
                {
                    @Override
                    public void onCallback(boolean isLastOne)
                    {
                        sell();
                        AM.instance().playUISound2(1);
                    }
                });
            }
            else
            {
                sell();
                AM.instance().playUISound2(1);
            }
        }
    }

    public void hide()
    {
    }

    /**
     * Returns the number as a plain decimal string with no padding; for example, 5 gives "5".
     */
    public String to3Num(int n)
    {
        return n + "";
    }
}
