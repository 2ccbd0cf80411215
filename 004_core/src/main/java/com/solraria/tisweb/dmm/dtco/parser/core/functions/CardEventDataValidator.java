package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventDataList;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

import java.util.Collections;
import java.util.List;

import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for Card event data records. Validator is currently capable to count records based
 * on card ApplicationIdentification / used type and log if some {@link CardEventDataList} are missing; if too many
 * records are counted, then function is designed to return dedicated "Null safe object".
 */
@Slf4j
@ToString(exclude = "context")
public class CardEventDataValidator implements Validator<List<CardEventDataList>> {

    public static final int CARD_EVENT_DATA_LIST_GENERATION_1_SIZE = 6;
    public static final int CARD_EVENT_DATA_LIST_GENERATION_2_SIZE = 11;

    private DefaultApplicationIdentificationContext context;

    /**
     * Function will validate if {@link CardEventDataList} has expected size for provided structure type.<br>
     * If fewer lists are acquired, then it is logged and ignored.<br>
     * If list is more loaded then expected, then list of {@link CardEventDataList} is considered as anomality and result is
     * returned as "Null safe object".<br>
     *
     * @param source expected source which is analyzed concerning it's size to decide into what it shall be forwarded.
     * @return List&lt;CardEventDataList&gt; is returned as same element as source. In case of some issue,
     * null-safe object is returned.
     */
    @Override
    public List<CardEventDataList> validate(List<CardEventDataList> source) {
        // Throws for any structure index other than GEN_1 or GEN_2, before the list is looked at.
        int dataListSize = getEventDataListSize();
        // Too many lists is treated as a bad structure and the whole input is replaced by an empty
        // list: for GEN_1, 7 lists give an empty result.
        if (source.size() > dataListSize) {
            log.info("Validation: CardEventDataList array is not valid.");
            return Collections.emptyList();
        }

        // Fewer lists than expected is only logged; the partial list is returned unchanged.
        if (source.size() < dataListSize) {
            log.debug("Validation: CardEventData is lower than expected.");
        }

        return source;
    }

    private int getEventDataListSize() {
        switch (context.getStructureIndex()) {
            case GEN_1:
                return CARD_EVENT_DATA_LIST_GENERATION_1_SIZE;
            case GEN_2:
                return CARD_EVENT_DATA_LIST_GENERATION_2_SIZE;
            default:
                throw new IllegalArgumentException("There is no card event data size defined for generation: "
                        + context.getStructureIndex());
        }
    }

    public void setContext(ParserContext context) {
        // Wraps the raw context so the structure index can be read; this setter must be called
        // before validate.
        this.context = new DefaultApplicationIdentificationContext(context);
    }
}
