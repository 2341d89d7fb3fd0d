/*
 * Callback contract through which a chosen City is passed to a listener.
 */
package com.belsavik.pray.library.fragments.dialogs;

import com.belsavik.pray.library.model.City;

public interface CitySelected
{
  public void onCitySelected(City selectedCity);
}
