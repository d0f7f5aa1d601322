/*
 * Runs InterfaceUtil.main on one UUID with standard output captured, and expects the UUID's
 * variant and then its version, one per line.
 */
package com.soldenor.client.rsinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class InterfaceUtilTest {

    @Test
    void printsVariantAndVersionOfTheGivenUuid() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            InterfaceUtil.main(new String[] {"123e4567-e89b-42d3-a456-426614174000"});
        } finally {
            // Restored in finally, so a throwing main still leaves System.out as it was.
            System.setOut(console);
        }
        assertEquals("2\n4\n", out.toString().replace("\r", ""));
    }
}
