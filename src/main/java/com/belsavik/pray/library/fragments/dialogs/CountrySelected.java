/*
 * Callback contract that receives a Country once one has been chosen.
 */
package com.belsavik.pray.library.fragments.dialogs;

import com.belsavik.pray.library.model.Country;

public interface CountrySelected
{
  public abstract void onSelected(Country country);
}
