package com.fenvevo.readerlib.Devices;

public enum ReaderState {
    STATE_STOPPED,
    STATE_STARTED
}
