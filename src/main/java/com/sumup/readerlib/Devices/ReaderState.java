/*
 * Reader run state: STOPPED at first and after stop(), STARTED after a successful start().
 */
package com.sumup.readerlib.Devices;

public enum ReaderState {
    STATE_STOPPED,
    STATE_STARTED
}
