/*
 * Shows one reusable window where the user chooses whether downloads use a default folder, and
 * which folder that is. A controller loads the stored setting each time the window is shown and
 * saves the field text and checkbox state when OK is clicked. It also handles the browse button
 * and judges whether a path is valid. The checkbox drives which inputs are enabled. The path
 * field's document listener is given the controller, the save button and the field itself.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.view;

import com.solraria.tisweb.osgi.dmm.trayicon.api.model.DefaultPathConfigurationProperties;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.JFrameFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.view.Dialog;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultPathTextFieldDocumentListener;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.GridBagConstraintsCreator;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.GridBagPanel;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.controller.DefaultPathDialogController;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DefaultPathDialog extends JFrame implements Dialog {

	private static final String TITLE_KEY = "defaultPathDialogTitle";
	private static final String DOWNLOAD_PATH_DESCRIPTION_LABEL = "downloadPathDescriptionLabel";
	private static final String OK_BTN_LABEL_KEY = "okButtonLabel";
	private static final String CANCEL_BUTTON_LABEL_KEY = "cancelButtonLabel";
	private static final String BROWSE_BUTTON_LABEL_KEY = "browseButtonLabel";

	private static final String MINIMUM_DIMENSION_WIDTH_KEY = "minimumDefaultPathDialogWidth";
	private static final String MINIMUM_DIMENSION_HEIGHT_KEY = "minimumDefaultPathDialogHeight";
	private static final String UP_SCALED_DIMENSION_WIDTH_KEY = "upScaledDefaultPathDialogWidth";
	private static final String UP_SCALED_DIMENSION_HEIGHT_KEY = "upScaledDefaultPathDialogHeight";

	private static final int DOWNLOAD_PATH_FIELD_COLUMNS = 20;

	/**
	 * Shared window returned by getInstance; cancel disposes it without clearing this reference,
	 * so the same object and components are shown again next time.
	 */
	private static DefaultPathDialog instance;

	private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
	private final GridBagConstraintsCreator gridBagConstraintsCreator = new GridBagConstraintsCreator();
	private final JFrameFactory jFrameFactory;
	private final DefaultPathDialogController defaultPathDialogController;
	private JCheckBox useDefaultPathCheckBox;
	private JTextField downloadPathField;
	private JButton saveConfigurationButton;
	private JButton browseButton;

	/**
	 * Components are built before the layout because createMainPanel places these existing
	 * objects. The save button must exist before createDownloadPathField, which hands it to the
	 * document listener; creating it later would pass null. setInputEnabled also touches
	 * browseButton, created last, which works because setInputEnabled first runs from
	 * readDataFromFiles or a checkbox change, both after construction.
	 */
	public DefaultPathDialog(JFrameFactory jFrameFactory) {
		this.jFrameFactory = jFrameFactory;
		this.defaultPathDialogController = new DefaultPathDialogController();
		this.useDefaultPathCheckBox = createUseDefaultPathCheckbox();
		this.saveConfigurationButton = createSaveConfigurationButton();
		this.downloadPathField = createDownloadPathField();
		this.browseButton = createBrowseButton();

		// Both sizes come from integer global properties and go to createView along with the title
		// and the assembled panel.
		Dimension minimumDimension = new Dimension(
				properties.getGlobalIntegerProperty(MINIMUM_DIMENSION_WIDTH_KEY),
				properties.getGlobalIntegerProperty(MINIMUM_DIMENSION_HEIGHT_KEY)
		);
		Dimension upScaledDimension = new Dimension(
				properties.getGlobalIntegerProperty(UP_SCALED_DIMENSION_WIDTH_KEY),
				properties.getGlobalIntegerProperty(UP_SCALED_DIMENSION_HEIGHT_KEY)
		);

		jFrameFactory.createView(properties.getGlobalProperty(TITLE_KEY), this, minimumDimension, upScaledDimension,
				createMainPanel());
	}

	/**
	 * Builds the window on the first call only; later calls return it and ignore both arguments,
	 * so the first call's icon and factory stay in effect.
	 */
	public static DefaultPathDialog getInstance(Image image, JFrameFactory jFrameFactory) {
		if (Objects.isNull(instance)) {
			instance = new DefaultPathDialog(jFrameFactory);
			instance.setIconImage(image);
			instance.setResizable(true);
		}

		return instance;
	}

	/**
	 * Reloads the stored configuration before every display, so edits left from an earlier
	 * cancelled opening are replaced by the saved values.
	 */
	@Override
	public void showDialog() {
		this.readDataFromFiles();
		jFrameFactory.showCentered(instance);
	}

	/**
	 * The text is set before the checkbox so that an item event fired by setSelected validates the
	 * new path. The explicit setInputEnabled call is still needed because setSelected fires no
	 * item event when the state does not change.
	 */
	private void readDataFromFiles() {
		DefaultPathConfigurationProperties pathConfiguration = defaultPathDialogController.loadConfiguration();
		this.downloadPathField.setText(pathConfiguration.getDefaultPath());
		this.useDefaultPathCheckBox.setSelected(pathConfiguration.isUseDefaultPath());
		setInputEnabled();
	}

	/**
	 * Puts the inputs panel in row 0, stretched horizontally, above the buttons panel in row 1,
	 * which is anchored to the bottom-right corner.
	 */
	private JPanel createMainPanel() {
		GridBagPanel mainGridBagPanel = new GridBagPanel();
		GridBagConstraints mainGbc = gridBagConstraintsCreator.getPanelConstraints();
		mainGbc.weightx = 1;

		mainGridBagPanel.addElement(createInputsPanel(), mainGbc, 0, 0);
		mainGridBagPanel.addElement(createButtonsPanel(), gridBagConstraintsCreator.getBottomPanelConstraints(), 0, 1,
				GridBagConstraints.SOUTHEAST);

		return mainGridBagPanel;
	}

	private JPanel createButtonsPanel() {

		GridBagPanel buttonsGridBagPanel = new GridBagPanel();
		GridBagConstraints rightGbc = gridBagConstraintsCreator.getRightSideButtonConstraints();
		GridBagConstraints leftGbc = gridBagConstraintsCreator.getLeftSideButtonConstraints();
		// Both buttons get weightx 1, so they split the spare width. Cancel in column 0 is
		// anchored west and save in column 1 is anchored east, which pushes them to opposite
		// edges.
		rightGbc.weightx = 1;
		leftGbc.weightx = 1;

		JButton btnCancel = createCancelButton();

		buttonsGridBagPanel.addElement(btnCancel, rightGbc, 0, 0, GridBagConstraints.WEST);
		buttonsGridBagPanel.addElement(saveConfigurationButton, leftGbc, 1, 0, GridBagConstraints.EAST);

		return buttonsGridBagPanel;
	}

	/**
	 * Builds three rows: a blank spacer label in row 0 and the description text in row 1. Row 2
	 * holds a nested panel with the checkbox, a spacer, the path field and the browse button in
	 * columns 0 to 3.
	 */
	private JPanel createInputsPanel() {
		GridBagPanel gridBagPanel = new GridBagPanel();
		GridBagConstraints mainGbc = gridBagConstraintsCreator.getPanelConstraints();
		mainGbc.weightx = 1;

		GridBagPanel inputsGridBagPanel = new GridBagPanel();
		GridBagConstraints rightGbc = gridBagConstraintsCreator.getRightSideLabelConstraints();
		GridBagConstraints rightGbc2 = gridBagConstraintsCreator.getRightSideLabelConstraints();
		GridBagConstraints leftGbc = gridBagConstraintsCreator.getLeftSideLabelConstraints();
		// Only the path field's constraints get weightx 1, so extra width goes to the field; the
		// browse button uses the separately obtained rightGbc2, which does not get that weight.
		rightGbc.weightx = 1;

		inputsGridBagPanel.addElement(this.useDefaultPathCheckBox, leftGbc, 0, 1);
		inputsGridBagPanel.addElement(new JLabel(" "), leftGbc, 1, 1);
		inputsGridBagPanel.addElement(this.downloadPathField, rightGbc, 2, 1);
		inputsGridBagPanel.addElement(browseButton, rightGbc2, 3, 1);

		gridBagPanel.addElement(new JLabel(" "), mainGbc, 0, 0);
		gridBagPanel.addElement(new JLabel(properties.getGlobalProperty(DOWNLOAD_PATH_DESCRIPTION_LABEL)), mainGbc, 0, 1);
		gridBagPanel.addElement(inputsGridBagPanel, mainGbc, 0, 2);

		return gridBagPanel;
	}

	private JTextField createDownloadPathField() {
		// Preferred width is 20 columns. The listener below receives the save button, so
		// saveConfigurationButton must already be assigned when this runs.
		downloadPathField = new JTextField(DOWNLOAD_PATH_FIELD_COLUMNS);
		var listener = new DefaultPathTextFieldDocumentListener(defaultPathDialogController, saveConfigurationButton, downloadPathField);
		downloadPathField.getDocument().addDocumentListener(listener);
		// Removing the transfer handler turns off Swing's default cut, copy, paste and
		// drag-and-drop handling for this field.
		downloadPathField.setTransferHandler(null);

		return downloadPathField;
	}

	private JButton createSaveConfigurationButton() {
		this.saveConfigurationButton = new JButton(properties.getGlobalProperty(OK_BTN_LABEL_KEY));
		// Field text and checkbox state are read at click time, so the values saved are what is on
		// screen at that moment; this window is passed along to the controller.
		saveConfigurationButton.addActionListener(e -> defaultPathDialogController.saveConfiguration(this,
				this.downloadPathField.getText(),
				this.useDefaultPathCheckBox.isSelected()));

		return saveConfigurationButton;
	}

	private JButton createCancelButton() {
		JButton button = new JButton(properties.getGlobalProperty(CANCEL_BUTTON_LABEL_KEY));
		// Cancel only disposes the frame; nothing is saved, and the singleton stays available for
		// the next showDialog.
		button.addActionListener(e -> dispose());
		return button;
	}

	private JButton createBrowseButton() {
		this.browseButton = new JButton(properties.getGlobalProperty(BROWSE_BUTTON_LABEL_KEY));

		// The controller receives this window and the path field; the field is read through this
		// when clicked, not captured when the listener is registered.
		browseButton.addActionListener(e -> defaultPathDialogController.chooseFolder(this, this.downloadPathField));

		return browseButton;
	}

	private JCheckBox createUseDefaultPathCheckbox() {
		useDefaultPathCheckBox = new JCheckBox();
		// Every change of the checkbox reruns setInputEnabled, keeping the path inputs in step
		// with the selection.
		useDefaultPathCheckBox.addItemListener(itemEvent -> setInputEnabled());

		return useDefaultPathCheckBox;
	}

	/**
	 * The path field and browse button are usable only while the checkbox is selected. Save is
	 * enabled when the checkbox is clear, or when it is selected and the controller accepts the
	 * path text. For example, selected with a rejected path gives save disabled, while cleared
	 * with the same path gives save enabled.
	 */
	private void setInputEnabled() {
		this.downloadPathField.setEnabled(this.useDefaultPathCheckBox.isSelected());
		this.downloadPathField.setEditable(this.useDefaultPathCheckBox.isSelected());
		this.browseButton.setEnabled(this.useDefaultPathCheckBox.isSelected());
		var isConfigurationValid = defaultPathDialogController.isConfigurationValid(this.downloadPathField.getText());
		this.saveConfigurationButton.setEnabled(!this.useDefaultPathCheckBox.isSelected() || isConfigurationValid);
	}

}
