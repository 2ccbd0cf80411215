/*
 * Mutable holder of two string lists, present and notPresent, with equality and hashing based on
 * both lists.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode()
@ToString
@AllArgsConstructor
public class CheckedFilesDto {

	@Getter
	@Setter
	private List<String> present;

	@Getter
	@Setter
	private List<String> notPresent;

	/**
	 * Both lists start empty rather than null, so callers can add to them at once.
	 */
	public CheckedFilesDto() {
		present = new ArrayList<>();
		notPresent = new ArrayList<>();
	}
}
