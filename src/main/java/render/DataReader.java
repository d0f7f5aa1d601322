/*
 * Declares one operation that reads an object from a DataInputStream.
 */
package render;

import java.io.DataInputStream;

interface DataReader {
   Object read(DataInputStream input);
}
