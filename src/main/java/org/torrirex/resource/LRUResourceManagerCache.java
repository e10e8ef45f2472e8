/*
 * Caches resources by URI in a synchronized, access-ordered LinkedHashMap that evicts the least
 * recently used entry once it grows past its capacity.
 */
package org.torrirex.resource;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple LRU resource cache
 */
final class LRUResourceManagerCache implements ResourceManagerCache {

  public static final int DEFAULT_SIZE = 128;

  private Map<String, Resource> resources;

  public LRUResourceManagerCache() {
    this(DEFAULT_SIZE);
  }

  /**
   * Sizes below 128 are raised to DEFAULT_SIZE. Example: new LRUResourceManagerCache(50) holds up
   * to 128 entries.
   */
  public LRUResourceManagerCache(int size) {
    if (size < DEFAULT_SIZE) {
      size = DEFAULT_SIZE;
    }
    resources = Collections.synchronizedMap(new LRUMap(size));
  }

  @Override
  public Resource get(String resource) throws IOException {
    return resources.get(resource);
  }

  @Override
  public Resource set(Resource resource) throws IOException {
    {
      // A resource with the same URI replaces the previous entry.
      resources.put(resource.getURI(), resource);
      return resource;
    }
  }

  @Override
  public void clear() {
    resources.clear();
  }

  @SuppressWarnings("serial")
  static class LRUMap extends LinkedHashMap<String, Resource> {
    private int cacheSize;

    LRUMap(int cacheSize) {
      // access order: a get moves the entry to the end, so the least recently used is eldest
      super(16, 0.75f, true);
      this.cacheSize = cacheSize;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<String, Resource> eldest) {
      // Called after each put; with a capacity of 128, inserting a 129th entry removes the eldest
      // one.
      return size() > cacheSize;
    }


  }
}
