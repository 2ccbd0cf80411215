/*
 * Groups the Swing widgets of the proxy settings dialog, meaning the mode radio buttons and the
 * host, port, login, password and URL fields, into one object that a ProxyDialogController
 * receives. Lombok's @Builder on the constructor generates a builder, and its jFrame value is
 * stored in the base class.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import lombok.Builder;
import lombok.Getter;

@Getter
public class ProxyDialogComponents extends DialogComponents {

	private JRadioButton noProxy;
	private JRadioButton systemProxy;
	private JRadioButton manualProxy;
	private JRadioButton automaticProxy;
	private JTextField hostField;
	private JTextField portField;
	private JTextField loginField;
	private JPasswordField passwordField;
	private JTextField urlField;

	/**
	 * The generated builder has one method per parameter, so any widget not set on the builder
	 * reaches this constructor as null.
	 */
	@Builder
	public ProxyDialogComponents(JFrame jFrame, JRadioButton noProxy, JRadioButton manualProxy,
			JRadioButton automaticProxy, JTextField hostField, JTextField portField, JTextField loginField,
			JPasswordField passwordField, JTextField urlField, JRadioButton systemProxy) {
		super(jFrame);
		this.noProxy = noProxy;
		this.systemProxy = systemProxy;
		this.manualProxy = manualProxy;
		this.automaticProxy = automaticProxy;
		this.hostField = hostField;
		this.portField = portField;
		this.loginField = loginField;
		this.passwordField = passwordField;
		this.urlField = urlField;
	}
}
