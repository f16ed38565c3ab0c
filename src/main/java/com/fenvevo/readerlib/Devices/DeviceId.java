package com.fenvevo.readerlib.Devices;

public enum DeviceId {
    ID_DATECS_CHIP
}
