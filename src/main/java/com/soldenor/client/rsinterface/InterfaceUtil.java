/*
 * Parses the first command-line argument as a UUID and prints its variant and version; a missing
 * or malformed argument throws.
 */
package com.soldenor.client.rsinterface;

import java.util.UUID;

public class InterfaceUtil {
    public static void main(String[] args) {
        UUID uuid = UUID.fromString(args[0]);
        System.out.println(uuid.variant());
        System.out.println(uuid.version());
    }
}
