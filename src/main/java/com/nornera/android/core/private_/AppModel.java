/*
 * Keeps one app id that is stored through PersistentModel under the JSON key app_id, at model
 * version 0. One constructor takes a new id and saves it at once; the other calls restore instead
 * of saving. The class is abstract, and Factory supplies the storage name by overriding
 * getUniqueName to return the given object name.
 */
package com.nornera.android.core.private_;

import android.content.Context;

public abstract class AppModel extends PersistentModel
{

  private static final long serialVersionUID = 7471505250361787152L;
  private static final int version = 0;

  @JsonModel.JsonField(name = AnalyticsKeys.AppIdKeys.appId)
  private String appId;

  public AppModel(Context context, String appId)
  {
    super(version);
    this.appId = appId;
    save(context);
  }

  public AppModel(Context context)
  {
    super(version);
    restore(context);
  }

  public String getAppId()
  {
    return appId;
  }

  /**
   * A null id is ignored, so neither the field nor the stored copy changes.
   */
  public void setAppId(Context context, String appId)
  {
    if (appId != null)
    {
      this.appId = appId;
      save(context);
    }
  }

  @Override
  protected void onUpgrade(int oldVersion, String oldVersionJson) {

  }

  @Override
  protected void onDowngrade(int newVersion, String newVersionJson) {

  }

  @Override
  public boolean clear(Context context)
  {
    return super.clear(context);
  }

  @Override
  public synchronized boolean restore(Context context)
  {
    return super.restore(context);
  }

  public static final class Factory
  {
    /**
     * createNamed sets appId and writes it right away; create calls restore and sets no id.
     */
    public static AppModel createNamed(Context context, final String objectName, String appId)
    {
      return new AppModel(context, appId)
      {
        @Override
        public String getUniqueName()
        {
          return objectName;
        }
      };
    }

    public static AppModel create(Context context, final String objectName)
    {
      return new AppModel(context)
      {
        @Override
        public String getUniqueName()
        {
          return objectName;
        }
      };
    }
  }

}
