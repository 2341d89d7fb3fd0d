/*
 * Pairs a City with a Country and keeps per-entry alarm settings in parallel seven-slot arrays:
 * alarm flags, offsets, internal sound ids, external-file flags and external sound paths, where
 * slot i of each array describes the same entry. toString yields the "city, country" label, which
 * is what an ArrayAdapter shows for each item.
 */
package com.belsavik.pray.library.model;

public class PrayLocation
{
  private City city;
  private Country country;
  private boolean[] alarmsArray;
  public double gmt;
  /**
   * Each of these public arrays starts with seven zero, false or empty slots, so an untouched slot
   * means no offset, sound id 0 and no external file.
   */
  public int[] offsets = {0, 0, 0, 0, 0, 0, 0};
  public int[] internalSound = {0, 0, 0, 0, 0, 0, 0};
  public boolean[] isExternalFile = {false, false, false, false, false, false, false};
  public String[] externalSound = {"", "", "", "", "", "", ""};

  public PrayLocation()
  {
    city = new City();
    country = new Country();
    alarmsArray = new boolean[]{false, false, false, false, false, false, false};
  }

  public PrayLocation(City city, Country country)
  {
    this.city = city;
    this.country = country;
    alarmsArray = new boolean[]{false, false, false, false, false, false, false};
  }

  /**
   * Keeps the caller's array reference itself, so later changes to that array show through here;
   * its length is not checked.
   */
  private PrayLocation(City city, Country country, boolean[] isAlarmed)
  {
    this.city = city;
    this.country = country;
    alarmsArray = isAlarmed;
  }

  public City getCity()
  {
    return city;
  }

  public void setCity(City city)
  {
    this.city = city;
  }

  public Country getCountry()
  {
    return country;
  }

  public void setCountry(Country country)
  {
    this.country = country;
  }

  @Override
  public String toString()
  {
    // Throws NullPointerException if the city or country was set to null.
    return city.getCityName() + ", " + country.getCountryName();
  }

  /**
   * Returns the live array, so callers can change flags in place.
   */
  public boolean[] getAlarmsArray()
  {
    return alarmsArray;
  }

  public void setAlarmsArray(boolean[] alarmsArray)
  {
    this.alarmsArray = alarmsArray;
  }
}
