/*
 * Re-applies UI scaling to one frame whenever it moves. Each componentMoved event passes the
 * frame, its minimum default size and its up-scaled size to the shared scaling instance.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.listener;

import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.UiScaling;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultUiScaling;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

import lombok.AllArgsConstructor;

/**
 * The generated constructor takes jFrame, minimumDefaultSize and upScaledSize in that order;
 * uiScaling is left out because it is initialised inline.
 */
@AllArgsConstructor
public class FrameMovedListener extends ComponentAdapter {

	private final UiScaling uiScaling = DefaultUiScaling.getInstance();

	private final JFrame jFrame;
	private final Dimension minimumDefaultSize;
	private final Dimension upScaledSize;

	@Override
	public void componentMoved(ComponentEvent e) {
		uiScaling.scaleJFrame(jFrame, minimumDefaultSize, upScaledSize);
	}

}
