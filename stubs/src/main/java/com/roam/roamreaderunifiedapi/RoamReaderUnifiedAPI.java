// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): its entry point. The stand-in has two RP450c readers in Bluetooth range, which
// accept connections and answer commands; tests may switch them off or make them refuse.
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.constants.DeviceType;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public final class RoamReaderUnifiedAPI {

    /** Whether the stand-in readers are switched on (found by a search). */
    public static boolean readersOn = true;
    /** Whether the stand-in readers accept a connection. */
    public static boolean readersAccept = true;

    private static final Map<DeviceType, DeviceManager> deviceManagers = new EnumMap<>(DeviceType.class);

    private RoamReaderUnifiedAPI() {
    }

    public static synchronized DeviceManager getDeviceManager(DeviceType type) {
        DeviceManager manager = deviceManagers.get(type);
        if (manager == null) {
            manager = new DeviceManager(type);
            deviceManagers.put(type, manager);
        }
        return manager;
    }

    /** A firmware file the readers take: a readable ".uns" file. */
    public static boolean isValidUnsFile(String path) {
        return path != null && path.endsWith(".uns") && new File(path).canRead();
    }
}
