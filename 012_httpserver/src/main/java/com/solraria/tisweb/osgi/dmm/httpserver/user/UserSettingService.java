/*
 * Supplies the current user's display settings as a SettingsDto.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.user;

public interface UserSettingService {
    SettingsDto getUserSetting();
}
