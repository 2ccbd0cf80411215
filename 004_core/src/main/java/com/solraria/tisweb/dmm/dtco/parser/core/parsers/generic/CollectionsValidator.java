package com.solraria.tisweb.dmm.dtco.parser.core.parsers.generic;

import com.solraria.tisweb.dmm.dtco.parser.core.RuntimeDataParsingException;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.NoSuchElementException;

import lombok.extern.slf4j.Slf4j;

/**
 * This class validates if the definition by generic type of a field in the Java Pojo
 * is correct in comparison to the field definition in the Template.xml Just by naming convention
 * it can be assumed that every collection definition within the template structure will
 * have a generic type definition at the corresponding Java Pojo.
 * A generic type in the Java Pojo cannot have more than one generic type definition.
 */
@Slf4j
public class CollectionsValidator implements GenericTypeValidator {

    @Override
    public void verify(Object expectedResult, String name, Object actual) throws RuntimeDataParsingException {
        try {
            // The cast assumes the named field is declared generic; a raw or non-generic field
            // type fails here with ClassCastException, which is not caught. Only fields declared
            // on the exact class are found, not inherited ones.
            ParameterizedType generic = ( ParameterizedType ) expectedResult.getClass()
                .getDeclaredField( name ).getGenericType();

            // A single-argument collection such as List<T> is the only accepted shape, so a Map
            // field is rejected here.
            if ( generic.getActualTypeArguments().length != 1 ) {
                throw new BeanValidationException( "Generic types cannot have more than one type argument" );
            }

            // Only the first element decides the type; later elements of other types are not
            // checked.
            Class expectedType = ( Class ) generic.getActualTypeArguments()[ 0 ];
            // An empty collection makes next() throw NoSuchElementException, which is logged below
            // and treated as valid. A null first element throws NullPointerException instead.
            Class actualType = ( ( Collection ) actual ).iterator().next().getClass();

            // Subtypes pass, so an element of a subclass of the declared type is accepted.
            if ( actualType != expectedType &&
                !expectedType.isAssignableFrom( actualType ) ) { // isAssignableFrom to check inheritance
                throw new BeanValidationException(
                    String.format( "Incorrect type for property %s: Expected %s but got %s", name,
                        expectedType.getSimpleName(), actualType.getSimpleName() ) );
            }

        } catch ( NoSuchFieldException e ) {
            // A name with no matching field is only logged at debug level; verification is then
            // skipped rather than failing.
            log.debug( String.format( "Could not find field %s in %s class",
                name, expectedResult.getClass().getSimpleName() ) );
        } catch ( NoSuchElementException e ) {
            log.debug( String.format( "Collection %s is empty", name ) );
        }
    }
}
