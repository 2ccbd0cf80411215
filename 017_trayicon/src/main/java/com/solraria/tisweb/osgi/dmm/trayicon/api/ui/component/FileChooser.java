package com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component;

import javax.swing.JFrame;

/**
 * Implementations return the chosen file as a string, shown over the given frame.
 */
public interface FileChooser {

	/**
	 * Builder for {@link javax.swing.JFileChooser} component
	 * 
	 * @param mainFrame {@link JFrame}
	 * @param title that will be displayed on the dialog header
	 * @return selected file resource
	 */
	public String build(JFrame mainFrame, String title);

}
