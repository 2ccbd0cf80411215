/*
 * Builds and shows one Swing window that displays the client's version and status, with buttons to
 * start and stop the client. The first getInstance call wires the services into a controller and
 * builds the window; later calls return that same window and ignore their arguments. The
 * constructor creates the labels and buttons, bundles them into a components object, then lays
 * everything out through the frame factory. showDialog asks the controller to fill those
 * components before centering the window, and each button click hands the same components to the
 * controller.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.view;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckVersionService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.StatusDialogComponents;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.controller.StatusDialogController;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.view.Dialog;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultCheckVersionService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultRequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.ManageDmmClientStateFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultJFrameFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.GridBagConstraintsCreator;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.GridBagPanel;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller.DefaultStatusDialogController;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status dialog showing the client version and status, implemented as a
 * singleton.
 */

public class StatusDialog extends JFrame implements Dialog {

	/**
	 * Keys looked up in the global properties for the window title, the captions, the button texts
	 * and the two window sizes.
	 */
	private static final String TITLE_KEY = "statusDialogTitle";
	private static final String VERSION_LABEL_KEY = "versionLabel";
	private static final String STATUS_LABEL_KEY = "statusLabel";
	private static final String START_BTN_LABEL_KEY = "startButtonLabel";
	private static final String STOP_BTN_LABEL_KEY = "stopButtonLabel";
	private static final String MINIMUM_DIMENSION_WIDTH_KEY = "minimumStatusDialogWidth";
	private static final String MINIMUM_DIMENSION_HEIGHT_KEY = "minimumStatusDialogHeight";
	private static final String UP_SCALED_DIMENSION_WIDTH_KEY = "upScaledStatusDialogWidth";
	private static final String UP_SCALED_DIMENSION_HEIGHT_KEY = "upScaledStatusDialogHeight";
	/**
	 * Shared window, set on the first getInstance call and returned unchanged by every later call.
	 */
	private static StatusDialog instance;

	/**
	 * Field initializers run before the constructor body, so the properties are already available
	 * when the constructor reads the sizes and texts.
	 */
	private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
	private final JLabel versionLabel;
	private final JLabel statusLabel;
	private final StatusDialogController statusDialogController;
	private final JButton stopBtn;
	private final JButton startBtn;
	private final StatusDialogComponents statusDialogComponents;
	private final GridBagConstraintsCreator gridBagConstraintsCreator;

	private StatusDialog(final StatusDialogController statusDialogController) {

		//@formatter:off
		final Dimension minimumDimension = new Dimension(properties.getGlobalIntegerProperty(MINIMUM_DIMENSION_WIDTH_KEY),
				properties.getGlobalIntegerProperty(MINIMUM_DIMENSION_HEIGHT_KEY));
		// Both sizes go to the frame factory together with the minimum size.
		final Dimension upScaledDimension = new Dimension(properties.getGlobalIntegerProperty(UP_SCALED_DIMENSION_WIDTH_KEY),
				properties.getGlobalIntegerProperty(UP_SCALED_DIMENSION_HEIGHT_KEY));

		this.statusDialogController = statusDialogController;
		gridBagConstraintsCreator = new GridBagConstraintsCreator();

		versionLabel = new JLabel();
		statusLabel = new JLabel();
		// The buttons must exist before createStatusDialogComponents runs, because it reads the
		// startBtn and stopBtn fields; built later, the bundle would hold null buttons.
		stopBtn = createStopButton();
		startBtn = createStartButton();
		statusDialogComponents = createStatusDialogComponents();

		// Comes last because createMainPanel places the labels and buttons created above.
		DefaultJFrameFactory.getInstance().createView(properties.getGlobalProperty(TITLE_KEY), this, minimumDimension, upScaledDimension, createMainPanel());
		//@formatter:on
	}

	/**
	 * Returns the single dialog instance, creating it on the first call.
	 */
	public static StatusDialog getInstance(final Image image, final CheckStatusService checkStatusService,
			final DisplayDialogService displayDialogService) {

		// Once the instance exists this block is skipped, so the image and services passed to
		// later calls are not used.
		if (Objects.isNull(instance)) {

			// The request handler and version service are created here and reach only this
			// dialog's controller.
			final RequestHandler requestHandler = new DefaultRequestHandler();
			final CheckVersionService checkVersionService = new DefaultCheckVersionService(requestHandler);
			final ManageDmmClientStateFactory manageDmmClientStateFactory = new ManageDmmClientStateFactory(
					checkStatusService);

			//@formatter:off
			instance = new StatusDialog(new DefaultStatusDialogController(checkVersionService,
					checkStatusService, 
					manageDmmClientStateFactory,
					displayDialogService, 
					image));
			//@formatter:on

			instance.setIconImage(image);
		}

		return instance;
	}

	@Override
	public void showDialog() {

		// Runs on every show, so the version and status are refreshed each time the window opens,
		// not only the first time.
		readStatusData();
		DefaultJFrameFactory.getInstance().showCentered(instance);
	}

	private void readStatusData() {

		statusDialogController.prepareData(statusDialogComponents);
	}

	private JPanel createMainPanel() {

		final GridBagPanel mainGridBagPanel = new GridBagPanel();
		// Both rows share default constraints; the column and row given to addElement decide each
		// panel's position.
		final GridBagConstraints mainGbc = GridBagConstraintsCreator.builder()
				.build();

		// Info panel goes in row 0 and the buttons panel below it in row 1.
		mainGridBagPanel.addElement(createInfoPanel(), mainGbc, 0, 0);
		mainGridBagPanel.addElement(createButtonsPanel(), mainGbc, 0, 1);

		return mainGridBagPanel;
	}

	private JPanel createButtonsPanel() {

		final GridBagPanel buttonsGridBagPanel = new GridBagPanel();
		final GridBagConstraints rightGbc = gridBagConstraintsCreator.getRightSideButtonConstraints();
		final GridBagConstraints leftGbc = gridBagConstraintsCreator.getLeftSideButtonConstraints();

		// Start sits in column 0 and stop in column 2 of the single button row.
		buttonsGridBagPanel.addElement(startBtn, rightGbc, 0, 0);
		buttonsGridBagPanel.addElement(stopBtn, leftGbc, 2, 0);

		return buttonsGridBagPanel;
	}

	private JPanel createInfoPanel() {

		final GridBagPanel infoGridBagPanel = new GridBagPanel();
		final GridBagConstraints rightGbc = gridBagConstraintsCreator.getRightSideLabelConstraints();
		final GridBagConstraints leftGbc = gridBagConstraintsCreator.getLeftSideLabelConstraints();

		// Captions go in column 0 and the controller-filled value labels in column 2, with version
		// on row 0 and status on row 1.
		infoGridBagPanel.addElement(new JLabel(properties.getGlobalProperty(VERSION_LABEL_KEY)), rightGbc, 0, 0);
		infoGridBagPanel.addElement(versionLabel, leftGbc, 2, 0);
		infoGridBagPanel.addElement(new JLabel(properties.getGlobalProperty(STATUS_LABEL_KEY)), rightGbc, 0, 1);
		infoGridBagPanel.addElement(statusLabel, leftGbc, 2, 1);

		return infoGridBagPanel;
	}

	private JButton createStopButton() {

		final JButton button = new JButton(properties.getGlobalProperty(STOP_BTN_LABEL_KEY));
		// The statusDialogComponents field is read when the button is clicked, which is after the
		// constructor has assigned it.
		button.addActionListener(e -> statusDialogController.stopClient(statusDialogComponents));

		return button;
	}

	private JButton createStartButton() {

		final JButton button = new JButton(properties.getGlobalProperty(START_BTN_LABEL_KEY));
		button.addActionListener(e -> statusDialogController.startClient(statusDialogComponents));

		return button;
	}

	/**
	 * Gives the controller the frame, both buttons and both value labels in one object, so it can
	 * update them when preparing data or starting and stopping the client.
	 */
	private StatusDialogComponents createStatusDialogComponents() {

		//@formatter:off
		return StatusDialogComponents.builder()
				.jFrame(this)
				.startBtn(startBtn)
				.stopBtn(stopBtn)
				.statusLabel(statusLabel)
				.versionLabel(versionLabel)
				.build(); 
		//@formatter:on
	}
}
