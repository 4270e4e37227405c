/*
 * Realm model that holds a cache path and three related URLs under a numeric key. Each public
 * getter and setter goes through the matching realmGet$ or realmSet$ method, which reads or writes
 * the field.
 */
package co.s12e.one.v2.model;

import co.s12e.one.utils.RandomUtils;

import io.realm.RealmObject;
import io.realm.RealmCacheFileRealmProxyInterface;

public class RealmCacheFile
  extends RealmObject
  implements RealmCacheFileRealmProxyInterface {

  /**
   * The default key is the current time in milliseconds times 1000, plus
   * RandomUtils.nextInt(1000). Objects made in the same millisecond therefore differ only by that
   * random part.
   */
  private long key = RandomUtils.nextInt(1000) + System.currentTimeMillis() * 1000;

  private String selectUrl;

  private String originalUrl;

  private String originalThumbnailUrl;

  private String cachePath;

  public void setSelectUrl(String selectUrl) {
    this.realmSet$selectUrl(selectUrl);
  }

  public void setOriginalUrl(String originalUrl) {
    this.realmSet$originalUrl(originalUrl);
  }

  public void setOriginalThumbnailUrl(String originalThumbnailUrl) {
    this.realmSet$originalThumbnailUrl(originalThumbnailUrl);
  }

  public void setCachePath(String cachePath) {
    this.realmSet$cachePath(cachePath);
  }

  public String getSelectUrl() {
    return this.realmGet$selectUrl();
  }

  public String getOriginalUrl() {
    return this.realmGet$originalUrl();
  }

  public String getOriginalThumbnailUrl() {
    return this.realmGet$originalThumbnailUrl();
  }

  public String getCachePath() {
    return this.realmGet$cachePath();
  }

  public String realmGet$cachePath() {
    return this.cachePath;
  }

  public long realmGet$key() {
    return this.key;
  }

  public String realmGet$originalThumbnailUrl() {
    return this.originalThumbnailUrl;
  }

  public String realmGet$originalUrl() {
    return this.originalUrl;
  }

  public String realmGet$selectUrl() {
    return this.selectUrl;
  }

  public void realmSet$cachePath(String path) {
    this.cachePath = path;
  }

  /**
   * The only method in the class that replaces the generated key.
   */
  public void realmSet$key(long key) {
    this.key = key;
  }

  public void realmSet$originalThumbnailUrl(String url) {
    this.originalThumbnailUrl = url;
  }

  public void realmSet$originalUrl(String url) {
    this.originalUrl = url;
  }

  public void realmSet$selectUrl(String url) {
    this.selectUrl = url;
  }
}
