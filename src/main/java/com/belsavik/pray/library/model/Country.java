package com.belsavik.pray.library.model;

/**
 * A row of the countries table: English name and international dialling code, which also names
 * the country's cities table.
 */
public class Country
{
  private String countryName;
  private int countryCode;

  public String getCountryName()
  {
    return countryName;
  }

  public void setCountryName(String countryName)
  {
    this.countryName = countryName;
  }

  public int getCountryCode()
  {
    return countryCode;
  }

  public void setCountryCode(int countryCode)
  {
    this.countryCode = countryCode;
  }
}
