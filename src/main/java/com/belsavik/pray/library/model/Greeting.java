/*
 * Mutable holder for a greeting's numeric id, its text and its type, which start as zero and empty
 * strings until set.
 */
package com.belsavik.pray.library.model;

/**
 * This class is an object representation of greeting
 * messages.
 */
public class Greeting
{
  private int greetingId = 0;
  private String greetingText = "";
  private String greetingType = "";

  public int getGreetingId()
  {
    return greetingId;
  }

  public void setGreetingId(int greetingId)
  {
    this.greetingId = greetingId;
  }

  public String getGreetingText()
  {
    return greetingText;
  }

  /**
   * Writes greetingText, the same field that getGreetingText reads, despite the different name.
   */
  public void setTemplateText(String templateText)
  {
    this.greetingText = templateText;
  }

  public String getGreetingType()
  {
    return greetingType;
  }

  public void setGreetingType(String greetingType)
  {
    this.greetingType = greetingType;
  }
}
