/*
 * Key listener that also supplies title key configurations and per-title chapter marks.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.sidecar.InteractiveTitleConfig;

import java.awt.event.KeyListener;

public interface BasicSidecarClient extends KeyListener {
	public InteractiveTitleConfig[] getInteractiveTitleConfigs();
	public long[] getChapterMarks(int titleNumber);
}
