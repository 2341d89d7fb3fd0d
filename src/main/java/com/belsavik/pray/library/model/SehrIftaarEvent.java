package com.belsavik.pray.library.model;

import android.content.Context;

import com.belsavik.pray.library.R;

import java.util.Formatter;
import java.util.Locale;

/**
 *  This class is an object representation of Sehr and Iftaar Events
 */
public class SehrIftaarEvent
{
  private String title;
  private String date;
  private int year;
  private String ramadanDate;

  /**
   * Leaves title, date and ramadanDate null, so getLocalizedTime throws until date is set.
   */
  public SehrIftaarEvent()
  {
  }

  public SehrIftaarEvent(String title, String date, int year, String ramadanDate)
  {
    this.title = title;
    this.date = date;
    this.year = year;
    this.ramadanDate = ramadanDate;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getDate()
  {
    return date;
  }

  public void setDate(String date)
  {
    this.date = date;
  }

  public int getYear()
  {
    return year;
  }

  public void setYear(int year)
  {
    this.year = year;
  }

  public String getRamadanDate()
  {
    return ramadanDate;
  }

  public void setRamadanDate(String ramadanDate)
  {
    this.ramadanDate = ramadanDate;
  }

  /**
   * Reads date as a time string like "09:30 pm", with the same positions and rules as
   * Prayer.getLocalizedTime. Fewer than 8 characters throws.
   */
  public String getLocalizedTime(Context context)
  {
    String time = "";
    // Format the hour with a leading zero
    time += new Formatter(Locale.getDefault()).format("%02d", Integer.parseInt(this.date.substring(0, 2))).toString();
    time += ":";
    // Format the minutes with a leading zero
    time += new Formatter(Locale.getDefault()).format("%02d", Integer.parseInt(this.date.substring(3, 5))).toString();
    // Determine if the time is am or pm
    if (this.date.substring(5, 8).endsWith("am"))
    {
      time += context.getString(R.string.am);
    }
    else
    {
      // Suffixes not ending in lowercase "am" fall through to pm.
      time += context.getString(R.string.pm);
    }

    return time;
  }
}
