/*
 * Immutable data carrier that lists file entries grouped under each vehicle and each driver. Each
 * entry holds a client file id, a file type and a download instant. Every class here has a builder
 * and an all-args constructor annotated with @ConstructorProperties. That lets libraries such as
 * Jackson bind constructor arguments by name, even though the fields are final and there are no
 * setters.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"vehicleFiles", "driverFiles"})))
public class CheckFilesExistsDto {

	private final List<VehicleFiles> vehicleFiles;
	private final List<DriverFiles> driverFiles;

	@Builder
	@Getter
	@ToString
	@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"vehicle", "files"})))
	public static class VehicleFiles{

		private final VehicleDto vehicle;
		private final List<FileDto> files;

	}

	@Builder
	@Getter
	@ToString
	@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"driver", "files"})))
	public static class DriverFiles{

		private final DriverDto driver;
		private final List<FileDto> files;
	}

	@Builder
	@Getter
	@ToString
	@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"clientFileId", "fileType", "downloadDate"})))
	public static class FileDto {

		private final String clientFileId;
		private final FileType fileType;
		private final Instant downloadDate;
	}

	// Only DriverDto and VehicleDto get value equality, so two instances with equal fields compare
	// equal and can serve as map keys. The other classes here compare by identity.
	@Builder
	@Getter
	@EqualsAndHashCode
	@ToString
	@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"firstName", "lastName", "driverCardId", "cardIssuer"})))
	public static class DriverDto {

		private final String firstName;
		private final String lastName;
		private final String driverCardId;
		private final Long cardIssuer;
	}

	@Builder
	@Getter
	@EqualsAndHashCode
	@ToString
	@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"vrn", "nation", "vin"})))
	public static class VehicleDto {

		private final String vrn;
		private final Long nation;
		private final String vin;
	}
}
