package com.solraria.tisweb.osgi.dmm.device.api.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * Lookup of tachograph files stored on the HDD, by directory with an extension filter or by
 * complete name.
 */
public interface HddService {
	/**
	 * It checks whether the passed path points to a directory or file on the HDD
	 * 
	 * @param pathToBeChecked the absolute path which should point to/be a directory
	 * @return true if files can be found in the directory.
	 */
	boolean checkPath(Path pathToBeChecked);

	/**
	 * It gets the HDD file matching the settings.
	 * 
	 * @param path                   the path in which the search will be performed.
	 * @param extensionFilterDetails the details to filter on the extension of the
	 *                               files.
	 * @return the tachograph file matching these specifications, if any.
	 */
	Optional<TachographFile> getHddFile(Path path, Optional<List<ExtensionDetails>> extensionFilterDetails);

	/**
	 * It searches the HDD for the complete name which was provided as a parameter.
	 * 
	 * @param completeName the name the searched file must have.
	 * @return the file if it was found.
	 */
	Optional<TachographFile> getTachographFile(String completeName);
}
