package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * A parser context for storing parsed data
 */
public class DataStoreParserContext implements ParserContext {
    /**
     * Not used in this class; exposed for callers that share the context.
     */
    public static final String SIGNATURES_CONTEXT_KEY = "signatures";
    private static final String STORED_DATA_KEY = "storedData";
    private static final String STORED_DATA_INDEX_KEY = "storedDataIndex";

    private final ParserContext context;

    public DataStoreParserContext(final ParserContext parserContext) {
        this.context = parserContext;
    }

    /**
     * Init the context
     */
    public void init() {
        // Calling init again replaces both maps and drops every stored DataStore and index.
        this.context.put(STORED_DATA_KEY, new HashMap<>());
        this.context.put(STORED_DATA_INDEX_KEY, new HashMap<>());
    }

    @Override
    public Object get(final String key) {
        return this.context.get(key);
    }

    @Override
    public Object put(final String key, final Object object) {
        return this.context.put(key, object);
    }

    @Override
    public Object remove(final String key) {
        return this.context.remove(key);
    }

    /**
     * Get the DataStore based on the context key. If no DataStore has been associated
     * with this context key at the current index, a new one is created, otherwise the
     * existing one is returned
     * @param contextKey the context key
     * @param dataStoreSupplier a DataStore supplier
     * @return the DataStore
     */
    public DataStore getStoredData(final String contextKey, final Supplier<DataStore> dataStoreSupplier) {
        final Map<Integer, DataStore> contextKeyStoredData = this.getStoredData(contextKey);

        // The index is created at 0 on first use, so a fresh key stores into slot 0 until
        // incrementIndex is called.
        final int currentIndex = this.getCurrentIndex(contextKey);

        // The supplier runs only when no store exists at the current index; later calls at the
        // same index return the same instance.
        contextKeyStoredData.computeIfAbsent(currentIndex, index -> dataStoreSupplier.get());

        return contextKeyStoredData.get(currentIndex);
    }

    /**
     * Return all the {@link DataStore} associated with the given context key
     * @param contextKey the context key
     * @return all DataStore objects
     */
    public List<DataStore> getAllStoredData(final String contextKey) {
        // The list is a new copy, so changing it leaves the stored map untouched; order follows
        // HashMap iteration, not index order.
        return new ArrayList<>(this.getStoredData(contextKey).values());
    }

    /**
     * Replaces the data stores of the given context key with an empty map
     * @param contextKey the key
     */
    public void resetDataStore(final String contextKey) {
        // Only the stores are dropped; the key's index is kept, so the next getStoredData call
        // fills the slot at the old index.
        this.getStoredData()
                .put(contextKey, new HashMap<>());
    }

    /**
     * Resets the index to a value of 0
     * @param contextKey the key that identifies the index
     */
    void resetIndex(final String contextKey) {
        this.getIndicesMap().put(contextKey, 0);
    }

    /**
     * Increments the index with a value of 1
     * @param contextKey the key that identifies the index
     */
    void incrementIndex(final String contextKey) {
        // A key never seen before starts from 0, so the first increment yields 1.
        this.getIndicesMap().put(contextKey, this.getCurrentIndex(contextKey) + 1);
    }

    /**
     * Get the current index for the DataStore denoted by the given key
     * @param contextKey the value which is used to index into the stored data map
     * @return the current index, 0 if none has been set yet
     */
    private int getCurrentIndex(final String contextKey) {
        final Map<String, Integer> indices = this.getIndicesMap();

        indices.putIfAbsent(contextKey, 0);

        return indices.get(contextKey);
    }

    /**
     * Gets the DataStore map associated with the given context key
     * @param contextKey the key
     * @return all the existing data stores
     */
    private Map<Integer, DataStore> getStoredData(final String contextKey) {
        final Map<String, Map<Integer, DataStore>> storedData = this.getStoredData();

        Optional.ofNullable(storedData)
                .ifPresent(map -> map.computeIfAbsent(contextKey,
                                                      k -> new HashMap<>()));

        return storedData.get(contextKey);
    }

    /**
     * Get the indices map from the context
     * @return all the indices
     */
    private Map<String, Integer> getIndicesMap() {
        return this.getMap(STORED_DATA_INDEX_KEY, new HashMap<>());
    }

    /**
     * Get the data store pool from the context. Mapped over the context key
     * @return the data store elements
     */
    private Map<String, Map<Integer, DataStore>> getStoredData() {
        return this.getMap(STORED_DATA_KEY, new HashMap<>());
    }

    /**
     * Get a demanded map for the given key from the context
     * @param key the key
     * @param defaultValue the value to be set for the key if not exists
     * @param <K> the key type
     * @param <V> the value type
     * @return the looked up map or the default value set for the
     * given key
     */
    private <K, V> Map<K, V> getMap(final String key, final Map<K, V> defaultValue) {
        // Unchecked cast: a value of another type under this key fails with ClassCastException
        // when used, not here.
        Map<K, V> requestedValue = (Map<K, V>) this.get(key);

        if(requestedValue == null) {
            // The default is stored in the shared context so later calls see the same map rather
            // than a new empty one.
            this.put(key, defaultValue);
        }

        return (Map<K, V>) this.get(key);
    }
}
