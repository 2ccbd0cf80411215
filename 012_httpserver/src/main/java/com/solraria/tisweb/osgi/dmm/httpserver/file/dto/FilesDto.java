package com.solraria.tisweb.osgi.dmm.httpserver.file.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * This class is designed to create a dto to send the information if the
 * specific file exists or not with its correspondent
 * id.<br>
 * The same dto is used to request file exists . The Site or Group ID will be
 * sent to identify which
 * customer is requesting the info by using a TIS file
 * checker.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class FilesDto {

    /**
     * The same class serves as request and response, so siteId or groupId may be null depending on
     * the direction.
     */
    private List<String> fileIds;
    private String siteId;
    private Long groupId;
    /**
     * No check is made here that these fields are set.
     */
    private String uploadPackageId;

}
