/*
 * Is the root object written to and read from the settings file. It wraps the default path
 * configuration, which starts empty, and Lombok rejects null for it.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.usersettings;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor(staticName = "createEmpty")
@AllArgsConstructor(staticName = "of")
@Getter
@Setter
@ToString
public class UserSettings {
    @NonNull
    private DefaultPathConfigurationProperties defaultPathConfigurationProperties = DefaultPathConfigurationProperties.createEmpty();

}
