#!/usr/bin/python3
"""Writes placeholder art, fonts and sounds under src/main/resources/data: texture atlases of
solid shapes (every region the code looks up, plus the skeleton regions of make_skeletons.py),
copies of libGDX's lsans-15 font under each font name, and short silent Ogg Vorbis files.
Needs Pillow, fonts-dejavu-core (DejaVuSans-Bold), vorbis-tools and the gdx 1.11.0 jar in ~/.m2."""
import colorsys, functools, hashlib, os, struct, subprocess, sys, tempfile, wave, zipfile
from PIL import Image, ImageDraw, ImageFont

TOOLS = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(TOOLS, '..', 'src', 'main', 'resources')
sys.path.insert(0, TOOLS)
sys.dont_write_bytecode = True
ROLES = ('apollo kimgang frankenstein newton hippolyta nijia redhood terminator maui andrew rosa '
         'rainbow merlin alwalead missbeard').split()
QUALITY = ['#b4b4b4', '#3cb44b', '#4363d8', '#9b30d8', '#f58231']

# Per atlas: "name WxH flags"; flags: o = ellipse, 9 = nine-patch, t = word from the name,
# t:WORD = this word (_ is a space), #rrggbb[aa] = colour.
SPEC = {
'images/game_ui/game_ui': '''
crd_bg 90x32 #5a1e1e; energy_empty 200x14 #14284a; energy_full 200x14 #28a0ff; hp_empty 200x16 #3c1414
hp_full 200x16 #e02828; dis_sign 64x76 #d2b48c; down_arrow 36x48 t:↓ #ffd700; guide_point 12x12 o #ffffff
panel 320x110 #2a3550; action_bar 420x14 #404858; enemy_face_bg 48x48 o #c83232; self_bg 48x48 o #32b432
vs 64x44 t #ffb400; battle_face_bg 64x90 #2d2d3c; role_die 56x56 o t:DEAD #505050; hpbg 80x10 #3c1414
hp 80x10 #e02828; you_turn_bg 320x80 #1e3c78; cancel 64x64 o t:CANCEL #a02020; pause_btn 50x50 t:II #5078c8
chilun 52x52 o #8c8c8c; x1 32x22 t:x1 #3cb44b; x2 32x22 t:x2 #f58231; fight 220x80 t:FIGHT! #d23c14
camera_btn 50x50 t:CAM #4696b4; black 8x8 #000000''',
'images/realtime_game_ui/realtime_game_ui': '''
guide_point 12x12 o #ffffff; black 8x8 #000000; face_bg 360x200 #2a3550; coin 32x32 o #ffc800
gem 32x32 o #28c8ff; headshot 64x64 o #d22828; cancel 64x64 o t:CANCEL #a02020; pause_btn 50x50 t:II #5078c8
back 50x50 t:BACK #5078c8''',
'images/menu_ui/menu_ui': '''
s 30x30 t:S #e6194b; a 30x30 t:A #f58231; b 30x30 t:B #ffe119; c 30x30 t:C #3cb44b; d 30x30 t:D #4363d8
sky1 16x16 #87c8f0; cloud1 180x60 o #f0f0fa; cloud2 140x50 o #e6e6f5; engine 110x90 #6e6e78
wall2 120x400 #785a3c; wall1 695x320 #a08260; helm 160x160 o #8c5a28; floor 700x80 #5a4632
bubble 150x60 o #ffffff; exit_btn 60x40 9 #c83c3c; role_edit_bg1 150x280 #3c5a78; role_edit_bg2 150x280 #46648c
role_edit_bg3 100x280 #3c5a78; backpack_bg 48x48 9 #283246; scrollbar_bg 12x24 9 #141e2d; scrollbar_knob 12x36 #c8c8dc
pos_select 68x70 #ffdc00a0; backpack_item_bg 64x68 #3c4660; time 60x24 #d2b48c; diamond 28x28 o #28c8ff
unselect_page 130x40 #505a6e; edit_panel 48x48 9 #2d3850; selected_page 130x48 #6e8cc8; bg 280x110 #283246
sphere_bg 75x70 #465064; head_bg 75x70 #465064; body_bg 75x70 #465064; foot_bg 75x70 #465064
sale_btn 90x90 o t:SALE #e6194b
hand_bg 75x70 #465064; ornament_bg 75x70 #465064; mask 8x8 #000000a0; exit_str 260x50 t:EXIT_GAME? #a03232
btn_board 70x290 #5a4632; game_mode_btn_bg 210x90 #d28c28; game_mode_btn_gray 210x90 #6e6e6e
quick_play_btn_icon 60x60 o #e6194b; quick_play_btn_icon_gray 60x60 o #5a5a5a
quick_play_btn_text 110x36 t:QUICK_PLAY #e6194b; quick_play_btn_text_gray 110x36 t:QUICK_PLAY #5a5a5a
adventure_btn_icon 60x60 o #3cb44b; adventure_btn_text 110x36 t:ADVENTURE #3cb44b
moregames_btn_icon 60x60 o #4363d8; moregames_btn_text 110x36 t:MORE_GAMES #4363d8; red_point 18x18 o #ff1e1e
btn_handle 40x40 o #8c6e46; exp_bar 180x14 #ffc828; exp_bar_bg 180x14 #463c14''',
'images/common_ui/common_ui': '''
backpack_bg 48x48 9 #283246; scrollbar_bg 12x24 9 #141e2d; scrollbar_knob 12x36 #c8c8dc; pos_select 68x70 #ffdc00a0
backpack_item_bg 64x68 #3c4660; can_tap 68x76 t:TAP #3cb44b; role_bg 76x84 #3c4660; black 8x8 #000000
lvbg 80x24 #1e1e28; coin_bg 110x28 #1e1e28; coin 30x30 o #ffc800; daily_bouns_shadow_bg 560x250 #00000064
daily_bouns_bg1 130x118 #a0906e; daily_bouns_bg_3 130x118 #d2a028; diamond2 50x50 o #28c8ff; already_get 40x40 o t:OK #3cb44b
daily_bouns_btn_bg 560x70 #283246; big_red_btn 170x54 #d23232; daily_progress_bg 480x20 #282832; node_bg 24x24 o #505064
daily_progress_full 480x20 #ffc828; node_full 24x24 o #ffc828; award1 56x56 #e6194b; award2 56x56 #3cb44b
award3 56x56 #4363d8; award4 56x56 #f58231; selected 40x40 o t:✓ #3cb44b; panel_bg 48x48 9 #1e283c
task_item_bg 48x48 9 #c8bea0; red_btn 110x46 #d23232; gray_btn 110x46 #6e6e6e; diamond 36x36 o #28c8ff
equip_panel 48x48 9 #283246; name_bg 200x30 #464e64; equiped_flag 40x40 o t:E #3cb44b; line 12x2 9 #a0a0b4
yellow_btn 110x46 #e6c828; event_btn 110x44 t:EVENTS #d28c28; red_point 18x18 o #ff1e1e; mask 8x8 #000000a0
shop_unselect 120x70 #505a6e; shop_panel 48x48 9 #beb4a0; title_bg 260x56 #6e4628; event_title 160x34 t:EVENTS #f0b428
shop_close 44x44 o t:X #c83232; shop_select 120x70 #6e8cc8; gem_icon 120x120 o #28c8ff; coin_icon 120x120 o #ffc800
pop_window 48x48 9 #2d3850; title_oops 160x40 t:OOPS! #f0b428; blue_btn 140x50 #3264c8; shadow_bg 48x48 9 #00000064
title_rate 200x40 t:RATE_US #f0b428; rate_star 48x48 o #ffdc00; edit_panel 48x48 9 #2d3850; role_mask 64x68 #000000a0
role_lock 26x30 #c8a028; role_bar_bg 345x110 #1e283c; highest_score_bg 200x44 #32405a; back_btn 50x50 t:BACK #5078c8
shop 48x48 t:SHOP #d28c28; option 48x48 t:OPT #7878a0; chest_0 100x80 #b4b4b4; chest_1 100x80 #3cb44b
chest_2 100x80 #4363d8; chest_3 100x80 #9b30d8; chest_4 100x80 #f58231; lock_0 30x36 #6e6e6e; lock_1 30x36 #286e32
lock_2 30x36 #283c8c; lock_3 30x36 #5a1e82; lock_4 30x36 #a0501e; sale_title 240x50 t:SALE #e6194b
sale_bg 280x300 #32405a; adfree 90x40 t:NO_ADS #3cb44b; off_63 90x50 o t:63%_OFF #e6194b; sale1 240x100 #465a78
daily_bouns_chest 100x80 #d2a028; off_70 90x50 o t:70%_OFF #e6194b; sale2 260x100 #465a78; sale_mask 48x48 9 #000000a0
shop_title 160x40 t:SHOP #f0b428; shop_item_bg 176x150 #32405a; shop_chest 140x80 #d2a028; shop_buy_btn 100x40 #3cb44b
little_diamond 24x24 o #28c8ff; diamond1 60x50 o #50b4ff; diamond3 100x60 o #3ca0ff; most_popular 70x40 o t:POPULAR #e6194b
diamond4 110x70 o #288cff; diamond5 120x70 o #1478f0; diamond6 130x70 o #0a64dc; best_value 70x40 o t:BEST #e6194b
daily_sale_bg 48x48 9 #32405a; daily_sale_gem_bg 300x317 #e6d7b4; 83_off 160x50 t:83%_OFF #e6194b
daily_sale_coin 90x90 o #ffc800; daily_sale_gem 90x90 o #28c8ff; plus 40x40 t:+ #ffffff; shop_box 40x40 #d2a028
shop_diamond 40x40 o #28c8ff; daily_sale_watch 40x40 o #e6194b; event_bar_bg 800x110 #1e283c
window_bg 48x48 9 #2d3850; close 44x44 o t:X #c83232; panel 48x48 9 #283246; buy_btn 48x48 9 #3cb44b
go_left 50x70 t:< #d28c28; go_right 50x70 t:> #d28c28; little_coin 24x24 o #ffc800
captain_ice 70x70 #96d2ff; daily_bouns_coin 70x70 o #ffc800; alwalead 70x70 #c86432; skill_icon 40x40 o t:SKILL #9b30d8
headshot_icon 40x40 o t:HEAD #d22828; chest_icon 40x40 t:CHEST #d2a028; sell_icon 40x40 t:SELL #e6c828
win_icon 40x40 o t:WIN #3cb44b; chaosrift_icon 40x40 o t:RIFT #7828c8''',
'images/adventure_ui/adventure_ui': '''
xuanwo 200x200 o #7828c8; shop_panel 48x48 9 #beb4a0; shop_close 44x44 o t:X #c83232; panel_bg 48x48 9 #1e283c
item 560x44 #d2c8b4; select 560x44 #ffdc0060; map 800x480 #6ea050; level_on 60x60 o #ffc828; level_off 60x60 o #6e6e6e
level_get 30x30 o t:✓ #3cb44b; level_arrow 30x40 t:↓ #e6194b; cloud1 220x80 o #f0f0fa; cloud2 180x70 o #e6e6f5
diff_btn 140x140 #5a4632; normal 80x80 o t:NORMAL #3cb44b; hard 80x80 o t:HARD #4363d8; expert 80x80 o t:EXPERT #9b30d8
master 80x80 o t:MASTER #f58231; torment 80x80 o t:TORMENT #d21e1e''',
'images/chaos_rift_ui/chaos_rift_ui': '''
panel 48x48 9 #2d3850; shadow_bg 48x48 9 #00000064; selected 260x44 #ffdc00a0; item 260x44 #465064
check_btn_bg 30x30 #505a6e; check_btn_knob 30x30 o #3cb44b; check_gem 24x24 o #28c8ff; buy_btn 48x48 9 #3cb44b
coin 24x24 o #ffc800''',
'images/option_ui/option_ui': '''
mask 8x8 #000000a0; window_bg 48x48 9 #2d3850; window_panel 48x48 9 #1e283c; close 44x44 o t:X #c83232
str_panel 300x70 #6e4628; option_str 160x36 t:OPTIONS #f0b428; music_off 72x72 t:MUSIC #6e6e6e; music_on 72x72 t:MUSIC #3cb44b
sound_off 72x72 t:SOUND #6e6e6e; sound_on 72x72 t:SOUND #3cb44b; notification_off 72x72 t:NOTIFY #6e6e6e
notification_on 72x72 t:NOTIFY #3cb44b; develop 72x72 t:DEV #4363d8; exit 72x72 t:EXIT #d23232; continue 72x72 t:PLAY #3cb44b''',
'images/equip_icon/equip_icon': '''
selected 20x20 o t:E #3cb44b; name_bg 220x30 #464e64; arrow 40x30 t:→ #ffc828
chest0_1 120x60 #b4b4b4; chest1_1 120x60 #3cb44b; chest2_1 120x60 #4363d8; chest3_1 120x60 #9b30d8; chest4_1 120x60 #f58231
chest0_2 120x60 #8c8c8c; chest1_2 120x60 #288c37; chest2_2 120x60 #2d46a0; chest3_2 120x60 #6e1e9b; chest4_2 120x60 #b45f23''',
'images/result_ui/result_ui': '''
exp_bg 160x14 #463c14; exp_full 160x14 #ffc828; result_role_face_bg 150x200 #32405a; bg 800x480 #2d3c5a
mask 8x8 #000000; face_bg 470x240 #1e283c; crown_bg 260x70 #32405a; chest 120x100 #d2a028
gold_crown 40x36 o #ffc828; gray_crown 40x36 o #6e6e6e''',
'images/guide_ui/guide_ui': '''
black 8x8 #000000; hand1 50x60 o #ffdcb4; hand2 50x60 o #e6b48c; face_bg 170x200 #32405a; dialog 620x120 #f0f0e6
continue_text 110x30 t:TAP_TO #505050; continue 40x30 t:GO #3cb44b; kezhi 400x240 t:COUNTERS #6e4628''',
'images/loading_ui/loading_ui': '''
loading_title 400x160 t:ARCHERY #d28c28; loading_word 180x36 t:LOADING... #3c3c50; loading_cricle 40x40 o #ffc828
black 8x8 #000000''',
'images/amazon_map/amazon_map': '''
sky 16x16 #87c8f0; mark 8x8 #00000096; cloud1 160x50 o; cloud2 120x40 o; cloud3 200x60 o; mountain 400x140
far_tree3 90x150; far_tree4 70x130; far_tree1 80x160; far_tree2 100x140; mid_ground 16x16; mid_grass1 120x30
mid_grass2 90x26; mid_tree2 110x190; mid_tree1 130x220; near_grass1 120x30; near_grass2 100x28; mid_hill 300x70
ground 512x200; deep_ground 16x16''',
'images/castle_map/castle_map': '''
mark 8x8 #00000096; wall 300x360; hole 200x240 #1e1414; pic1 100x130; pic2 90x110; zhu_ding 120x40
b4 110x90; b2 80x100; b1 100x80; b3 120x100; bone1 60x24; bone2 70x30; ground 512x200; deep_ground 16x16
pic3 80x100; zhu1 90x400; zhu2 90x400''',
'images/dust_map/dust_map': '''
sky 16x16 #f0c88c; mark 8x8 #00000096; sun 160x160 o #ffdc50; cloud1 160x50 o; cloud2 120x40 o; cloud3 200x60 o
mountain1 400x150; gold_tower2 200x180; bone 80x30; gold_tower1 260x240; sphinx 220x140; ground2 16x16
hill1 300x60; hill2 260x50; hill3 340x70; stone3 70x40; stone2 60x36; stone1 50x30; mountain2 360x120
magic_lamp 80x40 o; tree 100x200; guideboard 70x110; jar1 50x70 o; jar2 60x80 o; grass2 90x30; cactus 60x120
ground 512x250; ground3 16x16''',
'images/ice_map/ice_map': '''
sky 16x16 #1e2850; star1 10x10 o #ffffc8; star2 6x6 o #ffffc8; mark 8x8 #00000096; hill 360x100; tree 60x150
mid_ground 16x16; ice_room 160x100 o; ice_boat 200x70; ice_mountain 260x180; bone 80x30; ice1 60x50; ice2 80x40
ground 512x200; deep_ground 16x16''',
'images/science_map/science_map': '''
sky 16x16 #32285a; mid_ground 16x16; star 10x10 o #ffffc8; mark 8x8 #00000096; cloud1 160x50 o; cloud2 120x40 o
cloud3 200x60 o; mountain 420x160; far_building1 100x260; far_building2 120x200; mid_building2 140x240
mid_building3 160x200; mid_building4 130x280; ground 512x320; deep_ground 16x16''',
'roles/apollo/apollo_gu': 'jian 100x20; tuowei 120x12 #ffffff80',
'roles/kimgang/kimgang_gu': 'wuqi 50x40 o',
'roles/hippolyta/hippolyta_gu': 'weapon 100x50',
'roles/nijia/nijia_gu': 'weapon 50x50 o',
'roles/terminator/terminator_gu': 'shoulei 28x28 o',
'roles/maui/maui_gu': 'wuqi 70x40',
'roles/andrew/andrew_gu': 'phone_front 24x40',
'roles/rainbow/rainbow_gu': 'wuqi 40x40 o',
'roles/merlin/merlin_gu': 'huoqiu 40x40 o #ff6414',
'anims/gameover': 'gameover_fx 500x150 t:GAME_OVER #c83c3c',
'images/result_ui/jiesuan': 'jiesuan_fx_victory 400x90 t:VICTORY #ffc828; jiesuan_fx_deffeat 400x90 t:DEFEAT #a02828',
'images/result_ui/skeleton': 'skeleton_fx_success 240x90 t:SUCCESS #3cb44b; skeleton_fx_faild 240x90 t:FAILED #c83232',
}
for m in 'amazon castle dust ice science'.split():  # platforms: sizes the map XML bodies follow
	SPEC['images/%s_map/%s_map' % (m, m)] += '\np1 240x40 #8c6432; p2 180x40 #785028; p3 140x40 #a0783c'
# Scenery colours by keyword (first match), when a line gives none.
KEYS = [('cloud', (240, 240, 250)), ('mountain', (110, 120, 140)), ('hill', (150, 130, 100)),
	('tree', (50, 130, 60)), ('grass', (80, 170, 60)), ('cactus', (60, 150, 70)), ('ground', (120, 85, 50)),
	('ice', (180, 220, 255)), ('bone', (230, 230, 210)), ('building', (90, 90, 130)), ('stone', (130, 130, 130)),
	('gold', (220, 180, 60)), ('zhu', (140, 120, 100)), ('wall', (120, 100, 80))]


def roles_spec():
	"""Regions named per hero, quality and equipment set."""
	s = {}
	for i, r in enumerate(ROLES, 1):
		c = '#%02x%02x%02x' % tuple(int(v * 255) for v in colorsys.hsv_to_rgb((i - 1) / 15, .7, .85))
		w = 't:' + r[:3].upper() + ' ' + c
		s.setdefault('images/game_ui/game_ui', []).extend(['battle_face%d 56x56 o %s' % (i, w), 'action_face%d 40x40 o %s' % (i, w)])
		s.setdefault('images/common_ui/common_ui', []).extend(['team_face%d 64x72 %s' % (i, w), 'role%d 60x64 %s' % (i, w),
			'role_img%d 140x170 %s' % (i, w)])
		if i in (1, 2, 8, 10, 11):
			s.setdefault('images/guide_ui/guide_ui', []).append('role%d 160x200 %s' % (i, w))
		s.setdefault('roles/%s/%s_gu' % (r, r), []).append('%s 128x128 %s' % (r, w))
		for t in range(1, 7):
			s.setdefault('images/equip_icon/equip_icon', []).append('set%d_%d 64x64 %s t:%d-%d %s' % (i, t, 'o' if t == 1 else 'i', i, t, c))
	for q in range(5):
		s['images/equip_icon/equip_icon'].append('equip_bg%d 64x64 %s' % (q, QUALITY[q]))
	for t, c in enumerate(['#e6194b', '#3cb44b', '#4363d8']):
		for a, z in (('images/game_ui/game_ui', 24), ('images/common_ui/common_ui', 30)):
			s[a].append('role_type%d %dx%d o t:%d %s' % (t, z, z, t + 1, c))
		s['images/game_ui/game_ui'].append('role_type%d_s 20x20 o t:%d %s' % (t, t + 1, c))
	return s


def colour(name, flag):
	if flag:
		h = flag[1:]
		return tuple(int(h[i:i + 2], 16) for i in range(0, len(h), 2)) + ((255,) if len(h) == 6 else ())
	if name.endswith('_gu'):  # hurt look: the part's colour turned red
		c = colour(name[:-3], None)
		return ((c[0] + 510) // 3, c[1] // 3, c[2] // 3, 255)
	j = hashlib.md5(name.encode()).digest()
	for k, c in KEYS:
		if k in name:
			return tuple(max(0, min(255, v + j[n] % 50 - 25)) for n, v in enumerate(c)) + (255,)
	return tuple(int(v * 255) for v in colorsys.hsv_to_rgb(j[0] / 255, .65, .8)) + (255,)


@functools.lru_cache(None)
def font(size):
	return ImageFont.truetype('/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf', size)


def splits(w, h):
	return min(8, w // 3), min(8, h // 3)


def tile(name, w, h, flags):
	"""One region image with 2 px of its own colour around it, so linear filtering never reads a neighbour."""
	c = colour(name, next((f for f in flags if f[0] == '#'), None))
	im = Image.new('RGBA', (w + 4, h + 4), (0, 0, 0, 0))
	d = ImageDraw.Draw(im)
	if 'o' in flags:
		d.ellipse((2, 2, w + 1, h + 1), fill=c)
	elif 'i' in flags:
		d.rectangle((2 + w // 6, 2 + h // 6, w + 1 - w // 6, h + 1 - h // 6), fill=c)
	else:
		d.rectangle((0, 0, w + 3, h + 3), fill=c)
		b = min(splits(w, h)) // 2
		if '9' in flags and b:
			d.rectangle((2 + b, 2 + b, w + 1 - b, h + 1 - b), fill=tuple(min(255, v + 50) for v in c[:3]) + c[3:])
	word = next((f[2:].replace('_', ' ') for f in flags if f.startswith('t:')), None)
	if 't' in flags:
		word = name.upper().replace('_BTN', '').replace('_', ' ')
	if word:
		size, room = max(8, min(h * 6 // 10, 28)), w * 2 // 3 if 'i' in flags else w - 4
		while size > 8 and d.textlength(word, font=font(size)) > room:
			size -= 1
		dark = c[0] * .3 + c[1] * .59 + c[2] * .11 > 150
		d.text((w / 2 + 2, h / 2 + 2), word, font=font(size), anchor='mm', fill=(0, 0, 0) if dark else (255, 255, 255))
	return im


def shelf(todo, pw):
	"""First fit by decreasing height: each region goes on the first shelf with room left."""
	shelves, placed, left = [], [], []  # shelves: [y, height, used width]
	for name, t in todo:
		w, h = t[0].size
		s = next((s for s in shelves if s[2] + w <= pw and h <= s[1]), None)
		if s is None:
			y = shelves[-1][0] + shelves[-1][1] if shelves else 0
			if y + h > 2048:
				left.append((name, t))
				continue
			s = [y, h, 0]
			shelves.append(s)
		placed.append((name, s[2], s[0], t))
		s[2] += w
	ph = 16
	while shelves and ph < shelves[-1][0] + shelves[-1][1]:
		ph *= 2
	return pw, ph, placed, left


def pack(tiles):
	"""Shelf packing, tallest first, into the smallest power-of-two pages up to 2048x2048."""
	pages, todo = [], sorted(tiles.items(), key=lambda t: (-t[1][0].height, t[0]))
	while todo:
		widest = max(t[0].width for _, t in todo)
		tries = [shelf(todo, 2 ** k) for k in range(4, 12) if 2 ** k >= widest]
		pw, ph, placed, todo = min(tries, key=lambda p: (len(p[3]), p[0] * p[1], abs(p[0] - p[1])))
		pages.append((pw, ph, placed))
	return pages


def write_atlas(path, regions):
	tiles = {n: (tile(n, w, h, f), w, h, f) for n, (w, h, f) in regions.items()}
	base = os.path.join(RES, 'data', path)
	os.makedirs(os.path.dirname(base), exist_ok=True)
	out = []
	for k, (pw, ph, placed) in enumerate(pack(tiles)):
		png = os.path.basename(base) + ('' if k == 0 else str(k + 1)) + '.png'
		page = Image.new('RGBA', (pw, ph), (0, 0, 0, 0))
		out.append('\n%s\nsize: %d,%d\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n' % (png, pw, ph))
		for name, x, y, (im, w, h, f) in sorted(placed):
			page.paste(im, (x, y))
			split = '  split: %d, %d, %d, %d\n' % tuple(splits(w, h)[i // 2] for i in range(4)) if '9' in f else ''
			out.append('%s\n  rotate: false\n  xy: %d, %d\n  size: %d, %d\n%s  orig: %d, %d\n  offset: 0, 0\n  index: -1\n'
				% (name, x + 2, y + 2, w, h, split, w, h))
		page.save(os.path.join(os.path.dirname(base), png), optimize=True)
	with open(base + '.atlas', 'w') as fh:
		fh.write(''.join(out))


def atlases():
	import make_skeletons
	todo = {}
	for path, text in SPEC.items():
		for line in text.replace(';', '\n').split('\n'):
			if line.strip():
				name, size, *flags = line.split()
				todo.setdefault(path, {})[name] = tuple(map(int, size.split('x'))) + (flags,)
	for path, lines in roles_spec().items():
		for line in lines:
			name, size, *flags = line.split()
			todo.setdefault(path, {})[name] = tuple(map(int, size.split('x'))) + (flags,)
	for path, regions in make_skeletons.atlas_regions().items():
		for name, (w, h) in regions.items():
			todo.setdefault(path[5:-6], {}).setdefault(name, (max(1, round(w)), max(1, round(h)), ['o'] if name.startswith('tou') else []))
	for path, regions in todo.items():
		write_atlas(path, regions)


def fonts():
	jar = os.path.expanduser('~/.m2/repository/com/badlogicgames/gdx/gdx/1.11.0/gdx-1.11.0.jar')
	with zipfile.ZipFile(jar) as z:
		fnt = z.read('com/badlogic/gdx/utils/lsans-15.fnt').decode()
		png = z.read('com/badlogic/gdx/utils/lsans-15.png')
	os.makedirs(os.path.join(RES, 'data', 'fonts'), exist_ok=True)
	for n in ('24 28 mb_12 mb_32 mb_48 22 20 18 42 16').split():
		base = os.path.join(RES, 'data', 'fonts', 'kamenica_bold_' + n)
		with open(base + '.fnt', 'w') as fh:
			fh.write(fnt.replace('file="lsans-15.png"', 'file="kamenica_bold_%s.png"' % n))
		with open(base + '.png', 'wb') as fh:
			fh.write(png)


def crc(page):
	"""The page with its Ogg checksum filled in."""
	page[22:26], c = bytes(4), 0
	for b in page:
		c ^= b << 24
		for _ in range(8):
			c = (c << 1 ^ (0x04c11db7 if c & 0x80000000 else 0)) & 0xffffffff
	page[22:26] = struct.pack('<I', c)
	return bytes(page)


def sounds():
	names = ['music/b_' + n for n in 'main win lose fight'.split()] + ['sound/s_' + n for n in (
		'apollo_start apollo_cast apollo_hit kimgang_start kimgang_cast kimgang_hit frank_cast newton_cast newton_hit '
		'hippolyta_start hippolyta_cast hippolyta_hit nijia_cast red_start red_cast red_hit captain_cast maui_cast '
		'andrew_cast andrew_hit rosa_cast rosa_hit rainbow_cast rainbow_hit merlin_cast merlin_hit alwalead_start '
		'alwalead_cast alwalead_hit beard_cast button_normal switch chestopen chestunlock itemshow charge ability '
		'shoot heavy blood boom levelup thunder buttonwrong equip sell upgradefail upgradesuccess').split()]
	with tempfile.TemporaryDirectory() as tmp:
		wav, ogg = os.path.join(tmp, 's.wav'), os.path.join(tmp, 's.ogg')
		with wave.open(wav, 'wb') as w:
			w.setnchannels(1), w.setsampwidth(2), w.setframerate(8000), w.writeframes(bytes(4000))
		subprocess.run(['oggenc', '-Q', '--serial', '1', '-q', '0', '-o', ogg, wav], check=True)
		data = open(ogg, 'rb').read()
	# libGDX's desktop decoder returns nothing when the only audio page is also the last, so the
	# end-of-stream flag moves to an extra empty page.
	pages, i = [], 0
	while i < len(data):
		n = data[i + 26]
		pages.append(bytearray(data[i:i + 27 + n + sum(data[i + 27:i + 27 + n])]))
		i += len(pages[-1])
	end = bytearray(pages[-1][:27])
	end[18:22], end[26] = struct.pack('<I', len(pages)), 0
	pages[-1][5] &= ~4
	data = b''.join(crc(p) for p in pages + [end])
	for n in names:
		os.makedirs(os.path.dirname(os.path.join(RES, 'data', 'audio', n)), exist_ok=True)
		with open(os.path.join(RES, 'data', 'audio', n + '.ogg'), 'wb') as fh:
			fh.write(data)


if __name__ == '__main__':
	atlases()
	fonts()
	sounds()
