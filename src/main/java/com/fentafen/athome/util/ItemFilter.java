package com.fentafen.athome.util;

public interface ItemFilter {
  /**
   * Accept or reject an item
   *
   * @return true if the item is accepted
   */
  boolean accept(Object item);
}
