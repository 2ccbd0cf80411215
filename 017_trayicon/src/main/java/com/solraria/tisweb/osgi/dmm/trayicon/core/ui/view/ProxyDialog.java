/*
 * Shows one reusable window for choosing a proxy mode: none, system, manual with host, port, login
 * and password, or an automatic configuration URL. The frame and every input are bundled into one
 * ProxyDialogComponents object, which the controller receives for each action. prepareData fills
 * the inputs each time the window is shown, setRadioButtonState handles each radio click and
 * validateAndSaveData runs on OK. Cancel only disposes the frame. Window sizes and label texts
 * come from global properties.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.view;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.ProxyDialogComponents;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller.ProxyDialogController;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.view.Dialog;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultJFrameFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.GridBagConstraintsCreator;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.GridBagPanel;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller.DefaultProxyDialogController;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.ProxyConfigurationType;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.listener.PortKeyListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ProxyDialog extends JFrame implements Dialog {

	private static final String TITLE_KEY = "proxyDialogTitle";
	private static final String HOST_LABEL_KEY = "hostLabel";
	private static final String PORT_LABEL_KEY = "portLabel";
	private static final String LOGIN_LABEL_KEY = "loginLabel";
	private static final String PASSWORD_LABEL_KEY = "passwordLabel";
	private static final String OK_BTN_LABEL_KEY = "okButtonLabel";
	private static final String CANCEL_BTN_LABEL_KEY = "cancelButtonLabel";

	private static final String MINIMUM_DIMENSION_WIDTH_KEY = "minimumProxyDialogWidth";
	private static final String MINIMUM_DIMENSION_HEIGHT_KEY = "minimumProxyDialogHeight";
	private static final String UP_SCALED_DIMENSION_WIDTH_KEY = "upScaledProxyDialogWidth";
	private static final String UP_SCALED_DIMENSION_HEIGHT_KEY = "upScaledProxyDialogHeight";

	/**
	 * Shared window created by getInstance; disposing it does not clear this reference, so later
	 * openings reuse the same components.
	 */
	private static ProxyDialog instance;

	private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
	private final ProxyDialogController proxyDialogController;
	private final JButton okBtn;
	private final JButton cancelBtn;

	private final ProxyDialogComponents proxyDialogComponents;
	private final GridBagConstraintsCreator gridBagConstraintsCreator = new GridBagConstraintsCreator();

	/**
	 * Field initialisers run before the constructor body, so these inputs already exist when the
	 * constructor builds the component bundle. The numbers are preferred widths in columns.
	 */
	private final JTextField hostField = new JTextField(15);
	private final JTextField portField = new JTextField(5);
	private final JTextField loginField = new JTextField(15);
	private final JPasswordField passwordField = new JPasswordField(15);
	private final JTextField urlField = new JTextField(20);
	private final JRadioButton noProxyRadioButton;
	private final JRadioButton systemProxyRadioButton;
	private final JRadioButton manualProxyRadioButton;
	private final JRadioButton automaticProxyRadioButton;

	/**
	 * Creates new form for Proxy configuration
	 */
	private ProxyDialog(ProxyDialogController proxyDialogController) {

		// Creation order matters. Radio and OK/cancel buttons are built before
		// createProxyDialogComponents reads those fields, so building them later would put nulls
		// in the bundle. The controller is assigned only afterwards. This works because the
		// listeners read proxyDialogController and proxyDialogComponents when an event fires, not
		// when they are registered.
		Dimension minimumDimension = new Dimension(
				properties.getGlobalIntegerProperty(MINIMUM_DIMENSION_WIDTH_KEY),
				properties.getGlobalIntegerProperty(MINIMUM_DIMENSION_HEIGHT_KEY)
		);
		Dimension upScaledDimension = new Dimension(
				properties.getGlobalIntegerProperty(UP_SCALED_DIMENSION_WIDTH_KEY),
				properties.getGlobalIntegerProperty(UP_SCALED_DIMENSION_HEIGHT_KEY)
		);

		this.noProxyRadioButton = createRadioButton(ProxyConfigurationType.NO_PROXY.getUiType());
		this.systemProxyRadioButton = createRadioButton(ProxyConfigurationType.SYSTEM.getUiType());
		this.manualProxyRadioButton = createRadioButton(ProxyConfigurationType.MANUAL.getUiType());
		this.automaticProxyRadioButton = createRadioButton(ProxyConfigurationType.AUTO_CONF.getUiType());
		this.okBtn = createOkButton();
		this.cancelBtn = createCancelButton();
		this.proxyDialogComponents = createProxyDialogComponents();

		// This key listener is added only here, in the constructor. Because the window is a
		// singleton, the port field never gets a second one.
		portField.addKeyListener(new PortKeyListener(portField));

		this.proxyDialogController = proxyDialogController;

		// The layout is built last, once every component it places exists.
		DefaultJFrameFactory.getInstance().createView(properties.getGlobalProperty(TITLE_KEY), this,
				minimumDimension, upScaledDimension, createMainPanel());
		this.setResizable(true);
	}

	/**
	 * Creates the window and its controller only on the first call; later calls return the same
	 * instance and ignore the image and the dialog service passed in.
	 */
	public static ProxyDialog getInstance(Image image, DisplayDialogService displayDialogService) {
		if (Objects.isNull(instance)) {
			instance = new ProxyDialog(new DefaultProxyDialogController(displayDialogService));
			instance.setIconImage(image);
		}

		return instance;
	}

	@Override
	public void showDialog() {
		readProxyData();
		DefaultJFrameFactory.getInstance().showCentered(instance);
	}

	/**
	 * Create radio button depends on proxy type.
	 */
	private JRadioButton createRadioButton(String text) {
		JRadioButton jRadioButton = new JRadioButton(text);

		// Passes the clicked button, the event and the bundle to the controller.
		// this.proxyDialogComponents is still null when the button is created, but it is set
		// before any click can arrive.
		jRadioButton.addActionListener(e -> proxyDialogController.setRadioButtonState(jRadioButton, e, this.proxyDialogComponents));

		return jRadioButton;
	}

	/**
	 * Loads proxy data into the dialog components
	 */
	private void readProxyData() {
		proxyDialogController.prepareData(this.proxyDialogComponents);
	}

	private JPanel createMainPanel() {
		GridBagPanel mainGridBagPanel = new GridBagPanel();
		GridBagConstraints mainGbc = this.gridBagConstraintsCreator.getPanelConstraints();
		mainGbc.weightx = 1;

		// Each panel takes the next row, and the buttons panel goes in the row after the last one.
		int gridY = 0;

		mainGridBagPanel.addElement(createProxyPanel(this.noProxyRadioButton), mainGbc, 0, gridY++);
		mainGridBagPanel.addElement(createProxyPanel(this.systemProxyRadioButton), mainGbc, 0, gridY++);
		mainGridBagPanel.addElement(createProxyPanel(this.manualProxyRadioButton), mainGbc, 0, gridY++);
		mainGridBagPanel.addElement(createManualProxyPanel(), mainGbc, 0, gridY++);
		mainGridBagPanel.addElement(createProxyPanel(this.automaticProxyRadioButton), mainGbc, 0, gridY++);
		mainGridBagPanel.addElement(createAutomaticProxyPanel(), mainGbc, 0, gridY++);
		// After six post-increments gridY is 6, so the buttons panel takes row 6, below the URL
		// panel in row 5.
		mainGridBagPanel.addElement(createButtonsPanel(), this.gridBagConstraintsCreator.getBottomPanelConstraints(), 0, gridY,
				GridBagConstraints.SOUTHEAST);

		return mainGridBagPanel;
	}

	/**
	 * Create common panel for radio button based on proxy type.
	 * @param jRadioButton is button for selected proxy type.
	 * @return Panel with radio button.
	 */
	private JPanel createProxyPanel(JRadioButton jRadioButton) {
		GridBagPanel noProxyPanel = new GridBagPanel();
		GridBagConstraints leftGbc = this.gridBagConstraintsCreator.getLeftSideLabelConstraints();
		// A zero left inset keeps the radio button flush left. weightx 1 with a WEST anchor lets
		// the panel widen while the button stays on the left.
		leftGbc.insets.left = 0;
		leftGbc.weightx = 1;

		noProxyPanel.addElement(jRadioButton, leftGbc, 0, 0, GridBagConstraints.WEST);

		return noProxyPanel;
	}

	private JPanel createManualProxyPanel() {

		GridBagPanel manualProxyPanel = new GridBagPanel();

		GridBagConstraints rightGbc = this.gridBagConstraintsCreator.getRightSideLabelConstraints();
		GridBagConstraints leftGbc = this.gridBagConstraintsCreator.getLeftSideLabelConstraints();
		rightGbc.weightx = 1;

		// Rows start at 1; GridBagLayout gives no height to the empty row 0, so only relative
		// order counts. Labels sit in columns 0 and 2, and inputs in columns 1 and 3 with weightx
		// 1, so the fields take spare width.
		int gridY = 1;
		manualProxyPanel.addElement(new JLabel(properties.getGlobalProperty(HOST_LABEL_KEY)), leftGbc, 0, gridY);
		manualProxyPanel.addElement(this.hostField, rightGbc, 1, gridY);
		manualProxyPanel.addElement(new JLabel(properties.getGlobalProperty(PORT_LABEL_KEY)), leftGbc, 2, gridY);
		manualProxyPanel.addElement(this.portField, rightGbc, 3, gridY);
		gridY++;
		manualProxyPanel.addElement(new JLabel(properties.getGlobalProperty(LOGIN_LABEL_KEY)), leftGbc, 0, gridY);
		manualProxyPanel.addElement(this.loginField, rightGbc, 1, gridY);
		// Empty labels fill columns 2 and 3 on the login and password rows, mirroring the port
		// label and port field on the first row.
		manualProxyPanel.addElement(new JLabel(""), leftGbc, 2, gridY);
		manualProxyPanel.addElement(new JLabel(""), rightGbc, 3, gridY);
		gridY++;
		manualProxyPanel.addElement(new JLabel(properties.getGlobalProperty(PASSWORD_LABEL_KEY)), leftGbc, 0, gridY);
		manualProxyPanel.addElement(this.passwordField, rightGbc, 1, gridY);
		manualProxyPanel.addElement(new JLabel(""), leftGbc, 2, gridY);
		manualProxyPanel.addElement(new JLabel(""), rightGbc, 3, gridY);

		return manualProxyPanel;
	}

	private JPanel createAutomaticProxyPanel() {
		GridBagPanel automaticProxyPanel = new GridBagPanel();
		GridBagConstraints leftGbc = this.gridBagConstraintsCreator.getLeftSideLabelConstraints();
		// The URL field is this panel's only component and, with weightx 1, takes the full width
		// under the automatic radio button.
		leftGbc.weightx = 1;

		automaticProxyPanel.addElement(urlField, leftGbc, 0, 1);

		return automaticProxyPanel;
	}

	private JPanel createButtonsPanel() {

		GridBagPanel buttonsGridBagPanel = new GridBagPanel();
		GridBagConstraints rightGbc = this.gridBagConstraintsCreator.getRightSideButtonConstraints();
		GridBagConstraints leftGbc = this.gridBagConstraintsCreator.getLeftSideButtonConstraints();
		// Both buttons weigh 1. Cancel in column 0 is anchored west and OK in column 1 is anchored
		// east, so they sit at opposite edges.
		rightGbc.weightx = 1;
		leftGbc.weightx = 1;

		buttonsGridBagPanel.addElement(cancelBtn, rightGbc, 0, 0, GridBagConstraints.WEST);
		buttonsGridBagPanel.addElement(okBtn, leftGbc, 1, 0, GridBagConstraints.EAST);

		return buttonsGridBagPanel;
	}

	private JButton createOkButton() {
		JButton button = new JButton(properties.getGlobalProperty(OK_BTN_LABEL_KEY));

		// OK leaves validation and saving entirely to the controller; this class neither checks
		// the inputs nor closes the window itself.
		button.addActionListener(e -> proxyDialogController.validateAndSaveData(this.proxyDialogComponents));

		return button;
	}

	private JButton createCancelButton() {
		JButton button = new JButton(properties.getGlobalProperty(CANCEL_BTN_LABEL_KEY));
		button.addActionListener(this::closeWindow);

		return button;
	}

	private ProxyDialogComponents createProxyDialogComponents() {
		// Every radio button and input must already exist here, since each is handed to the
		// builder; this frame is included too.
		return ProxyDialogComponents.builder()
				.jFrame(this)
				.automaticProxy(automaticProxyRadioButton)
				.manualProxy(manualProxyRadioButton)
				.noProxy(noProxyRadioButton).hostField(hostField)
				.portField(portField)
				.loginField(loginField)
				.passwordField(passwordField)
				.urlField(urlField)
				.systemProxy(systemProxyRadioButton)
				.build();
	}

	/**
	 * Closes the dialog
	 */
	private void closeWindow(ActionEvent event) {
		// Disposing keeps the static instance, so the next getInstance returns this frame and
		// showDialog reloads its data.
		this.dispose();
	}

}
