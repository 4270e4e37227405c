/*
 * Mutable record that ties a remote file URL, its thumbnail URL and a chosen URL to a local cache
 * path. It can be filled from another CacheFile or from a stored RealmCacheFile. cachePathExists
 * checks whether the cached copy is actually on disk.
 */
package co.s12e.one.v2.model;

import android.text.TextUtils;

import java.io.File;

public class CacheFile {
    private String originalUrl;
    private String originalThumbnailUrl;
    private String cachePath;
    private String selectUrl;

    /**
     * Copies all four values; a null source leaves this instance unchanged.
     */
    public void copyFromCacheFile(CacheFile cacheFile) {
        if (cacheFile != null) {
            selectUrl = cacheFile.getSelectUrl();
            originalUrl = cacheFile.getOriginalUrl();
            originalThumbnailUrl = cacheFile.getOriginalThumbnailUrl();
            cachePath = cacheFile.getCachePath();
        }
    }

    /**
     * Does the same four-field copy from the Realm record, and also ignores null.
     */
    public void copyFromRealm(RealmCacheFile realmCacheFile) {
        if (realmCacheFile != null) {
            selectUrl = realmCacheFile.getSelectUrl();
            originalUrl = realmCacheFile.getOriginalUrl();
            originalThumbnailUrl = realmCacheFile.getOriginalThumbnailUrl();
            cachePath = realmCacheFile.getCachePath();
        }
    }

    /**
     * Returns false for a null or empty path without touching the file system; otherwise returns
     * true only if a file or directory exists at that path.
     */
    public boolean cachePathExists() {
        return !TextUtils.isEmpty(cachePath) && new File(cachePath).exists();
    }


    public void setSelectUrl(String selectUrl) {
        this.selectUrl = selectUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setOriginalThumbnailUrl(String originalThumbnailUrl) {
        this.originalThumbnailUrl = originalThumbnailUrl;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getSelectUrl() {
        return selectUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getOriginalThumbnailUrl() {
        return originalThumbnailUrl;
    }

    public String getCachePath() {
        return cachePath;
    }
}
