/*
 * Serializable pair of an application identifier string and an equipment type, with
 * Lombok-generated accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

//Cert Holder Authorisation
@Data
public class CertificateHolderAuthorisation implements Serializable {


    private String tachographApplicationId;

    private EquipmentType equipmentType;


}
