/*
 * Holds a default path and a flag saying whether to use it. createEmpty gives an empty path with
 * the flag off, and of sets both; Lombok rejects a null path.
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
public class DefaultPathConfigurationProperties {
    @NonNull
    private String defaultPath = "";
    private boolean useDefaultPath = false;
}
