/*
 * A single shared AssetManager that queues and unloads texture atlases, Spine skeleton data, music
 * and sound effects. Every queued file name goes through the overridden load(), which records it
 * in loads so that unloadAllExcept() can later drop everything except listed names and music.
 * Music tracks, UI sounds and role skill sounds are picked by integer indices into fixed path
 * tables. Scene-based methods decide which of them to queue or unload. The load methods only queue
 * assets: update() or finishLoading() must run before the play methods find them loaded, and the
 * play methods stay silent otherwise.
 */
package com.drametra.archery.managers;

import com.drametra.archery.common.Role;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.SkeletonDataLoader;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AM extends AssetManager {
   /**
    * Null until instance() is first called, and again after relInstance().
    */
   private static AM s_instance = null;
   /**
    * Holds each file name passed to load(), in call order and with duplicates. It is emptied by
    * unloadAllExcept().
    */
   private List<String> loads = new ArrayList();
   public static final String[] preLoadTexAtlsNames = new String[]{};
   private static final String sound_prefix = "data/audio/sound/";
   private static final String sound_suffix = ".ogg";
   private static final String sound_suffix2 = ".ogg";
   private static final String[] musics = new String[]{"data/audio/music/b_main.ogg", "data/audio/music/b_win.ogg", "data/audio/music/b_lose.ogg", "data/audio/music/b_fight.ogg"};
   /**
    * Caches the Music object for each MUSIC_* index. An entry stays null until playMusic() finds
    * that track loaded, and unloadMusic() resets it.
    */
   private Music[] music = new Music[]{null, null, null, null};
   /**
    * Rows are indexed by role id and columns by SKILL_START, SKILL_CAST and SKILL_HIT; a null
    * entry means that sound does not exist. For example, role 9 with SKILL_CAST resolves to
    * data/audio/sound/s_maui_cast.ogg.
    */
   private static final String[][] roleSkillSounds = new String[][]{{null, null, null}, {"s_apollo_start", "s_apollo_cast", "s_apollo_hit"}, {"s_kimgang_start", "s_kimgang_cast", "s_kimgang_hit"}, {null, "s_frank_cast", null}, {null, "s_newton_cast", "s_newton_hit"}, {"s_hippolyta_start", "s_hippolyta_cast", "s_hippolyta_hit"}, {null, "s_nijia_cast", null}, {"s_red_start", "s_red_cast", "s_red_hit"}, {null, "s_captain_cast", null}, {null, "s_maui_cast", null}, {null, "s_andrew_cast", "s_andrew_hit"}, {null, "s_rosa_cast", "s_rosa_hit"}, {null, "s_rainbow_cast", "s_rainbow_hit"}, {null, "s_merlin_cast", "s_merlin_hit"}, {"s_alwalead_start", "s_alwalead_cast", "s_alwalead_hit"}, {null, "s_beard_cast", null}};
   public static final int MUSIC_MAIN = 0;
   public static final int MUSIC_WIN = 1;
   public static final int MUSIC_LOSE = 2;
   public static final int MUSIC_FIGHT = 3;
   public static final String[] uiSound = new String[]{"s_button_normal", "s_switch", "s_chestopen", "s_chestunlock", "s_itemshow", "s_charge", "s_ability", "s_shoot", "s_heavy", "s_blood", "s_boom", "s_levelup", "s_thunder", "s_buttonwrong"};
   public static final int SOUND_NORMAL_BTN = 0;
   public static final int SOUND_SWITCH = 1;
   public static final int SOUND_CHEST_OPEN = 2;
   public static final int SOUND_CHEST_UNLOCK = 3;
   public static final int SOUND_ITEM_SHOW = 4;
   public static final int SOUND_CHARGE = 5;
   public static final int SOUND_ABILITY = 6;
   public static final int SOUND_SHOOT = 7;
   public static final int SOUND_HEAVY = 8;
   public static final int SOUND_BLOOD = 9;
   public static final int SOUND_BOOM = 10;
   public static final int SOUND_LEVEL_UP = 11;
   public static final int SOUND_THUNDER = 12;
   public static final int SOUND_BUTTON_WRONG = 13;
   /**
    * Uses its own index space: SOUND_EQUIP is 0, the same value as SOUND_NORMAL_BTN. Indices
    * therefore have to go to playUISound2 and loadUISound2, not to the uiSound methods.
    */
   public static final String[] uiSound2 = new String[]{"s_equip", "s_sell", "s_upgradefail", "s_upgradesuccess"};
   public static final int SOUND_EQUIP = 0;
   public static final int SOUND_SELL = 1;
   public static final int SOUND_UPGRADE_FAIL = 2;
   public static final int SOUND_UPGRADE_SUCCESS = 3;
   public static final int SKILL_START = 0;
   public static final int SKILL_CAST = 1;
   public static final int SKILL_HIT = 2;
   private boolean changedToFight = false;

   /**
    * Created lazily. SkeletonDataLoader is registered for SkeletonData.class so that Spine
    * skeleton files can be loaded through this manager.
    */
   public static AM instance() {
      if(s_instance == null) {
         s_instance = new AM();
         s_instance.setLoader(SkeletonData.class, new SkeletonDataLoader(new InternalFileHandleResolver()));
      }

      return s_instance;
   }

   /**
    * Destroys the manager and then clears the reference, so the next instance() call builds a
    * fresh manager.
    */
   public static void relInstance() {
      if(s_instance != null) {
         s_instance.destroy();
         s_instance = null;
      }

   }

   private AM() {
   }

   private void init() {
      loadTexAtlas(preLoadTexAtlsNames);
   }

   /**
    * Stops and unloads all four music tracks. dispose() then releases everything else the manager
    * still holds.
    */
   private void destroy() {
      unLoadTexAtlas(preLoadTexAtlsNames);
      this.unloadMusic(0);
      this.unloadMusic(3);
      this.unloadMusic(2);
      this.unloadMusic(1);
      this.dispose();
   }

   /**
    * Skips names in excepts, music paths and names that are not loaded. The list is then cleared
    * completely, so kept assets are no longer tracked. A name recorded twice is passed to unload
    * once per entry, for as long as isLoaded still holds.
    */
   public void unloadAllExcept(String[] excepts) {
      for(int i = 0; i < this.loads.size(); ++i) {
         if(this.isNotIn(this.loads.get(i), excepts) && this.isNotIn(this.loads.get(i), musics) && this.isLoaded(this.loads.get(i))) {
            this.unload(this.loads.get(i));
            System.out.println("unloadAll:" + this.loads.get(i));
         }
      }

      this.loads.clear();
   }

   /**
    * Returns true when val or list is null, so a null excepts array keeps nothing.
    */
   private boolean isNotIn(String val, String[] list) {
      boolean notIn = true;
      if(val != null && list != null) {
         for(int i = 0; i < list.length; ++i) {
            if(val.equals(list[i])) {
               notIn = false;
               break;
            }
         }
      }

      return notIn;
   }

   public void loadTexAtlas(String[] texAtlsNames) {
      for(int i = 0; i < texAtlsNames.length; ++i) {
         this.load(texAtlsNames[i], TextureAtlas.class);
      }

   }

   public void unLoadTexAtlas(String[] texAtlsNames) {
      for(int i = 0; i < texAtlsNames.length; ++i) {
         if(this.isLoaded(texAtlsNames[i])) {
            this.unload(texAtlsNames[i]);
         }
      }

   }

   /**
    * Each call lets update() advance the load queue. It returns true once all queued assets have
    * finished, so callers poll it each frame.
    */
   public boolean isPreLoadOk() {
      boolean isOk = this.update();

      return isOk;
   }

   /**
    * AssetManager's two-argument load passes through here with a null parameter, so every queued
    * name is recorded in loads.
    */
   public synchronized <T> void load(String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
      this.loads.add(fileName);
      System.out.println("load " + fileName);
      super.load(fileName, type, parameter);
   }

   /**
    * Only names that are already loaded reach the manager's unload.
    */
   public synchronized void unload(String fileName) {
      System.out.println("unload " + fileName);
      if(this.isLoaded(fileName)) {
         super.unload(fileName);
      }

   }

   /**
    * If the atlas is not loaded yet, it is queued and finishLoading() blocks until every queued
    * asset is done. All textures of the atlas get linear filtering on each call.
    */
   public TextureAtlas getTexAtls(String texAtlsName) {
      if(!this.isLoaded(texAtlsName, TextureAtlas.class)) {
         this.load(texAtlsName, TextureAtlas.class);
         this.finishLoading();
      }

      TextureAtlas atlas = this.get(texAtlsName, TextureAtlas.class);
      Iterator iterator = atlas.getTextures().iterator();

      while(iterator.hasNext()) {
         Texture tex = (Texture)iterator.next();
         tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      }

      return this.get(texAtlsName, TextureAtlas.class);
   }

   /**
    * Region attachments become Role.Box2dAttachment objects. A path that is missing from the atlas
    * throws a RuntimeException instead of returning null.
    */
   public AtlasAttachmentLoader createAtlasAttachmentLoader(final TextureAtlas atlas) {
      return new AtlasAttachmentLoader(atlas) {
         public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
            Role.Box2dAttachment attachment = new Role.Box2dAttachment(name);
            TextureAtlas.AtlasRegion region = atlas.findRegion(path);
            if(region == null) {
               throw new RuntimeException("Region not found in atlas: " + attachment);
            } else {
               attachment.setRegion(region);
               return attachment;
            }
         }
      };
   }

   /**
    * Queues the track only, and only when sound loading is enabled and the track is not already
    * loaded.
    */
   public void loadMusic(int musicId) {
      if(SV.LOAD_SOUND_EFFECT && !this.isLoaded(musics[musicId], Music.class)) {
         this.load(musics[musicId], Music.class);
      }

   }

   /**
    * Stops the track before unloading it and drops the cached object, so playMusic() fetches the
    * reloaded instance.
    */
   public void unloadMusic(int musicId) {
      this.stopMusic(musicId);
      if(this.isLoaded(musics[musicId], Music.class)) {
         this.unload(musics[musicId]);
         this.music[musicId] = null;
      }

   }

   /**
    * Does nothing while the track is already playing, so repeated calls do not restart it. Volume
    * and looping are applied right after play().
    */
   public void playMusic(int musicId, boolean looping, float volume) {
      if(SV.LOAD_SOUND_EFFECT && GM.instance().getGameData().hasMusic()) {
         if(this.music[musicId] == null && this.isLoaded(musics[musicId], Music.class)) {
            this.music[musicId] = this.get(musics[musicId], Music.class);
         }

         if(this.music[musicId] != null && !this.music[musicId].isPlaying()) {
            this.music[musicId].play();
            this.music[musicId].setVolume(volume);
            this.music[musicId].setLooping(looping);
         }
      }

   }

   public boolean isPlayingMusic(int musicId) {
      return this.music[musicId] != null && this.music[musicId].isPlaying();
   }

   public void playMusic(int musicId, boolean looping) {
      if(SV.LOAD_SOUND_EFFECT) {
         this.playMusic(musicId, looping, 1.0F);
      }

   }

   public void stopMusic(int musicId) {
      if(this.music[musicId] != null) {
         this.music[musicId].stop();
      }

   }

   /**
    * Picks the tracks for a scene. For example, scene 3 keeps or loads main, lose and win and
    * drops fight, while scene 8 keeps main and win and drops lose and fight. An id with no case
    * changes nothing.
    */
   public void loadMusicBySceneId(int sceneId) {
      if(SV.LOAD_SOUND_EFFECT) {
         switch(sceneId) {
         case 1:
            this.unloadMusic(3);
            this.unloadMusic(2);
            this.unloadMusic(1);
            this.loadMusic(0);
            break;
         case 2:
            this.unloadMusic(2);
            this.unloadMusic(1);
            this.loadMusic(3);
            this.loadMusic(0);
            break;
         case 3:
            this.loadMusic(0);
            this.unloadMusic(3);
            this.loadMusic(2);
            this.loadMusic(1);
            break;
         case 4:
            this.unloadMusic(3);
            this.unloadMusic(2);
            this.unloadMusic(1);
            this.loadMusic(0);
            break;
         case 5:
            this.unloadMusic(3);
            this.unloadMusic(2);
            this.unloadMusic(1);
            this.loadMusic(0);
            break;
         case 6:
            this.unloadMusic(3);
            this.unloadMusic(2);
            this.unloadMusic(1);
            this.loadMusic(0);
            break;
         case 7:
            this.unloadMusic(2);
            this.unloadMusic(1);
            this.unloadMusic(3);
            this.loadMusic(0);
            break;
         case 8:
            this.unloadMusic(2);
            this.unloadMusic(3);
            this.loadMusic(0);
            this.loadMusic(1);
         }
      }

   }

   /**
    * A role id of -1 means no role. Null table entries are skipped, so role 3 queues only
    * s_frank_cast.ogg.
    */
   public void loadSoundByRoleId(int roleId) {
      if(SV.LOAD_SOUND_EFFECT && roleId != -1) {
         for(int i = 0; i < 3; ++i) {
            if(roleSkillSounds[roleId][i] != null) {
               this.load("data/audio/sound/" + roleSkillSounds[roleId][i] + ".ogg", Sound.class);
            }
         }

      }
   }

   /**
    * Mirrors loadSoundByRoleId, but unloads only the paths that are currently loaded.
    */
   public void unloadSoundByRoleId(int roleId) {
      if(SV.LOAD_SOUND_EFFECT && roleId != -1) {
         for(int i = 0; i < 3; ++i) {
            if(roleSkillSounds[roleId][i] != null && this.isLoaded("data/audio/sound/" + roleSkillSounds[roleId][i] + ".ogg")) {
               this.unload("data/audio/sound/" + roleSkillSounds[roleId][i] + ".ogg");
            }
         }

      }
   }

   /**
    * The returned instance id is used to set that playback's pitch to SV.SOUND_EFFECT_SPEED. A
    * sound that is not loaded is silently skipped.
    */
   public void playSkillSound(int roleId, int soundType) {
      if(SV.LOAD_SOUND_EFFECT && GM.instance().getGameData().hasSound()) {
         if(roleSkillSounds[roleId][soundType] != null && this.isLoaded("data/audio/sound/" + roleSkillSounds[roleId][soundType] + ".ogg", Sound.class)) {
            Sound sound = (Sound)this.get("data/audio/sound/" + roleSkillSounds[roleId][soundType] + ".ogg");
            long id = sound.play();
            sound.setPitch(id, SV.SOUND_EFFECT_SPEED);
         }

      }
   }

   /**
    * Scenes 2, 7 and 8 queue the same set of UI sounds. Unknown ids queue nothing, and every
    * queued name is also recorded in loads.
    */
   public void loadUISoundBySceneId(int sceneId) {
      if(SV.LOAD_SOUND_EFFECT) {
         switch(sceneId) {
         case 1:
            this.loadUISound(0);
            this.loadUISound(13);
            this.loadUISound(1);
            this.loadUISound(2);
            this.loadUISound(3);
            this.loadUISound(4);
            this.loadUISound(5);
            this.loadUISound2(1);
            break;
         case 2:
            this.loadUISound(0);
            this.loadUISound(6);
            this.loadUISound(8);
            this.loadUISound(7);
            this.loadUISound(9);
            this.loadUISound(10);
            break;
         case 3:
            this.loadUISound(0);
            this.loadUISound(11);
            this.loadUISound2(2);
            this.loadUISound2(3);
            this.loadUISound2(1);
            this.loadUISound(4);
            break;
         case 4:
            this.loadUISound(0);
            break;
         case 5:
            this.loadUISound(0);
            this.loadUISound(13);
            this.loadUISound(12);
            break;
         case 6:
            this.loadUISound(0);
            this.loadUISound(13);
            this.loadUISound2(0);
            this.loadUISound2(1);
            this.loadUISound(4);
            break;
         case 7:
            this.loadUISound(0);
            this.loadUISound(6);
            this.loadUISound(8);
            this.loadUISound(7);
            this.loadUISound(9);
            this.loadUISound(10);
            break;
         default:
            break;
         case 8:
            this.loadUISound(0);
            this.loadUISound(6);
            this.loadUISound(8);
            this.loadUISound(7);
            this.loadUISound(9);
            this.loadUISound(10);
         }
      }

   }

   public void loadUISound(int soundId) {
      if(uiSound[soundId] != null) {
         this.load("data/audio/sound/" + uiSound[soundId] + ".ogg", Sound.class);
      }

   }

   public void loadUISound2(int soundId) {
      if(uiSound2[soundId] != null) {
         this.load("data/audio/sound/" + uiSound2[soundId] + ".ogg", Sound.class);
      }

   }

   /**
    * Plays only if the game data allows sound and the file has finished loading; otherwise the
    * call is silent.
    */
   public void playUISound(int soundId) {
      if(SV.LOAD_SOUND_EFFECT && GM.instance().getGameData().hasSound()) {
         if(uiSound[soundId] != null && this.isLoaded("data/audio/sound/" + uiSound[soundId] + ".ogg", Sound.class)) {
            Sound sound = (Sound)this.get("data/audio/sound/" + uiSound[soundId] + ".ogg");
            sound.play();
         }

      }
   }

   public void playUISound2(int soundId) {
      if(SV.LOAD_SOUND_EFFECT && GM.instance().getGameData().hasSound()) {
         if(uiSound2[soundId] != null && this.isLoaded("data/audio/sound/" + uiSound2[soundId] + ".ogg", Sound.class)) {
            Sound sound = (Sound)this.get("data/audio/sound/" + uiSound2[soundId] + ".ogg");
            sound.play();
         }

      }
   }

   /**
    * This flag is only stored here; this class never reads it to choose an action.
    */
   public boolean isChangeToFight() {
      return this.changedToFight;
   }

   public void setChangeToFight(boolean changedToFight) {
      this.changedToFight = changedToFight;
   }

}
