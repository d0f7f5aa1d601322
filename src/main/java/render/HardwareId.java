/*
 * Builds a machine identifier from the MAC address of the first network interface with a usable
 * address, falling back to a fixed string when there is none. Each address is formatted as
 * dash-separated uppercase hex pairs.
 */
package render;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public final class HardwareId {

    public static String getHardwareId() throws SocketException {
        String networkInterfaceKey = null;
        Map<String, String> networkInterfaces = new HashMap<>();
        Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        // A null enumeration means no interfaces are available, so the fallback is returned.
        if (networkInterfaceEnumeration == null) {
            return "lolmkay";
        }
        while (networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
            byte[] networkInterfaceMacAddressBuffer = networkInterface.getHardwareAddress();
            if (networkInterfaceMacAddressBuffer != null) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int index = 0; index < networkInterfaceMacAddressBuffer.length; index++) {
                    // Negative bytes print as their unsigned value, so 0xAB shows as AB, and six
                    // bytes give a string like 0A-1B-2C-3D-4E-5F.
                    stringBuilder.append(String.format("%02X%s", networkInterfaceMacAddressBuffer[index], (index < networkInterfaceMacAddressBuffer.length - 1) ? "-" : ""));
                }
                if (!(stringBuilder.toString().isEmpty())) {
                    // Any two consecutive zero bytes disqualify the interface, and the continue
                    // also keeps it from becoming the chosen key.
                    if (stringBuilder.toString().contains("00-00")) {
                        continue;
                    }
                    networkInterfaces.put(networkInterface.getName(), stringBuilder.toString());
                }
                // The first qualifying interface in enumeration order wins; later ones are only
                // stored in the map.
                if (!(stringBuilder.toString().isEmpty()) && networkInterfaceKey == null) {
                    networkInterfaceKey = networkInterface.getName();
                }
            }
        }
        if (networkInterfaceKey != null) {
            return networkInterfaces.get(networkInterfaceKey);
        }
        return "lolmkay";
    }

    public static String machineId = "";

}
