/*
 * Bundles the start and stop buttons and the version and status labels with their frame, for use
 * by a StatusDialogController.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import lombok.Builder;
import lombok.Getter;

@Getter
public class StatusDialogComponents extends DialogComponents {

	private JButton startBtn;
	private JButton stopBtn;
	private JLabel versionLabel;
	private JLabel statusLabel;

	/**
	 * Builder values that are not set reach this constructor as null.
	 */
	@Builder
	public StatusDialogComponents(JFrame jFrame, JButton startBtn, JButton stopBtn, JLabel versionLabel,
			JLabel statusLabel) {
		super(jFrame);
		this.startBtn = startBtn;
		this.stopBtn = stopBtn;
		this.versionLabel = versionLabel;
		this.statusLabel = statusLabel;
	}
}
