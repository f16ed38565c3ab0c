/*
 * Commands sent to a reader: fetch card info, update firmware, or stop.
 */
package com.sumup.readerlib.model;

public enum ReaderCommandType {
    GetCardInfo,
    UpdateFirmware,
    StopReader
}
