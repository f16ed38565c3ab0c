/*
 * Kinds of reader device; only ID_DATECS_CHIP is defined.
 */
package com.sumup.readerlib.Devices;

public enum DeviceId {
    ID_DATECS_CHIP
}
