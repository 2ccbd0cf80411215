package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParserFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DefaultModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.util.FileLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@link DtcoDataParserFactory} implementation being shipped with this package provides
 * {@link DtcoDataParser}s that use the xml descriptions shipped within this package.
 * The xml templates describe the dtco interface for different data files.
 * This xml based description is used while the parsing process.
 * For each implementation of {@link DtcoData} the corresponding xml file is looked up.
 *
 */
@SuppressWarnings( "unchecked" )
class DefaultDtcoDataParserFactory implements DtcoDataParserFactory {

    /**
     * Templates are loaded once, when the class initialises; a loading failure here prevents the
     * factory class from being used at all.
     */
    private static Map<Class<? extends DtcoData>, String> mapping = new HashMap<>();

    static {
        mapping.put( DriverCardDtcoData.class,
            FileLoader.getFile( "templates/driverCard.xml", DefaultDtcoDataParserFactory.class ) );
        mapping.put( VehicleUnitDtcoData.class,
            FileLoader.getFile( "templates/vehicleUnit.xml", DefaultDtcoDataParserFactory.class ) );
        mapping.put( VdoDtcoData.class,
            FileLoader.getFile( "templates/vdo.xml", DefaultDtcoDataParserFactory.class ) );
        mapping.put( DriverIdentificationDtcoData.class,
            FileLoader.getFile( "templates/driverCard_Identification.xml",
                DefaultDtcoDataParserFactory.class ) );
        mapping.put( VehicleUnitIdentificationDtcoData.class,
            FileLoader.getFile( "templates/vehicleUnit_Identification.xml",
                DefaultDtcoDataParserFactory.class ) );
        mapping.put( VdoIdentificationDtcoData.class,
            FileLoader.getFile( "templates/vdo_Identification.xml",
                DefaultDtcoDataParserFactory.class ) );
    }

    @Override
    public <D extends DtcoData> DtcoDataParser<D> createFor(
        Class<D> dtcoDataClass ) {
        // A class without an entry yields a null template; no error is raised here, only later
        // when parse rejects the null template.
        String template = mapping.get( dtcoDataClass );
        // A new parser and model factory are created on every call; the template string is shared.
        return new DefaultDtcoDataParser<>( new DefaultModelFactory(), template );
    }


}
