/*
 * Shared base for the element parsers, all holding one ParserContext that carries validators,
 * function values and an inconsistent-data flag between parsers. getParser maps a template
 * element's class to the parser that handles it, getInstance creates result beans through the
 * ModelFactory, and setProperty writes parsed values onto them. Before writing, collections are
 * type-checked; bean accessors are tried first, with the declared field as fallback. validate and
 * validateSize look up validators by the element's references in the context and turn validation
 * failures into parsing exceptions, keeping error codes where the validator supplies them.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.DetailedDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.RuntimeDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.elementaryFile.ElementaryFileParser;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.generic.CollectionsValidator;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.generic.GenericTypeValidator;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ArrayElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.CompoundElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.CycleElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.FunctionElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.PrimitiveElement;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The generated constructor takes only the ParserContext, since the other fields are static and
 * not part of it.
 */
@Slf4j
@AllArgsConstructor
public abstract class ParserImpl<T extends Element> implements Parser<T> {

    private static final String VALIDATION_ERROR_MESSAGE = "Validation failed for: ";

    private static final String SIZE_VALIDATION_ERROR_MESSAGE = "Size validation failed for: ";

    /**
     * Context key seen by every parser sharing the same context; once it is set to true,
     * shouldParseFurther returns false for all of them.
     */
    private static final String INCONSISTENT_DATA_KEY = "inconsistent-data";

    @Getter
    private ParserContext parseContext;

    /**
     * Maps a value type to the checker run before a property is set; only Collection is
     * registered, and the map is read-only after static initialisation.
     */
    private final static Map<Class<?>, GenericTypeValidator> validatorMap;

    static {
        Map<Class<?>, GenericTypeValidator> tempMap = new HashMap<>();
        tempMap.put(Collection.class, new CollectionsValidator());
        validatorMap = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Branches are tested in order, so an element that is both an ElementaryFileNode and a
     * CompoundElement gets the elementary file parser; any other element type raises
     * IllegalArgumentException.
     */
    protected Parser getParser(Element element, ModelFactory modelFactory) {
        if (element instanceof ElementaryFileNode) {
            return ElementaryFileParser.of((ElementaryFileNode) element, parseContext, modelFactory);
        } else if (element instanceof CompoundElement) {
            return new CompoundElementParser(parseContext, modelFactory);
        } else if (element instanceof PrimitiveElement) {
            return new PrimitiveElementParser(parseContext);
        } else if (element instanceof ArrayElement) {
            return new ArrayElementParser(parseContext, modelFactory);
        } else if (element instanceof FunctionElement) {
            return new FunctionElementParser(parseContext, modelFactory);
        } else if (element instanceof CycleElement) {
            return new CycleElementParser(parseContext, modelFactory);
        }
        throw new IllegalArgumentException("Unsupported element: " + element.getClass().getSimpleName());
    }

    protected Object getInstance(Element element, ModelFactory modelFactory) throws DataParsingException {
        try {
            // Uses the no-argument constructor of the class the factory resolves for the element's
            // type name; the listed exceptions become a DataParsingException naming that type.
            return modelFactory.getForName(element.getType()).newInstance();
        } catch (InstantiationException | IllegalAccessException | DtcoException e) {
            throw new DataParsingException("Could not instantiate requested class: " + element.getType());
        }
    }

    /**
     * Callers must pass a non-null value, as the type check calls getClass on it. A reflective
     * failure of the accessor, such as a missing, inaccessible or throwing setter, falls back to
     * writing the field directly, while a failed type check is not caught here.
     */
    protected void setProperty(Object result, Object parsedValue, String name) throws DataParsingException {
        try {
            checkTypes(result, name, parsedValue);

            PropertyUtils.setProperty(result, name, parsedValue);
        } catch (ReflectiveOperationException e) {
            setPropertyDirectly(result, parsedValue, name);
        }
    }

    private void setPropertyDirectly(Object result, Object parsedValue, String name) throws DataParsingException {
        Field field = null;
        Boolean accessible = null;
        try {
            // getDeclaredField sees only fields declared on the bean's own class, not inherited
            // ones; when setting fails, the field's earlier accessibility is restored before the
            // exception is wrapped.
            field = result.getClass().getDeclaredField(name);
            accessible = field.isAccessible();
            field.setAccessible(true);
            field.set(result, parsedValue);
        } catch (Exception e) {
            if (field != null && accessible != null) {
                field.setAccessible(accessible);
            }
            throw new DataParsingException(String.format("Could not set property %s on element of type %s", name, result.getClass().getSimpleName()), e);
        }
    }

    protected <V> V validate(Element element, V result) throws DataParsingException {
        // An element with no validator reference is returned unchanged.
        if (element.getValidatorReference() == null)
            return result;

        // The reference names an entry in the parse context; a missing entry is an error rather
        // than a skipped check.
        Validator<V> validator = (Validator<V>) getParseContext().get(element.getValidatorReference());

        if (validator == null) {
            throw new DataParsingException("Missing validator " + element.getValidatorReference());
        }

        try {
            return validator.validate(result);
        } catch (com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException e) {
            throw new DetailedDataParsingException(VALIDATION_ERROR_MESSAGE + element.getName(), e, e.getErrorCode());
        } catch (ValidationException e) {
            // For the element named gnssAccuracy, a plain validation failure is only logged at
            // debug level and the unvalidated value is returned; for any other element it fails
            // parsing.
            if (element.getName().equals("gnssAccuracy")) {
                log.debug(VALIDATION_ERROR_MESSAGE + "{}", element.getName());
                return result;
            } else {
                throw new DataParsingException(VALIDATION_ERROR_MESSAGE + element.getName(), e);
            }
        }
    }

    /**
     * Runs the element's size validator, if one is registered in the context, against the block length.
     */
    protected void validateSize(Element element, int blockLength) throws DataParsingException {
        SizeValidator sizeValidator = (SizeValidator) getParseContext().get(element.getSizeValidatorReference());

        if (Objects.isNull(sizeValidator)) {
            return;
        }

        // Mirrors validate: a detailed failure keeps its error code, a plain one is wrapped
        // without one.
        try {
            sizeValidator.validate(blockLength);
        } catch (DetailedValidationException e) {
            throw new DetailedDataParsingException(SIZE_VALIDATION_ERROR_MESSAGE + element.getName(), e, e.getErrorCode());
        } catch (ValidationException e) {
            throw new DataParsingException(SIZE_VALIDATION_ERROR_MESSAGE + element.getName(), e);
        }
    }

    private void checkTypes(Object expectedResult, String name, Object actual) throws RuntimeDataParsingException {
        // Runs the checker for the first registered type the value is an instance of; values of
        // other types are set without a check.
        getValidator(actual).ifPresent(v -> v.verify(expectedResult, name, actual));
    }

    private Optional<GenericTypeValidator> getValidator(Object actual) {
        for (Map.Entry<Class<?>, GenericTypeValidator> entrySet : validatorMap.entrySet()) {
            if(entrySet.getKey().isAssignableFrom(actual.getClass())){
                return Optional.ofNullable(entrySet.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    protected void foundInconsistentData() {
        getParseContext().put(INCONSISTENT_DATA_KEY, true);
    }

    /**
     * Returns true while the flag is absent or false, and false once it is true; a value under the
     * key that is not a Boolean would fail the cast.
     */
    protected boolean shouldParseFurther() {
        return Optional.ofNullable(getParseContext().get(INCONSISTENT_DATA_KEY))
                       .map(Boolean.class::cast)
                       .map(bool -> !bool)
                       .orElse(Boolean.TRUE);
    }

}
