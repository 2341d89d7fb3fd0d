package com.belsavik.pray.library.model;

/**
 * An Islamic calendar event. The first character of the title groups the events of one year.
 */
public class Event
{
  private String title;
  private String date;
  private int year;

  public Event(String title, String date, int year)
  {
    this.title = title;
    this.date = date;
    this.year = year;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDate()
  {
    return date;
  }

  public int getYear()
  {
    return year;
  }
}
