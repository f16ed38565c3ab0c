/*
 * Plain pair of public fields holding a user name and message text.
 */
package com.tordato.cabtreasure;

public class CustomMessage {
   public String UserName;
   public String Message;
}
