/*
 * Keeps settings in a map that lookup fills lazily from the file on first use, detected by key
 * still being null. The file is the key string, an entry count, then per entry a SettingKey code,
 * a type byte and a value read by readers[type byte]. put stores changed values and calls save,
 * which writes the whole map back only when dirty is set. The getters wrap lookup, casting its
 * result and falling back to the default on any failure.
 */
package render;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// Settings store.
//
// Responsibilities:
// - Stores settings by SettingKey in memory.
// - Reads and writes settings to personal.dat.
// - Generates and preserves the stored encryption key.
// - Supports scalar values, arrays, and custom map-like settings.
// - Creates default values on first access when requested.
//
// Persistence:
// - Stored in personal.dat under the runtime base directory.
// - Uses binary serialization with support for booleans, integers, strings, arrays, and maps.
//
// Security:
// - Strings flagged as encrypted are decrypted with AES using the random key stored at the start
//   of the settings file; strings are always written unencrypted.
public final class Settings {

   public static boolean enabled = true;

   public static final Settings INSTANCE = new Settings(MusicPlayer.getBaseDir() + "personal.dat");

   private final String path;
   /**
    * Null until the file is loaded or a key generated; it is read before any entry, so entries
    * decrypted during the load can use it.
    */
   private String key;
   /**
    * save writes only when this is true and clears it before writing.
    */
   boolean dirty = false;

   private final Map values = new SettingsMap(this);

   /**
    * A stored type byte selects readers[byte]. save writes 0 for Integer, 1 for Boolean, 2 for
    * String, 3 for String[] and 4 for Map, so this order must keep matching those bytes.
    */
   private final DataReader[] readers;

   private Settings(String path) {
      this.readers = new DataReader[]{
         new IntReader(), 
         new BooleanReader(), 
         new SettingsObjectReader(this), 
         new StringArrayReader(this), 
         new IntListMapReader(this)};

      this.path = path;
   }

   /**
    * A null setting or value is ignored.
    */
   public final void put(SettingKey setting, Object value) {
      if (setting != null && value != null) {
         // Loads the saved settings first, so that a put before any get does not lose them.
         this.lookup(setting, value, true);
         // A Map is stored and saved even when equal to the stored value; other equal values skip
         // the save.
         if (!value.equals(this.values.get(setting)) || value instanceof Map) {
            this.values.put(setting, value);
            this.save();
         }

      }
   }

   private Object lookup(SettingKey setting, Object defaultValue, boolean nullable) {
      if (setting != null && defaultValue != null) {
         // If loading fails before the key is read, key stays null and the next lookup tries again
         // from an empty map.
         if (key == null) {
            try {
               // Nothing can have been put yet: put looks up before it stores.
               this.values.clear();
               File file = new File(this.path);
               // With no file only a key is generated; nothing is written here.
               if (!file.exists()) {
                  this.ensureKey();
               } else {
                  try (DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 16384))) {
                     this.key = this.readString(stream);
                     int count = stream.readInt();

                     for (int i = 0; i < count; ++i) {
                        SettingKey storedKey = SettingKey.fromCode(stream.readInt());
                        byte readerId = stream.readByte();
                        // An unknown type byte throws; the catch below abandons the remaining
                        // entries and keeps those already read.
                        Object storedValue = this.readers[readerId].read(stream);
                        // Entries whose code is no longer known are still read, which keeps the
                        // stream aligned, then dropped.
                        if (storedKey != null) {
                           this.values.put(storedKey, storedValue);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         // Store the default when nothing is saved and the caller does not accept null.
         Object result;
         if ((result = this.values.get(setting)) == null && !nullable) {
            this.values.put(setting, (result = defaultValue));
         }

         // With nullable true and nothing stored, the default is returned but not stored. Example:
         // getInt(k, 5, true) returns 5 and leaves the map unchanged; with nullable false, 5 is
         // also stored.
         return result == null ? defaultValue : result;
      } else {
         return null;
      }
   }

   /**
    * A stored value of another type fails the cast; that is reported and the default returned.
    */
   public final String getString(SettingKey setting, String defaultValue) {
      try {
         return (String) this.lookup(setting, defaultValue, false);
      } catch (Exception ex) {
         MusicPlayer.reportUnhandled("Settings::get(" + setting + ", string)", ex);
         return defaultValue;
      }
   }

   public final void setBoolean(SettingKey setting, boolean value) {
      this.put(setting, Boolean.valueOf(value));
   }

   public final void setInt(SettingKey setting, int value) {
      this.put(setting, Integer.valueOf(value));
   }

   public final boolean getBoolean(SettingKey setting, boolean defaultValue, boolean nullable) {
      try {
         return (Boolean) this.lookup(setting, Boolean.valueOf(defaultValue), nullable);
      } catch (Exception ex) {
         MusicPlayer.reportUnhandled("Settings::get(" + setting + ", boolean)", ex);
         return defaultValue;
      }
   }

   public final int getInt(SettingKey setting, int defaultValue, boolean nullable) {
      try {
         return (Integer) this.lookup(setting, Integer.valueOf(defaultValue), nullable);
      } catch (Exception ex) {
         MusicPlayer.reportUnhandled("Settings::get(" + setting + ", int)", ex);
         return defaultValue;
      }
   }

   /**
    * A marker object of its own marks a missing key, which yields null; a stored false is returned.
    * Only Boolean and Integer values are returned.
    */
   public final Object getValue(SettingKey setting) {
      Object val;
      Object missing = new Object();
      try {
         val = this.lookup(setting, missing, true);
         if (val == missing) {
            return null;
         }
      } catch (Exception ex) {
         MusicPlayer.reportUnhandled("Settings::get(" + setting + ", int)", ex);
         return null;
      }

      if (!(val instanceof Boolean) && !(val instanceof Integer)) {
         return null;
      } else {
         return val;
      }
   }

   /**
    * The default map is stored when nothing is saved, so it is the same object later lookups
    * return.
    */
   public final Map getMap(SettingKey setting, Map defaultValue) {
      try {
         return (Map) this.lookup(setting, defaultValue, false);
      } catch (Exception ex) {
         MusicPlayer.reportUnhandled("Settings::get(" + setting + ", map)", ex);
         return defaultValue;
      }
   }

   private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

   /**
    * 16 characters from a 62-symbol alphabet; as ASCII they give the 16 UTF-8 bytes used as the
    * AES key in decrypt.
    */
   private static String randomKey() {
      StringBuilder sb = new StringBuilder(16);

      for (int i = 0; i < 16; ++i) {
         sb.append(ALPHABET[new SecureRandom().nextInt(ALPHABET.length)]);
      }

      return sb.toString();
   }

   private void ensureKey() {
      if (this.key == null || this.key.isEmpty()) {
         this.key = randomKey();
      }

   }

   public final void save() {
      if (dirty) {
         this.ensureKey();
         this.dirty = false;

         try {
            File file = new File(this.path);

            try (DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 16384))) {
               // The key is written first, in the same unencrypted string form as the values.
               writeString(stream, this.key);
               // The count covers every entry in the map.
               stream.writeInt(this.values.size());
               Iterator iter = this.values.entrySet().iterator();

               while (iter.hasNext()) {
                  Entry entry = (Entry) iter.next();
                  stream.writeInt(((SettingKey) entry.getKey()).code);
                  Object val;
                  if ((val = entry.getValue()) instanceof Integer) {
                     stream.writeByte(0);
                     stream.writeInt((Integer) val);
                  } else if (val instanceof Boolean) {
                     stream.writeByte(1);
                     stream.writeBoolean((Boolean) val);
                  } else if (val instanceof String) {
                     stream.writeByte(2);
                     writeString(stream, (String) val);
                  } else {
                     String[] values;
                     if (val instanceof String[]) {
                        stream.writeByte(3);
                        values = (String[]) val;
                        stream.writeInt(values.length);
                        for (int idx = 0; idx < values.length; ++idx) {
                           writeString(stream, values[idx]);
                        }
                     } else if (val instanceof Map) {
                        stream.writeByte(4);
                        Map map = (Map) val;
                        stream.writeInt(map.size());
                        Iterator mapIter = map.entrySet().iterator();

                        while (mapIter.hasNext()) {
                           Entry listEntry = (Entry) mapIter.next();
                           stream.writeInt((Integer) listEntry.getKey());
                           // Each map value is a List whose first three elements are written as
                           // one comma-joined string. Example: key 7 with [1, 2, 3] writes int 7
                           // then "1,2,3".
                           values = new String[] { String.valueOf(((List) listEntry.getValue()).get(0)), String.valueOf(((List) listEntry.getValue()).get(1)),
                              String.valueOf(((List) listEntry.getValue()).get(2))};
                           writeString(stream, values[0] + "," + values[1] + "," + values[2]);
                        }
                     }
                  }
               }
            }
         } catch (Exception ex) {
            // dirty was already cleared, so a failed write is not retried until dirty is set
            // again.
            ex.printStackTrace();
         }

      }
   }

   /**
    * A string is a flag byte (1 means encrypted), an int byte length, then the bytes; plain
    * strings are decoded as UTF-16.
    */
   String readString(DataInputStream stream) {
      try {
         boolean encrypted = stream.readByte() == 1;
         int length = stream.readInt();
         byte[] bytes = new byte[length];
         stream.readFully(bytes);
         return encrypted ? this.decrypt(bytes) : new String(bytes, "UTF-16");
      } catch (Throwable ex) {
         // Rethrows checked exceptions unchecked, so the caller's catch still sees them.
         throw sneakyThrow(ex);
      }
   }

   /**
    * Always writes the plain flag. Java's UTF-16 encoder adds a 2-byte byte-order mark, so "ab" is
    * written with length 6.
    */
   private static void writeString(DataOutputStream stream, String input) throws IOException {
      stream.writeByte(0);
      byte[] bytes = input.getBytes("UTF-16");
      stream.writeInt(bytes.length);
      stream.write(bytes);
   }

   /**
    * Empty input returns "" without using the key. A decryption failure is printed and also
    * returns "".
    */
   private String decrypt(byte[] encrypted) {
      if (encrypted.length == 0) {
         return "";
      } else {
         try {
            SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes("UTF-8"), "AES");
            // A bare "AES" transformation uses the provider's default mode and padding.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(encrypted), "UTF-16");
         } catch (Exception ex) {
            ex.printStackTrace();
            return "";
         }
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
