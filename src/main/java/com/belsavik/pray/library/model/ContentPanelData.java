/*
 * Holds one piece of content as an Arabic text, an English text and a free-form type string, each
 * readable and replaceable through plain getters and setters.
 */
package com.belsavik.pray.library.model;

public class ContentPanelData
{
  /**
   * The empty-string defaults are overwritten by the single constructor, so a null passed to it is
   * stored as is and returned by the getter.
   */
  private String contentArabicText = "";
  private String contentEnglishText = "";
  private String contentType;

  public ContentPanelData(String contentArabicText, String contentEnglishText, String contentType)
  {
    this.contentArabicText = contentArabicText;
    this.contentEnglishText = contentEnglishText;
    this.contentType = contentType;
  }

  public String getContentArabicText()
  {
    return contentArabicText;
  }

  public void setContentArabicText(String contentArabicText)
  {
    this.contentArabicText = contentArabicText;
  }

  public String getContentEnglishText()
  {
    return contentEnglishText;
  }

  public void setContentEnglishText(String contentEnglishText)
  {
    this.contentEnglishText = contentEnglishText;
  }

  public String getContentType()
  {
    return contentType;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }
}
