/*
 * Groups cache configuration constants in nested interfaces: CachePropertyName holds the property
 * key strings and CacheDefaultValue holds a default for each of those keys, paired by matching
 * names such as TIME_TO_LIVE_SECONDS. Nothing in this file reads or applies them; callers refer to
 * them through the nested type names, for example CacheConfig.CacheDefaultValue.
 */
package com.lorsalio.megaengine.util.cache;

public interface CacheConstants {
	 public interface CacheConfig {
		 public interface CacheDefaultValue {
			 public static final int DEFAULT_MAX_ELEMENTS_IN_MEMORY = 0;
			 public static final boolean DEFAULT_ETERNAL = false;
			 public static final long DEFAULT_TIME_TO_IDLE_SECONDS = 0;
			 public static final long DEFAULT_TIME_TO_LIVE_SECONDS = 0;
			 public static final boolean DEFAULT_OVERFLOW_TO_DISK = false;
			 public static final boolean DEFAULT_DISK_PERSISTENT = false;
			 public static final long DEFAULT_DISK_EXPIRY_THREAD_INTERVAL_SECONDS = 120;
			 public static final int DEFAULT_MAX_ELEMENTS_ON_DISK = 10000;
		 }

		 public interface CachePropertyName {
			 public static final String MAX_ELEMENTS_IN_MEMORY = "maxElementsInMemory";
			 public static final String ETERNAL = "eternal";
			 public static final String TIME_TO_IDLE_SECONDS = "timeToIdleSeconds";
			 public static final String TIME_TO_LIVE_SECONDS = "timeToLiveSeconds";
			 public static final String OVERFLOW_TO_DISK = "overflowToDisk";
			 public static final String DISK_PERSISTENT = "diskPersistent";
			 public static final String DISK_EXPIRY_THREAD_INTERVAL_SECONDS = "diskExpiryThreadIntervalSeconds";
			 public static final String MAX_ELEMENTS_ON_DISK = "maxElementsOnDisk";
		 }
	 }
}
