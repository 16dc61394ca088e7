#!/usr/bin/env python3
"""Writes the placeholder Spine 3.5 binary skeletons (.skel) under src/main/resources.

Every skeleton holds the bones, slots, animations and default skin the code looks up; each slot
shows one region attachment. atlas_regions() lists the atlas regions those attachments use, with
their pixel sizes (tools/make_placeholders.py puts them in the atlases). Hero slots are named
like their attachment and region; the hero parts that get Box2D bodies are in hero_parts().
Run: python3 tools/make_skeletons.py
"""
import os
import struct

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
# Hero skeleton stem -> hurt atlas stem (same folder).
HURT = {'apollo': 'apollo_gu', 'kimgang': 'kimgang_gu', 'frankenstein': 'frankenstein_gu', 'frankensteinmax': 'frankenstein_gu',
	'newton': 'newton_gu', 'hippolyta': 'hippolyta_gu', 'nijia': 'nijia_gu', 'redhood': 'redhood_gu',
	'soldier': 'terminator_gu', 'tuzhu': 'maui_gu', 'andrew': 'andrew_gu', 'rosa': 'rosa_gu', 'rainbow': 'rainbow_gu',
	'merlin': 'merlin_gu', 'alwalead': 'alwalead_gu', 'unclegirl': 'missbeard_gu'}
HERO_ANIMS = ['idle', 'atk', 'atk2', 'hit', 'angry', 'lucky', 'taunt', 'win', 'ult']


class Skel:
	"""One skeleton: bones (name, parent, x, y), slots (name, bone, region, w, h), animations;
	slots in hidden are empty in the setup pose."""

	def __init__(self, atlas, scale):
		self.atlas, self.scale = atlas, scale
		self.bones, self.slots, self.anims, self.hidden = [('root', None, 0.0, 0.0)], [], {}, set()

	def bone(self, name, parent, x, y):
		self.bones.append((name, parent, x, y))

	def slot(self, name, bone, w, h, region=None):
		"""A slot showing one region attachment named like its region (by default like the slot)."""
		self.slots.append((name, bone, region or name, w, h))

	def anim(self, name, *timelines):
		"""timelines: (bone, 'rotate'|'translate'|'scale', [(time, value...), ...]) or
		(slot, 'attachment', [(time, region), ...])."""
		self.anims[name] = list(timelines)


# Motions: keys over dur seconds, starting and ending at the setup pose.
def rot(bone, deg, dur=1.0):
	return (bone, 'rotate', [(0, 0), (dur * 0.4, deg), (dur, 0)])


def move(bone, dx, dy, dur=1.0, hold=False):
	return (bone, 'translate', [(0, 0, 0), (dur * 0.4, dx, dy), (dur, dx, dy) if hold else (dur, 0, 0)])


def shake(bone, deg, dur=1.0):
	n = 6
	return (bone, 'rotate', [(dur * i / n, 0 if i in (0, n) else (deg if i % 2 else -deg)) for i in range(n + 1)])


def spin(bone, dur=1.0):
	return (bone, 'rotate', [(dur * i / 3, -120 * i) for i in range(4)])


def grow(bone, a, b, dur=1.0):
	return (bone, 'scale', [(0, a, a), (dur * 0.5, b, b), (dur, 1, 1)])


# Heroes: a figure standing on the root (its feet), parts centred on their own bones so every
# attachment has offset 0 and rotation 0. Units are skeleton units (loaded at scale 0.4).
def hero(atlas, height_px, head='tou', legs=('zuotui', 'youtui'), aim='bone', aim_at=0.635, arm='zuoshou',
		weapon=None, extras=(), anims=HERO_ANIMS, pre=''):
	s = Skel(atlas, 0.4)
	body = 'shenti'
	f = height_px / 148.0
	u = lambda v: round(v * f)
	s.bone(pre + 'kua', 'root', 0, u(120))
	for leg, x in zip(legs, (-22, 22)):
		s.bone(pre + leg, pre + 'kua', u(x), u(-60))
		s.slot(pre + leg, pre + leg, u(40), u(120))
	s.bone(pre + body, pre + 'kua', 0, u(75))
	s.slot(pre + body, pre + body, u(110), u(150))
	s.bone(pre + head, pre + body, 0, u(125))
	s.slot(pre + head, pre + head, u(100), u(100))
	s.bone(aim, pre + body, 0, u(370 * aim_at - 195))
	s.bone(pre + arm, aim, u(50), 0)
	s.slot(pre + arm, pre + arm, u(100), u(30))
	if weapon:
		wbone, wslot, (ww, wh), wparent, wx = weapon
		s.bone(wbone, wparent or aim, u(wx), 0)
		s.slot(wslot, wbone, u(ww), u(wh))
	for name, parent, x, y, w, h, has_slot in extras:
		s.bone(name, parent, u(x), u(y))
		if has_slot:
			s.slot(name, name, u(w), u(h))
	k, b, hd, a = pre + 'kua', pre + body, pre + head, pre + arm
	motions = {
		'idle': [move(b, 0, u(-6)), rot(hd, 5)],
		'atk': [move(a, u(-15), 0, 1.2, True)],
		'atk2': [(a, 'rotate', [(0, 0), (0.3, -40), (0.6, 25), (1.0, 0)])],
		'hit': [rot(b, -15), rot(hd, 12)],
		'angry': [shake(hd, 10)],
		'lucky': [move(k, 0, u(30))],
		'taunt': [rot(b, 10), move(hd, u(6), 0)],
		'win': [rot(a, 60), move(k, 0, u(20))],
		'ult': [rot(b, 20, 1.5), grow(hd, 1, 1.3, 1.5)],
		'die': [(k, 'rotate', [(0, 0), (1.0, -90)]), (k, 'translate', [(0, 0, 0), (1.0, 0, u(-90))])],
		'found': [grow(b, 0.6, 1.2)],
	}
	for n in anims:
		s.anim(n, *motions[n])
	return s


# Single-picture skeletons: one bone "fx" under the root with one slot; each animation is one motion.
def fx(atlas, stem, w, h, anims, scale=1.0):
	s = Skel(atlas, scale)
	s.bone('fx', 'root', 0, 0)
	s.slot(stem, 'fx', w, h)
	for name, kind in anims.items():
		dur = 1.0 if kind != 'long' else 2.0
		s.anim(name, {'spin': spin('fx', dur), 'pulse': grow('fx', 1, 1.3, dur), 'pop': grow('fx', 0.3, 1.2, dur),
			'bob': move('fx', 0, h * 0.2, dur), 'shake': shake('fx', 12, dur), 'long': grow('fx', 0.5, 1.3, dur)}[kind])
	return s


def own_pictures(s, x, y):
	"""Gives each animation of a single-picture skeleton a picture of its own, <region>_<animation>,
	in a slot that only that animation fills, and moves the picture's bone to (x, y)."""
	_, bone, region, w, h = s.slots.pop()
	s.bones[1] = (bone, 'root', x, y)
	for a in s.anims:
		s.slot(region + '_' + a, bone, w, h)
		s.hidden.add(region + '_' + a)
		s.anims[a].append((region + '_' + a, 'attachment', [(0, region + '_' + a)]))


def r(p):
	return 'data/roles/' + p


def skeletons():
	"""{skeleton path relative to src/main/resources: Skel}."""
	S = {}
	ext = lambda name, parent, x, y, w, h, slot=True: (name, parent, x, y, w, h, slot)
	S[r('apollo/apollo.skel')] = hero(r('apollo/apollo.atlas'), 150, weapon=('jian', 'jian', (100, 14), None, 100),
		extras=[ext('wuqi1', 'bone', 105, 0, 24, 150), ext('wuqi2', 'shenti', -55, 20, 30, 90)])
	S[r('kimgang/kimgang.skel')] = hero(r('kimgang/kimgang.atlas'), 190)
	S[r('frankenstein/frankenstein.skel')] = hero(r('frankenstein/frankenstein.atlas'), 210, arm='youshou')
	S[r('frankenstein/frankensteinmax.skel')] = hero(r('frankenstein/frankensteinmax.atlas'), 215, pre='bs_',
		arm='yuoshou', anims=['found'] + HERO_ANIMS[:-1])
	S[r('newton/newton.skel')] = hero(r('newton/newton.atlas'), 170, head='face', legs=('zuojiao', 'youjiao'),
		aim_at=0.6, arm='youbi2', weapon=('apple', 'apple', (40, 40), None, 118),
		extras=[ext('youshou3', 'bone', 100, 0, 30, 30), ext('apple2', 'bone', 118, 0, 0, 0, False),
			ext('yezi', 'apple', 0, 25, 20, 14), ext('wyj_1', 'face', -22, 10, 26, 18), ext('wyj_2', 'face', 22, 10, 26, 18)])
	S[r('hippolyta/hippolyta.skel')] = hero(r('hippolyta/hippolyta.atlas'), 170, arm='zuoshou2',
		weapon=('wuqi', 'wuqi', (90, 20), 'zuoshou2', 60))
	S[r('nijia/nijia.skel')] = hero(r('nijia/nijia.atlas'), 160, weapon=('weapon', 'weapon', (40, 40), None, 110))
	S[r('redhood/redhood.skel')] = hero(r('redhood/redhood.atlas'), 130, legs=('zuotui1', 'youtui1'), arm='youbi1',
		weapon=('basket', 'basket', (50, 40), None, 110),
		extras=[ext('hair_1', 'tou', -30, 40, 30, 24), ext('hair_2', 'tou', 0, 50, 30, 24), ext('hair_3', 'tou', 30, 40, 30, 24),
			ext('braid_right', 'tou', 55, -20, 16, 50), ext('braid_right2', 'tou', -55, -20, 16, 50),
			ext('weiba', 'shenti', -60, -50, 40, 16)])
	S[r('terminator/soldier.skel')] = hero(r('terminator/soldier.atlas'), 170, weapon=('shoulei', 'shoulei', (40, 40), None, 110))
	S[r('maui/tuzhu.skel')] = hero(r('maui/tuzhu.atlas'), 180, weapon=('wuqi', 'wuqi', (90, 30), None, 110))
	S[r('andrew/andrew.skel')] = hero(r('andrew/andrew.atlas'), 140, weapon=('youshou2', 'shouji', (30, 50), None, 110))
	S[r('rosa/rosa.skel')] = hero(r('rosa/rosa.atlas'), 190, arm='zuosshou')
	S[r('rainbow/rainbow.skel')] = hero(r('rainbow/rainbow.atlas'), 170, aim='fip', aim_at=0.9,
		weapon=('wuqi', 'wuqi', (50, 50), None, 110), extras=[ext('bone', 'shenti', 0, 40, 0, 0, False)],
		anims=HERO_ANIMS + ['die'])
	S[r('merlin/merlin.skel')] = hero(r('merlin/merlin.atlas'), 160, weapon=('huoqiu1', 'huoqiu1', (50, 50), None, 110))
	S[r('alwalead/alwalead.skel')] = hero(r('alwalead/alwalead.atlas'), 220, weapon=('qian3', 'qian3', (50, 30), None, 110),
		anims=HERO_ANIMS + ['die'])
	S[r('missbeard/unclegirl.skel')] = hero(r('missbeard/unclegirl.atlas'), 170, weapon=('mao1', 'mao1', (60, 50), None, 110))
	# Rainbow's ult horse: Box2D parts from box2d_rainbow2.xml, "tou" is its critical part.
	horse = Skel(r('rainbow/rainbow_gu.atlas'), 0.4)
	for name, parent, x, y, w, h in [('ma_tui1', 'root', -70, 60, 40, 120), ('ma_tui2', 'root', 70, 60, 40, 120),
			('ma_shenti', 'root', 0, 170, 240, 110), ('tou', 'ma_shenti', 140, 70, 90, 80)]:
		horse.bone(name, parent, x, y)
		horse.slot(name, name, w, h)
	horse.anim('idle', move('ma_shenti', 0, -6))
	horse.anim('appear', ('root', 'translate', [(0, -300, 0), (1.0, 0, 0)]))
	horse.anim('hit', rot('ma_shenti', 12))
	horse.anim('lucky', move('ma_shenti', 0, 30))
	S[r('rainbow/ult.skel')] = horse

	# Weapon projectiles (loaded at 0.4; drawn over a code-built body).
	for key, atlas, anims, size in [
			('newton', 'newton_gu', {'atk': 'spin'}, (100, 100)),
			('hippolyta', 'hippolyta_gu', {'atk': 'shake'}, (200, 50)),
			('redhood', 'redhood_gu', {'animation': 'spin', 'animation2': 'pop'}, (110, 100)),
			('rosa', 'rosa_gu', {'animation': 'spin'}, (110, 90)),
			('missbeard', 'missbeard_gu', {'animation': 'shake'}, (120, 100)),
			('frankenstein', 'frankenstein_gu', {'1': 'shake', '2': 'shake', '3': 'pop', '4': 'pop'}, (130, 110)),
			('merlin', 'merlin_gu', {'animation': 'pulse', 'animation2': 'pop'}, (110, 110)),
			('alwalead', 'alwalead_gu', {'animation': 'spin', 'animation2': 'pop'}, (120, 70)),
			('andrew', 'andrew_gu', {'atk': 'spin', 'atk2': 'pop'}, (70, 120)),
			('rainbow', 'rainbow_gu', {'atk': 'spin'}, (120, 120)),
			('terminator', 'terminator_gu', {'animation': 'spin', 'animation2': 'pop'}, (90, 90))]:
		S[r(key + '/atk.skel')] = fx(r('%s/%s.atlas' % (key, atlas)), 'atk_' + key, size[0], size[1], anims, 0.4)

	# Ult and skill-weapon skeletons; the one-shots the code waits for last 2 s.
	for path, atlas, stem, anims, size, scale in [
			('apollo/ult.skel', 'apollo/apollo_gu', 'ult_arrow', {'6': 'long'}, (600, 160), 0.3),
			('kimgang/ult.skel', 'kimgang/kimgang_gu', 'ult_sound', {'animation': 'pulse'}, (250, 250), 0.4),
			('newton/ult.skel', 'newton/newton_gu', 'ult_moon', {'2': 'long'}, (500, 500), 0.3),
			('hippolyta/ult.skel', 'hippolyta/hippolyta_gu', 'ult_dart', {'animation': 'shake', 'animation2': 'pop'}, (400, 100), 0.4),
			('nijia/ult.skel', 'nijia/nijia_gu', 'ult_dragon', {'ult2': 'bob'}, (500, 200), 0.5),
			('redhood/ult.skel', 'redhood/redhood_gu', 'ult_granny', {'animation': 'shake'}, (200, 300), 0.4),
			('terminator/ult.skel', 'terminator/terminator_gu', 'ult_ray', {'animation': 'pulse'}, (800, 120), 0.4),
			('terminator/ult2.skel', 'terminator/terminator_gu', 'ult2_blast', {'animation': 'pop'}, (300, 300), 0.4),
			('maui/zhoufu.skel', 'maui/maui_gu', 'zhoufu_rune', {'animation': 'spin'}, (200, 200), 0.4),
			('andrew/ult.skel', 'andrew/ult', 'ult_armor', {'ult1': 'pop', 'ult2': 'pulse'}, (300, 400), 0.4),
			('rosa/ult.skel', 'rosa/rosa_gu', 'ult_reborn', {'animation': 'long'}, (300, 400), 0.4),
			('merlin/ult.skel', 'merlin/merlin_gu', 'ult_bird', {'ult': 'shake'}, (300, 150), 0.4),
			('alwalead/ult.skel', 'alwalead/alwalead_gu', 'ult_rocket', {'1': 'shake', '2': 'pop'}, (200, 60), 0.4),
			('alwalead/feiji.skel', 'alwalead/alwalead_gu', 'feiji_plane', {'1': 'bob'}, (400, 150), 0.4),
			('missbeard/ult.skel', 'missbeard/missbeard_gu', 'ult_candy', {'1': 'pop', '2': 'spin'}, (150, 150), 0.4)]:
		S[r(path)] = fx(r(atlas + '.atlas'), stem, size[0], size[1], anims, scale)

	# Effects.
	for stem, anim, kind, scale in [('xixue', 'animation', 'pulse', 0.3), ('ice', 'animation', 'pop', 0.4),
			('xue3_big', 'animation', 'pop', 0.4), ('mo', 'animation', 'spin', 0.4), ('xue1_big', 'animation', 'pulse', 0.4),
			('jiagong', '1', 'pop', 0.4), ('du', 'animation', 'pop', 0.4), ('huo', 'animation', 'pop', 0.4),
			('jiaxue', '1', 'pop', 0.4), ('fuhuo', 'animation', 'long', 0.4)]:
		S['data/effects/%s.skel' % stem] = fx('data/effects/%s.atlas' % stem, stem, 250, 250, {anim: kind}, scale)

	# UI animations with a single picture.
	for path, atlas, anims, size, scale in [
			('data/anims/gameover', None, {'gameover': 'pop'}, (500, 150), 1),
			('data/anims/huoqiu', None, {'animation': 'pulse', 'animation2': 'pop'}, (120, 120), 0.6),
			('data/anims/jindukuang', None, {'bai': 'pulse', 'red': 'shake'}, (120, 120), 1),
			('data/anims/kaisuoji', None, {'1': 'shake', 'idle': 'bob'}, (300, 300), 0.5),
			('data/images/common_ui/guang', 'data/images/common_ui/common_ui', {'animation3': 'spin'}, (200, 200), 1),
			('data/images/common_ui/jinbi', 'data/images/common_ui/common_ui', {'animation': 'pop'}, (60, 60), 1),
			('data/images/common_ui/zuanshi', 'data/images/common_ui/common_ui', {'animation': 'pop'}, (60, 60), 1),
			('data/images/chaos_rift_ui/feichaun', None, {'animation': 'bob'}, (240, 120), 1),
			('data/images/chaos_rift_ui/xuanwo', None, {'animation2': 'spin', 'animation': 'pulse'}, (260, 260), 1),
			('data/images/menu_ui/temai', None, {'animation': 'pulse'}, (100, 100), 1),
			('data/images/result_ui/jiesuan', None, {'victory': 'pop', 'deffeat': 'bob'}, (400, 90), 1),
			('data/images/result_ui/shengji', None, {'animation': 'pop'}, (200, 80), 1),
			('data/images/result_ui/skeleton', None, {'success': 'pop', 'faild': 'shake'}, (240, 90), 1),
			('data/images/game_ui/ult_icon', 'data/images/game_ui/game_ui', {'animation': 'pulse'}, (90, 90), 1),
			('data/images/castle_map/huo1', None, {'animation': 'shake'}, (40, 70), 1),
			('data/images/castle_map/huo2', None, {'animation': 'shake'}, (40, 70), 1),
			('data/images/castle_map/lazhuzuo', None, {'animation': 'shake'}, (20, 40), 1),
			('data/images/castle_map/lazhuyou', None, {'animation': 'shake'}, (20, 40), 1),
			('data/images/science_map/light', 'data/images/science_map/science_map', {'animation': 'pulse'}, (30, 30), 2)]:
		stem = path.rsplit('/', 1)[1]
		S[path + '.skel'] = fx((atlas or path) + '.atlas', stem + '_fx', size[0], size[1], anims, scale)
	# RealTimeGameOverAnim puts this skeleton's origin at the screen's corner: the picture above the result panel.
	S['data/anims/gameover.skel'].bones[1] = ('fx', 'root', 400, 410)
	# ResultPanel too: the banner above the team's panel (y 120 to 360). UpgradeResult stands 62 px
	# from the left of the 360 px upgrade panel: the outcome is centred on the panel.
	own_pictures(S['data/images/result_ui/jiesuan.skel'], 400, 415)
	own_pictures(S['data/images/result_ui/skeleton.skel'], 118, 0)

	# Loading figures (a small hero each).
	for stem, anim in [('tuzhuloading', 'win'), ('newtonloading', 'angry'), ('nijialoading', 'win')]:
		S['data/images/loading_ui/%s.skel' % stem] = hero('data/images/loading_ui/%s.atlas' % stem, 150, anims=[anim])

	# Chest opening: lid and base, four equipment pictures on their backgrounds.
	s = Skel('data/anims/baoxiang.atlas', 1)
	s.bone('chest', 'root', 0, 150)
	s.bone('xianga', 'chest', 0, 40)
	s.slot('xianga2', 'chest', 200, 100, region='box_base')
	s.slot('xianga', 'xianga', 200, 60, region='box_lid')
	for i, x in enumerate((-270, -90, 90, 270), 1):
		s.bone('equip%d' % i, 'root', x, 330)
		s.slot('equip_bg%d' % i, 'equip%d' % i, 120, 120, region='box_equip_bg')
		s.slot('equipment%d' % i, 'equip%d' % i, 100, 100, region='box_equip')
	s.anim('1', move('xianga', 0, 80, 1.0, True), *[grow('equip%d' % i, 0.2, 1.2) for i in range(1, 5)])
	s.anim('2', move('xianga', 0, 80, 1.0, True), *[move('equip%d' % i, 0, 10) for i in range(1, 5)])
	s.anim('3', shake('chest', 6, 1.5))
	S['data/anims/baoxiang.skel'] = s

	# Conveyor (scale 0.5): chests stand at (tai.x + 18, tai.y - 52) px. tai1..tai5 are 400 units
	# apart, right to left, tai2 (the selected slot) under the "TAP TO OPEN" label and the crane;
	# over 100 frames at 30 fps each moves one step right, so tai(i) ends where tai(i-1) starts.
	s = Skel('data/anims/chuansongdai.atlas', 0.5)
	s.bone('belt', 'root', 210, 280)
	s.slot('belt', 'belt', 2400, 40, region='belt')
	steps = []
	for i in range(1, 6):
		s.bone('tai%d' % i, 'root', 274 - (i - 2) * 400, 400)
		s.bone('tray%d' % i, 'tai%d' % i, 136, -110)
		s.slot('tray%d' % i, 'tray%d' % i, 200, 20, region='belt_tray')
		steps.append(('tai%d' % i, 'translate', [(0, 0, 0), (100 / 30.0, 400, 0)]))
	s.anim('animation3', *steps)
	S['data/anims/chuansongdai.skel'] = s

	# Crane (scale 0.5, at (575, 50) in the airship; the chest hangs at bi1 + (-51, -200) px). At
	# rest bi1 is over the cutter (chest at (700, 170)); at 0.8 s it is at the conveyor's middle
	# chest, then it lifts, swings back and sets the chest down at 3 s.
	s = Skel('data/anims/diaobi.atlas', 0.5)
	s.bone('bi', 'root', 352, 940)
	s.slot('bi', 'bi', 40, 600, region='crane_arm')
	s.bone('bi1', 'bi', 0, -300)
	s.slot('bi1', 'bi1', 120, 40, region='crane_hook')
	s.anim('animation2', ('bi', 'translate', [(0, 0, 0), (0.8, -692, -394), (1.4, -692, 100), (2.4, 0, 100), (3.0, 0, 0),
		(3.5, 0, 0)]))
	S['data/anims/diaobi.skel'] = s

	# Ult cut-in (at (400, 0) on screen, text at y 240): a banner and the portrait slot "apollo".
	s = Skel('data/anims/ult_all.atlas', 1)
	s.bone('banner', 'root', 0, 240)
	s.slot('banner', 'banner', 800, 180, region='cutin_banner')
	s.bone('apollo', 'banner', -250, 0)
	s.slot('apollo', 'apollo', 220, 220, region='cutin_portrait')
	s.anim('1', ('banner', 'translate', [(0, -800, 0), (0.4, 0, 0), (1.0, 0, 0)]))
	s.anim('2', move('apollo', 0, 10))
	S['data/anims/ult_all.skel'] = s

	# Reward popup: a turning light behind the reward, which every panel places at (400, 240) over
	# the popup at (0, 0), and the bone "something" that scales the reward (1 at rest).
	s = Skel('data/images/common_ui/get.atlas', 1)
	s.bone('guang', 'root', 400, 240)
	s.slot('guang', 'guang', 300, 300, region='get_light')
	s.bone('something', 'root', 0, 0)
	s.anim('guang', spin('guang', 3.0))
	for n in ['chestget', 'chestget2', 'threewins', 'coinget', 'gemget', 'heroget', 'heroget2', 'victory']:
		s.anim(n, ('something', 'scale', [(0, 0.2, 0.2), (0.4, 1.2, 1.2), (0.8, 1, 1)]))
	S['data/images/common_ui/get.skel'] = s

	# Drone: the time label sits at bone "bone".
	s = Skel('data/images/menu_ui/wurenji.atlas', 1)
	s.bone('bone', 'root', 0, 0)
	s.slot('bone', 'bone', 140, 60, region='drone')
	s.anim('animation', move('bone', 0, 12, 2.0))
	S['data/images/menu_ui/wurenji.skel'] = s
	return S


def _is_hero(path, s):
	"""A hero skeleton: under data/roles and named like its atlas (e.g. terminator/soldier.skel)."""
	stem = path.rsplit('/', 1)[1][:-5]
	return '/roles/' in path and stem in HURT and s.atlas.rsplit('/', 1)[1][:-6] == stem


def hero_parts():
	"""{Box2D body file: {attachment: [w, h]}} of the parts that get bodies (sizes in skeleton units)."""
	skip = {'yezi', 'apple', 'youshou3', 'youbi2', 'xiukou', 'wyj_1', 'wyj_2'}
	out = {}
	for path, s in skeletons().items():
		if _is_hero(path, s):
			xml = path.rsplit('/', 1)[0] + '/box2d_%s.xml' % path.split('/')[2]
		elif path == r('rainbow/ult.skel'):
			xml = r('rainbow/box2d_rainbow2.xml')
		else:
			continue
		for name, bone, region, w, h in s.slots:
			if name not in skip:
				out.setdefault(xml, {})[region] = [w, h]
	return out


def atlas_regions():
	"""{atlas path relative to src/main/resources: {region: (w, h)}}: the regions of every
	skeleton attachment, sized as drawn (attachment size x load scale), plus the optional hurt
	regions "<slot>_gu" of the heroes in their hurt atlases."""
	out = {}
	for path, s in skeletons().items():
		regions = out.setdefault(s.atlas, {})
		hurt_atlas = s.atlas.rsplit('/', 1)[0] + '/' + HURT[path.rsplit('/', 1)[1][:-5]] + '.atlas' if _is_hero(path, s) else None
		for name, bone, region, w, h in s.slots:
			size = (max(2, round(w * s.scale)), max(2, round(h * s.scale)))
			regions[region] = size
			if hurt_atlas:
				out.setdefault(hurt_atlas, {})[region + '_gu'] = size
	return out


def _varint(n):
	b = bytearray()
	while True:
		if n >> 7 == 0:
			b.append(n)
			return bytes(b)
		b.append((n & 0x7F) | 0x80)
		n >>= 7


def _str(s):
	if s is None:
		return _varint(0)
	e = s.encode('utf-8')
	return _varint(len(e) + 1) + e


def _f(*v):
	return struct.pack('>%df' % len(v), *v)


def encode(s):
	"""The skeleton in the Spine 3.5 binary format read by SkeletonBinary (3.5.51)."""
	out = bytearray(_str('placeholder') + _str('3.5.51') + _f(0, 0) + b'\0')
	names = [b[0] for b in s.bones]
	out += _varint(len(s.bones))
	for i, (name, parent, x, y) in enumerate(s.bones):
		out += _str(name) + (_varint(names.index(parent)) if i else b'') + _f(0, x, y, 1, 1, 0, 0, 0) + _varint(0)
	out += _varint(len(s.slots))
	for name, bone, region, w, h in s.slots:
		out += _str(name) + _varint(names.index(bone)) + struct.pack('>I', 0xFFFFFFFF)
		out += _str(None if name in s.hidden else region) + _varint(0)
	out += _varint(0) * 3
	out += _varint(len(s.slots))
	for i, (name, bone, region, w, h) in enumerate(s.slots):
		out += _varint(i) + _varint(1) + _str(region) + _str(None) + b'\0' + _str(None)
		out += _f(0, 0, 0, 1, 1, w, h) + struct.pack('>I', 0xFFFFFFFF)
	out += _varint(0) + _varint(0) + _varint(len(s.anims))
	slots = [t[0] for t in s.slots]
	for name, timelines in s.anims.items():
		shows = [(slot, frames) for slot, kind, frames in timelines if kind == 'attachment']
		out += _str(name) + _varint(len(shows))
		for slot, frames in shows:
			out += _varint(slots.index(slot)) + _varint(1) + b'\0' + _varint(len(frames))
			out += b''.join(_f(t) + _str(region) for t, region in frames)
		by_bone = {}
		for bone, kind, frames in timelines:
			if kind != 'attachment':
				by_bone.setdefault(bone, []).append((kind, frames))
		out += _varint(len(by_bone))
		for bone, tls in by_bone.items():
			out += _varint(names.index(bone)) + _varint(len(tls))
			for kind, frames in tls:
				out += bytes([('rotate', 'translate', 'scale').index(kind)]) + _varint(len(frames))
				for j, fr in enumerate(frames):
					out += _f(*fr) + (b'\0' if j < len(frames) - 1 else b'')
		out += _varint(0) * 6
	return bytes(out)


def main():
	for path, s in skeletons().items():
		full = os.path.join(RES, path)
		os.makedirs(os.path.dirname(full), exist_ok=True)
		with open(full, 'wb') as f:
			f.write(encode(s))


if __name__ == '__main__':
	main()
