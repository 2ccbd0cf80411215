package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component;

import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.PopupMenuWrapper;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.UiScaling;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

import lombok.Getter;

/**
 * Wraps instance of popup menu associated with tray icon.
 */
public class DefaultPopupMenuWrapper implements PopupMenuWrapper {

    @Getter
    private PopupMenu popupMenu;

    /**
     * Instantiates inner popup menu.
     */
    public DefaultPopupMenuWrapper() {
        UiScaling uiScaling = DefaultUiScaling.getInstance();
        this.popupMenu = new PopupMenu();
        // The font is chosen once, at construction. Later DPI changes do not rescale this menu.
        this.popupMenu = uiScaling.scalePopupMenu(popupMenu);
    }

    /**
     * Creates {@link MenuItem} and associate it with specific {@link ActionListener}.
     *
     * @param itemName is {@link String} containing name of {@link MenuItem}.
     * @param action   represents {@link ActionListener} associated with modified {@link MenuItem}.
     */
    @Override
    public void buildMenuItem(String itemName, ActionListener action) {
        MenuItem menuItem = new MenuItem(itemName);
        menuItem.addActionListener(action);
        popupMenu.add(menuItem);
    }

}
