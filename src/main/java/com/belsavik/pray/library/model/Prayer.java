/*
 * Holds one prayer's name, time text, alarm flag, adjustment and adhan sound choice, and turns the
 * time text into a zero-padded hh:mm string followed by a localized am or pm suffix.
 */
package com.belsavik.pray.library.model;

import android.content.Context;

import com.belsavik.pray.library.R;

import java.util.Formatter;
import java.util.Locale;

public class Prayer
{
  /**
   * With these defaults a no-argument Prayer has an empty time, so getLocalizedTime throws until
   * setPrayerTime supplies one.
   */
  private String prayerName = "";
  private String prayerTime = "";
  private boolean alarmSet = false;
  private int adjustmentTime = 0;
  private String adhanFile = "";
  private boolean isExternalFile = false;
  private int internalAdhanFile = 0;

  public Prayer()
  {
  }

  /**
   * Leaves isExternalFile and internalAdhanFile at their false and zero defaults.
   */
  public Prayer(String prayerName, String prayerTime, boolean alarmSet, int adjustmentTime, String adhanFile)
  {
    this.prayerName = prayerName;
    this.prayerTime = prayerTime;
    this.alarmSet = alarmSet;
    this.adjustmentTime = adjustmentTime;
    this.adhanFile = adhanFile;
  }

  public String getPrayerName()
  {
    return prayerName;
  }

  public void setPrayerName(String prayerName)
  {
    this.prayerName = prayerName;
  }

  public String getPrayerTime()
  {
    return prayerTime;
  }

  public void setPrayerTime(String prayerTime)
  {
    this.prayerTime = prayerTime;
  }

  public boolean isAlarmSet()
  {
    return alarmSet;
  }

  public int getAdjustmentTime()
  {
    return adjustmentTime;
  }

  public void setAdjustmentTime(int adjustmentTime)
  {
    this.adjustmentTime = adjustmentTime;
  }

  public String getAdhanFile()
  {
    return adhanFile;
  }

  public void setAdhanFile(String adhanFile)
  {
    this.adhanFile = adhanFile;
  }

  public void setAlarmSet(boolean alarmSet)
  {
    this.alarmSet = alarmSet;
  }

  public boolean isExternalFile()
  {
    return isExternalFile;
  }

  public void setExternalFile(boolean externalFile)
  {
    isExternalFile = externalFile;
  }

  public int getInternalAdhanFile()
  {
    return internalAdhanFile;
  }

  public void setInternalAdhanFile(int internalAdhanFile)
  {
    this.internalAdhanFile = internalAdhanFile;
  }

  /**
   * Expects prayerTime as two hour digits, one separator, two minute digits and an am/pm marker
   * ending by index 8, e.g. "05:30 am" gives hour "05", minutes "30" and " am". A string shorter
   * than eight characters throws StringIndexOutOfBoundsException, and non-digits in the hour or
   * minute slots throw NumberFormatException.
   */
  public String getLocalizedTime(Context context)
  {
    // Formatting with Locale.getDefault() lets %02d print the device locale's digits.
    String time = "";
    // Format the hour with a leading zero
    time += new Formatter(Locale.getDefault()).format("%02d", Integer.parseInt(this.prayerTime.substring(0, 2))).toString();
    time += ":";
    // Format the minutes with a leading zero
    time += new Formatter(Locale.getDefault()).format("%02d", Integer.parseInt(this.prayerTime.substring(3, 5))).toString();
    // Determine if the time is am or pm
    if (this.prayerTime.substring(5, 8).endsWith("am"))
    {
      // Only a marker ending in lowercase "am" reaches this branch; " AM" or anything else falls
      // to pm.
      time += context.getString(R.string.am);
    }
    else
    {
      time += context.getString(R.string.pm);
    }

    return time;
  }
}
