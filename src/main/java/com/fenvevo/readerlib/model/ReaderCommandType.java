package com.fenvevo.readerlib.model;

public enum ReaderCommandType {
    GetCardInfo,
    UpdateFirmware,
    StopReader
}
