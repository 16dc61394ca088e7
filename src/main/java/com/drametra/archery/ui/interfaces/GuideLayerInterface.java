/*
 * Contract for a guide layer shown from a GuideInfo with a KCallback, plus separate hide and
 * hideMask calls.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.utils.KCallback;

public interface GuideLayerInterface {
	void show(GuideInfo guideInfo, KCallback callback);
	void hide();
	void hideMask();
}
