/*
 * Holder for one city row, filled through setters. Only the name, GMT offset and position can be
 * read back.
 */
package com.belsavik.pray.library.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A row of a cities table. gmt is the standard offset from UTC in hours.
 */
public class City
{
  private int id;
  private String cityName;
  private String stateName;
  private int countryCode;
  private String timeZone;
  /**
   * A double, so fractional offsets fit; for example, 5.5 is five and a half hours ahead of UTC.
   */
  private double gmt;
  /**
   * Latitude and longitude as a Maps LatLng; null until setPosition is called.
   */
  private LatLng position;

  public void setId(int id)
  {
    this.id = id;
  }

  public String getCityName()
  {
    return cityName;
  }

  public void setCityName(String cityName)
  {
    this.cityName = cityName;
  }

  public void setStateName(String stateName)
  {
    this.stateName = stateName;
  }

  public void setCountryCode(int countryCode)
  {
    this.countryCode = countryCode;
  }

  public void setTimeZone(String timeZone)
  {
    this.timeZone = timeZone;
  }

  public double getGmt()
  {
    return gmt;
  }

  public void setGmt(double gmt)
  {
    this.gmt = gmt;
  }

  public LatLng getPosition()
  {
    return position;
  }

  public void setPosition(LatLng position)
  {
    this.position = position;
  }
}
