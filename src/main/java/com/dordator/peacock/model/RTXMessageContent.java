/*
 * Four public strings, sender, content, partner and receiver, with no behavior.
 */
package com.dordator.peacock.model;

public class RTXMessageContent {
  public String sender;
  public String content;
  public String partner;
  public String receiver;
}
