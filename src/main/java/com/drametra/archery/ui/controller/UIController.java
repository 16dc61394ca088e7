/*
 * Works as a shared lookup point for UI parts. It holds one reference per interface type, a scene
 * id fixed at construction and a menu flag, and hands each back unchanged. Code that owns an
 * implementation stores it through the matching setter, and any code holding this controller reads
 * it through the getter. Nothing here calls the stored objects, checks for null or reports
 * changes. Each getter returns null until its setter has run, and after that it returns whatever
 * was stored last.
 */
package com.drametra.archery.ui.controller;

import com.drametra.archery.ui.interfaces.AdventureMaskInterface;
import com.drametra.archery.ui.interfaces.AdventureSelectInterface;
import com.drametra.archery.ui.interfaces.AdventureSelectPanelInterface;
import com.drametra.archery.ui.interfaces.AssetsPanelInterface;
import com.drametra.archery.ui.interfaces.BackpackInterface;
import com.drametra.archery.ui.interfaces.BaseSceneInterface;
import com.drametra.archery.ui.interfaces.CharacterSelectPanelInterface;
import com.drametra.archery.ui.interfaces.ChestBehaviourInterface;
import com.drametra.archery.ui.interfaces.DailyTaskPanelInterface;
import com.drametra.archery.ui.interfaces.DevelopPanelInterface;
import com.drametra.archery.ui.interfaces.EditPanelInterface;
import com.drametra.archery.ui.interfaces.EquipInfoPanelInterface;
import com.drametra.archery.ui.interfaces.EquipPanelInterface;
import com.drametra.archery.ui.interfaces.EventBarInterface;
import com.drametra.archery.ui.interfaces.EventPanelInterface;
import com.drametra.archery.ui.interfaces.EventRedPointInterface;
import com.drametra.archery.ui.interfaces.GameModePanelInterface;
import com.drametra.archery.ui.interfaces.GuideChaosRiftInterface;
import com.drametra.archery.ui.interfaces.GuideLayerInterface;
import com.drametra.archery.ui.interfaces.GuideSelectRosaOkInterface;
import com.drametra.archery.ui.interfaces.MoreGameRedPointInterface;
import com.drametra.archery.ui.interfaces.OpenChestInterface;
import com.drametra.archery.ui.interfaces.OpeningChestInterface;
import com.drametra.archery.ui.interfaces.OptionPanelInterface;
import com.drametra.archery.ui.interfaces.PausePanelInterface;
import com.drametra.archery.ui.interfaces.PopWindowInterface;
import com.drametra.archery.ui.interfaces.ProfileInfoPanelInterface;
import com.drametra.archery.ui.interfaces.RolePlatformInterface;
import com.drametra.archery.ui.interfaces.RoleSelectBarInterface;
import com.drametra.archery.ui.interfaces.RoleSelectInterface;
import com.drametra.archery.ui.interfaces.SalePanelInterface;
import com.drametra.archery.ui.interfaces.SaleRedPointInterface;
import com.drametra.archery.ui.interfaces.ShopPanelInterface;
import com.drametra.archery.ui.interfaces.ShopRedPointInterface;
import com.drametra.archery.ui.interfaces.StaticsInfoPanelInterface;
import com.drametra.archery.ui.interfaces.TapToXXInterface;
import com.drametra.archery.ui.interfaces.UnlockPopWindowInterface;
import com.drametra.archery.ui.interfaces.UpgradePanelInterface;

public class UIController {
    /**
     * The 0 initializer is always replaced by the constructor argument. With no setter, the value
     * then never changes for this controller.
     */
    private int sceneId = 0;

    /**
     * Any int is stored as given, negative values included; no range is checked.
     */
    public UIController(int scene_id){
        sceneId = scene_id;
    }

    /**
     * Starts null, and the getter below returns null until the setter runs. A later call replaces
     * the earlier reference outright.
     */
    private UnlockPopWindowInterface unlockPopWindowInterface;

    public UnlockPopWindowInterface getUnlockPopWindowInterface() {
        return unlockPopWindowInterface;
    }

    /**
     * Passing null clears the slot, because the assignment is made without any check.
     */
    public void setUnlockPopWindowInterface(UnlockPopWindowInterface unlockPopWindowInterface) {
        this.unlockPopWindowInterface = unlockPopWindowInterface;
    }

    /**
     * Each slot holds a single implementation. Registering a second one replaces the first rather
     * than adding to it.
     */
    private GuideChaosRiftInterface guideChaosRiftInterface;

    public GuideChaosRiftInterface getGuideChaosRiftInterface() {
        return guideChaosRiftInterface;
    }

    public void setGuideChaosRiftInterface(GuideChaosRiftInterface guideChaosRiftInterface) {
        this.guideChaosRiftInterface = guideChaosRiftInterface;
    }

    /**
     * Stored by reference only, so the implementation stays reachable for as long as this
     * controller is.
     */
    private GuideSelectRosaOkInterface guideSelectRosaOkInterface;

    public GuideSelectRosaOkInterface getGuideSelectRosaOkInterface() {
        return guideSelectRosaOkInterface;
    }

    public void setGuideSelectRosaOkInterface(GuideSelectRosaOkInterface guideSelectRosaOkInterface) {
        this.guideSelectRosaOkInterface = guideSelectRosaOkInterface;
    }

    /**
     * Independent of every other slot: setting or clearing it affects no other field.
     */
    private AdventureMaskInterface adventureMaskInterface;

    public AdventureMaskInterface getAdventureMaskInterface() {
        return adventureMaskInterface;
    }

    public void setAdventureMaskInterface(AdventureMaskInterface adventureMaskInterface) {
        this.adventureMaskInterface = adventureMaskInterface;
    }

    /**
     * Reads are plain field reads with no synchronisation, so a value set on another thread has no
     * guaranteed visibility here.
     */
    private RoleSelectInterface roleSelectInterface;

    public RoleSelectInterface getRoleSelectInterface() {
        return roleSelectInterface;
    }

    public void setRoleSelectInterface(RoleSelectInterface roleSelectInterface) {
        this.roleSelectInterface = roleSelectInterface;
    }

    /**
     * Like the slots above, it is null by default and only the setter below changes it.
     */
    private TapToXXInterface tapToXXInterface;

    public TapToXXInterface getTapToXXInterface() {
        return tapToXXInterface;
    }

    public void setTapToXXInterface(TapToXXInterface tapToXXInterface) {
        this.tapToXXInterface = tapToXXInterface;
    }

    /**
     * The getter gives no sign of whether a value was ever set apart from returning null.
     */
    private ShopRedPointInterface shopRedPointInterface;

    public ShopRedPointInterface getShopRedPointInterface() {
        return shopRedPointInterface;
    }

    public void setShopRedPointInterface(ShopRedPointInterface shopRedPointInterface) {
        this.shopRedPointInterface = shopRedPointInterface;
    }

    /**
     * Overwriting it silently drops the previous implementation; the old one is not told.
     */
    private SaleRedPointInterface saleRedPointInterface;

    public SaleRedPointInterface getSaleRedPointInterface() {
        return saleRedPointInterface;
    }

    public void setSaleRedPointInterface(SaleRedPointInterface saleRedPointInterface) {
        this.saleRedPointInterface = saleRedPointInterface;
    }

    private MoreGameRedPointInterface moreGameRedPointInterface;

    public MoreGameRedPointInterface getMoreGameRedPointInterface() {
        return moreGameRedPointInterface;
    }

    public void setMoreGameRedPointInterface(MoreGameRedPointInterface moreGameRedPointInterface) {
        this.moreGameRedPointInterface = moreGameRedPointInterface;
    }

    /**
     * Null until set; readers must allow for that before calling through it.
     */
    private EventRedPointInterface eventRedPointInterface;

    public EventRedPointInterface getEventRedPointInterface() {
        return eventRedPointInterface;
    }

    public void setEventRedPointInterface(EventRedPointInterface eventRedPointInterface) {
        this.eventRedPointInterface = eventRedPointInterface;
    }

    private GuideLayerInterface guideLayerInterface;

    public GuideLayerInterface getGuideLayerInterface() {
        return guideLayerInterface;
    }

    public void setGuideLayerInterface(GuideLayerInterface guideLayerInterface) {
        this.guideLayerInterface = guideLayerInterface;
    }

    /**
     * No check links the stored object to sceneId. Any implementation may be placed here whatever
     * the scene.
     */
    private OpenChestInterface openChestInterface;

    public OpenChestInterface getOpenChestInterface() {
        return openChestInterface;
    }

    public void setOpenChestInterface(OpenChestInterface openChestInterface) {
        this.openChestInterface = openChestInterface;
    }

    /**
     * Same get and set rules as every other interface slot here.
     */
    private StaticsInfoPanelInterface staticsInfoPanelInterface;

    public StaticsInfoPanelInterface getStaticsInfoPanelInterface() {
        return staticsInfoPanelInterface;
    }

    public void setStaticsInfoPanelInterface(StaticsInfoPanelInterface staticsInfoPanelInterface) {
        this.staticsInfoPanelInterface = staticsInfoPanelInterface;
    }

    private ProfileInfoPanelInterface profileInfoPanelInterface;

    public ProfileInfoPanelInterface getProfileInfoPanelInterface() {
        return profileInfoPanelInterface;
    }

    public void setProfileInfoPanelInterface(ProfileInfoPanelInterface profileInfoPanelInterface) {
        this.profileInfoPanelInterface = profileInfoPanelInterface;
    }

    private EquipInfoPanelInterface equipInfoPanelInterface;

    public EquipInfoPanelInterface getEquipInfoPanelInterface() {
        return equipInfoPanelInterface;
    }

    public void setEquipInfoPanelInterface(EquipInfoPanelInterface equipInfoPanelInterface) {
        this.equipInfoPanelInterface = equipInfoPanelInterface;
    }

    private SalePanelInterface salePanelInterface;

    public SalePanelInterface getSalePanelInterface() {
        return salePanelInterface;
    }

    public void setSalePanelInterface(SalePanelInterface salePanelInterface) {
        this.salePanelInterface = salePanelInterface;
    }

    /**
     * The setter's parameter is named scene, but it is stored the same way as the other slots.
     */
    private BaseSceneInterface baseSceneInterface;
    public BaseSceneInterface getBaseSceneInterface(){
        return baseSceneInterface;
    }

    public void setBaseSceneInterface(BaseSceneInterface scene){
        baseSceneInterface = scene;
    }

    /**
     * Returns the value passed to the constructor; nothing else ever writes it.
     */
    public int getSceneId() {
        return sceneId;
    }

    /**
     * Null until setPopWindowInterface runs, and replaced in full by each later call.
     */
    private PopWindowInterface popWindowInterface;

    public PopWindowInterface getPopWindowInterface() {
        return popWindowInterface;
    }

    public void setPopWindowInterface(PopWindowInterface popWindowInterface) {
        this.popWindowInterface = popWindowInterface;
    }

    private AdventureSelectInterface adventureSelectInterface;
    public AdventureSelectInterface getAdventureSelectInterface() {
        return adventureSelectInterface;
    }

    public void setAdventureSelectInterface(AdventureSelectInterface adventureSelectInterface) {
        this.adventureSelectInterface = adventureSelectInterface;
    }

    private AdventureSelectPanelInterface adventureSelectPanelInterface;
    public AdventureSelectPanelInterface getAdventureSelectPanelInterface() {
        return adventureSelectPanelInterface;
    }

    public void setAdventureSelectPanelInterface(AdventureSelectPanelInterface adventureSelectPanelInterface) {
        this.adventureSelectPanelInterface = adventureSelectPanelInterface;
    }

    /**
     * Starts null. The setter below stores its argument as it is, null included.
     */
    private UpgradePanelInterface upgradePanelInterface;
    public UpgradePanelInterface getUpgradePanelInterface() {
        return upgradePanelInterface;
    }

    public void setUpgradePanelInterface(UpgradePanelInterface upgradePanelInterface) {
        this.upgradePanelInterface = upgradePanelInterface;
    }

    /**
     * A plain flag that is false by default, with no tie to sceneId or to any slot. setMenu stores
     * it as given and isMenu reads it back.
     */
    private boolean isMenu = false;

    /**
     * Java lets this method share its name with the field it returns.
     */
    public boolean isMenu() {
        return isMenu;
    }

    public void setMenu(boolean menu) {
        isMenu = menu;
    }

    private EquipPanelInterface equipPanelInterface;
    public EquipPanelInterface getEquipPanelInterface() {
        return equipPanelInterface;
    }

    public void setEquipPanelInterface(EquipPanelInterface equipPanelInterface) {
        this.equipPanelInterface = equipPanelInterface;
    }

    /**
     * Holds one reference. Reading it returns that same object, not a copy.
     */
    private BackpackInterface backpackInterface;

    public BackpackInterface getBackpackInterface() {
        return backpackInterface;
    }

    public void setBackpackInterface(BackpackInterface backpackInterface) {
        this.backpackInterface = backpackInterface;
    }

    private ChestBehaviourInterface chestBehaviourInterface;

    public ChestBehaviourInterface getChestBehaviourInterface() {
        return chestBehaviourInterface;
    }

    public void setChestBehaviourInterface(ChestBehaviourInterface chestBehaviourInterface) {
        this.chestBehaviourInterface = chestBehaviourInterface;
    }

    /**
     * Null until its setter is called; nothing here clears it on its own.
     */
    private DailyTaskPanelInterface dailyTaskPanelInterface;

    public DailyTaskPanelInterface getDailyTaskPanelInterface() {
        return dailyTaskPanelInterface;
    }

    public void setDailyTaskPanelInterface(DailyTaskPanelInterface dailyTaskPanelInterface) {
        this.dailyTaskPanelInterface = dailyTaskPanelInterface;
    }

    private OpeningChestInterface openingChestInterface;
    public OpeningChestInterface getOpeningChestInterface() {
        return openingChestInterface;
    }

    public void setOpeningChestInterface(OpeningChestInterface openingChestInterface) {
        this.openingChestInterface = openingChestInterface;
    }

    /**
     * Setting this slot has no effect on eventPanelInterface or eventRedPointInterface, which are
     * separate fields.
     */
    private EventBarInterface eventBarInterface;

    public EventBarInterface getEventBarInterface() {
        return eventBarInterface;
    }

    public void setEventBarInterface(EventBarInterface eventBarInterface) {
        this.eventBarInterface = eventBarInterface;
    }

    private EventPanelInterface eventPanelInterface;

    public EventPanelInterface getEventPanelInterface() {
        return eventPanelInterface;
    }

    public void setEventPanelInterface(EventPanelInterface eventPanelInterface) {
        this.eventPanelInterface = eventPanelInterface;
    }

    private RoleSelectBarInterface roleSelectBarInterface;

    public RoleSelectBarInterface getRoleSelectBarInterface() {
        return roleSelectBarInterface;
    }

    public void setRoleSelectBarInterface(RoleSelectBarInterface roleSelectBarInterface) {
        this.roleSelectBarInterface = roleSelectBarInterface;
    }

    /**
     * Starts null, and each setter call replaces the previous value.
     */
    private AssetsPanelInterface assetsPanelInterface;

    public AssetsPanelInterface getAssetsPanelInterface() {
        return assetsPanelInterface;
    }

    public void setAssetsPanelInterface(AssetsPanelInterface assetsPanelInterface) {
        this.assetsPanelInterface = assetsPanelInterface;
    }

    private EditPanelInterface editPanelInterface;

    public EditPanelInterface getEditPanelInterface() {
        return editPanelInterface;
    }

    public void setEditPanelInterface(EditPanelInterface editPanelInterface) {
        this.editPanelInterface = editPanelInterface;
    }

    private GameModePanelInterface gameModePanelInterface;

    public GameModePanelInterface getGameModePanelInterface() {
        return gameModePanelInterface;
    }

    public void setGameModePanelInterface(GameModePanelInterface gameModePanelInterface) {
        this.gameModePanelInterface = gameModePanelInterface;
    }

    /**
     * Same rules as the other slots: null by default and replaced outright by the setter.
     */
    private RolePlatformInterface rolePlatformInterface;

    public RolePlatformInterface getRolePlatformInterface() {
        return rolePlatformInterface;
    }

    public void setRolePlatformInterface(RolePlatformInterface rolePlatformInterface) {
        this.rolePlatformInterface = rolePlatformInterface;
    }

    private ShopPanelInterface shopPanelInterface;

    public ShopPanelInterface getShopPanelInterface() {
        return shopPanelInterface;
    }

    public void setShopPanelInterface(ShopPanelInterface shopPanelInterface) {
        this.shopPanelInterface = shopPanelInterface;
    }

    private OptionPanelInterface optionPanelInterface;

    public OptionPanelInterface getOptionPanelInterface() {
        return optionPanelInterface;
    }

    public void setOptionPanelInterface(OptionPanelInterface optionPanelInterface) {
        this.optionPanelInterface = optionPanelInterface;
    }

    /**
     * The field and accessor names use charSelect, while the type is
     * CharacterSelectPanelInterface.
     */
    private CharacterSelectPanelInterface charSelectPanelInterface;

    public CharacterSelectPanelInterface getCharSelectPanelInterface() {
        return charSelectPanelInterface;
    }

    public void setCharSelectPanelInterface(CharacterSelectPanelInterface charSelectPanelInterface) {
        this.charSelectPanelInterface = charSelectPanelInterface;
    }

    private PausePanelInterface pausePanelInterface;

    public PausePanelInterface getPausePanelInterface() {
        return pausePanelInterface;
    }

    public void setPausePanelInterface(PausePanelInterface pausePanelInterface) {
        this.pausePanelInterface = pausePanelInterface;
    }

    /**
     * The last slot, following the same null-until-set, last-write-wins rule as the rest.
     */
    private DevelopPanelInterface developPanelInterface;
    public DevelopPanelInterface getDevelopPanelInterface(){
        return developPanelInterface;
    }
    public void setDevelopPanelInterface(DevelopPanelInterface developPanelInterface){
        this.developPanelInterface = developPanelInterface;
    }
}
