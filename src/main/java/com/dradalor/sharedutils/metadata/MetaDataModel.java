/*
 * Jackson-bound key string, IV string and int type, stored per object name by MetaDataUtils as
 * JSON Key, IV and Type.
 */
package com.dradalor.sharedutils.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MetaDataModel {

  @JsonProperty("Key")
  private String mKey;

  @JsonProperty("IV")
  private String mIV;

  @JsonProperty("Type")
  private int mType;

  /**
   * Key and IV start empty, not null; type stays 0.
   */
  public MetaDataModel() {
    mKey = "";
    mIV = "";
  }

  public void setKey(String key) {
    mKey = key;
  }

  public void setIV(String iv) {
    mIV = iv;
  }

  public void setType(int type) {
    mType = type;
  }

  public String getKey() {
    return mKey;
  }

  public String getIV() {
    return mIV;
  }

  public int getType() {
    return mType;
  }
}
