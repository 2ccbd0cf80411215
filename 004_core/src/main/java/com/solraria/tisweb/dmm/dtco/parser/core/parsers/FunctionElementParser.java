/*
 * Turns a function element from a template into a configured function object. The object comes
 * from the inherited getInstance with a FunctionsFactory made here, then its type picks the setup:
 * evaluators get the parse context and the element's argument reference, validators, size
 * validators and function evaluators get the parse context only, and suppliers are returned as
 * they are. Any other type throws UnsupportedOperationException. The input stream passed to parse
 * is not read.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ContextUser;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Evaluator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.FunctionEvaluator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.functions.FunctionsFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.FunctionElement;

import java.util.function.Supplier;

public class FunctionElementParser extends ParserImpl<FunctionElement> {
    private final FunctionsFactory functionFactory;

    public FunctionElementParser(final ParserContext parseContext,
                                 final ModelFactory modelFactory) {
        super(parseContext);

        this.functionFactory = new FunctionsFactory();
    }

    @Override
    public Object parse(final FunctionElement element, final DtcoFileInputStream data) throws DataParsingException {
        Object functionInstance = this.getInstance(element, this.functionFactory);

        // The checks run in this order, so an object that is both an Evaluator and one of the
        // later types is set up as an Evaluator only.
        if(functionInstance instanceof Evaluator) {
            return this.buildEvaluator((Evaluator) functionInstance, element);
        }
        else if(functionInstance instanceof Validator || functionInstance instanceof SizeValidator) {
            // Validators and size validators get the context through the ContextUser cast and
            // receive no argument reference.
            return this.buildFunctionWithContext((ContextUser) functionInstance);
        }
        else if(functionInstance instanceof FunctionEvaluator) {

            ((FunctionEvaluator) functionInstance).setContext(this.getParseContext());

            return functionInstance;
        }
        else if(functionInstance instanceof Supplier<?>) {
            // Suppliers get no context and are returned exactly as the factory made them.
            return functionInstance;
        }

        // This is an unchecked exception, so it is not covered by the DataParsingException
        // declared on parse.
        throw new UnsupportedOperationException("Function element of type " + element.getType() + " is not " +
                                                        "supported");
    }

    /**
     * Configures an Evaluator instance with the parse context and the argument reference
     * @param evaluator the evaluator
     * @param element the function definition element
     * @return the configured evaluator
     */
    private Object buildEvaluator(final Evaluator evaluator, final FunctionElement element) {
        // The context is set before the value reference, and the same evaluator object is
        // returned, not a copy.
        evaluator.setContext(this.getParseContext());
        evaluator.setValueReference(element.getArgumentReference());

        return evaluator;
    }

    private Object buildFunctionWithContext(final ContextUser contextUser) {
        contextUser.setContext(this.getParseContext());

        return contextUser;
    }
}
