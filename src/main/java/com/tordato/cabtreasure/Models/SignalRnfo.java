/*
 * Holds three SignalR client settings as strings, each starting as "1".
 */
package com.tordato.cabtreasure.Models;

public class SignalRnfo {
    public String SignalRClientsType = "1";
    public String SignalRUserType = "1";
    public String SignalRClientDomainId = "1";
}
