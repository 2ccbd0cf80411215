package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

/**
 * This interface represents a store for verified data
 * @param <T> the expected type of verified data
 */
public interface DataStore<T> {

  /**
   * Merge a stash. All byte stashes shall be merged and returned when getContent is called
   * @param stash the byte stash to be added to store
   */
  void add(T stash);

  /**
   * After all stashes are added, call this method to get the actual content
   * @return the content - for bytes it should be a merged byte array
   */
  T getContent();
}
