/*
 * An opened connection that is either kept as a BufferedConnection or cancelled.
 */
package render;

interface PendingConnection {
   BufferedConnection toConnection();

   void cancel();
}
