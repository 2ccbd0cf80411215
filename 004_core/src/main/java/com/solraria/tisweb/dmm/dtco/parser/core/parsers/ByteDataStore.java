package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.util.ByteUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * This data store holds the raw verified bytes sent for verification
 */
public class ByteDataStore implements DataStore<byte[]> {

  private List<byte[]> contents = new LinkedList<>();

  @Override
  public void add(byte[] stash) {
    contents.add(stash);
  }

  @Override
  public byte[] getContent() {
    // Stashes are joined in the order they were added.
    return ByteUtil.flat(contents);
  }
}
