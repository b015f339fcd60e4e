/*
 * Stores response strings on disk in a size-bounded DiskLruCache, keyed by the MD5 of the request
 * URL joined with its params as JSON, with one value per entry.
 */
package com.calnonex.slothrestme

import com.jakewharton.disklrucache.DiskLruCache

import java.io.File

import okio.ByteString.Companion.encodeUtf8

/**
 * 缓存
 */
class SlothCache(directory: File, maxSize: Long) {

    /**
     * The value slot index; with ENTRY_COUNT at 1, it is the only valid index.
     */
    private var ENTRY_METADATA = 0
    /**
     * DiskLruCache is given this as the app version; changing it makes open discard the existing
     * entries.
     */
    private val VERSION = 201804

    private val ENTRY_BODY = 1
    private val ENTRY_COUNT = 1

    private var cache: DiskLruCache = DiskLruCache.open(directory, VERSION, ENTRY_COUNT, maxSize)

    private fun key(request: SlothRequest): String {
        val json = request.url() + SlothGson.toJson(request.params())
        // Hashing gives a fixed-length hex key that fits DiskLruCache's key character rules.
        return json.encodeUtf8().md5().hex()
    }

    operator fun get(request: SlothRequest): String? {
        val key = key(request)
        val snapshot = cache.get(key)
        if (snapshot != null) {
            val string = snapshot.getString(this.ENTRY_METADATA)
            // Closing the snapshot releases its open streams.
            snapshot.close()
            return string
        }
        return null
    }

    fun put(request: SlothRequest, response: String) {
        val key = key(request)
        // edit returns null while the key is already being edited, and then this write is skipped.
        val writer = cache.edit(key)
        if (null != writer){
            writer[ENTRY_METADATA] = response
            writer.commit()
        }
    }

    fun remove(request: SlothRequest) {
        val key = key(request)
        cache.remove(key)

    }
}
