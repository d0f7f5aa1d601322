/*
 * Checks whether the client's cached files match the build for a given mode, and returns a
 * CacheVerifyResult. The class also declares public mutable fields and fixed-size arrays, and
 * verifyCache does not touch any of them. The check goes in three steps: wait for the client's
 * "fh-state" parameter, load the expected versions for the mode, then compare each key that
 * carries the prefix against the matching "fh:" parameter.
 */
package render;

import java.util.Iterator;
import java.util.Map;

public final class Bzip2State {

	/**
	 * Returns SKIP_FULLY for a null mode, a state other than "complete" (case-insensitive), an
	 * unknown mode or any exception. Returns REDOWNLOAD at the first mismatching key and
	 * FULLY_VERIFIED otherwise.
	 */
	static CacheVerifyResult verifyCache(Client client, String mode, String prefix) {
		if(mode == null) {
			return CacheVerifyResult.SKIP_FULLY;
		}
		
		try {
			int progress = 5;
			String windowStatus;

			// Blocks the calling thread and polls every 50 ms until the client reports a state. An
			// interrupt during the sleep is swallowed and polling continues.
			while((windowStatus = client.getParameter("fh-state")) == null) {
				// Caps the displayed progress: it shows 5, 12, 19 … 75, then 82 is clamped to 80.
				// After that every pass shows 80, because the +7 is undone on the next check.
				if(progress >= 80) {
					progress = 80;
				}
				client.drawLoadingText(progress, "Confirming cache version");
				try {
					Thread.sleep(50L);
				} catch(InterruptedException e) {
				}
				progress += 7;
			}
			
			if(windowStatus == null || !windowStatus.equalsIgnoreCase("complete")) {
				MusicPlayer.reportError("validator,mode: " + mode + " bad state: " + windowStatus);
				return CacheVerifyResult.SKIP_FULLY;
			}

			Map<String, String> correctBuild;

			if((correctBuild = BuildInfo.loadBuildInfo(mode)) == null) {
				MusicPlayer.reportError("validator,mode: " + mode + " unknown mode");
				return CacheVerifyResult.SKIP_FULLY;
			}

			client.drawLoadingText(95, "Confirming cache version");
			
			// The first mismatch ends the scan, so the map's iteration order decides which
			// outdated key gets logged.
			for(Iterator<Map.Entry<String, String>> iterator = correctBuild.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String correctVersion = entry.getValue();

				// Only keys that start with the prefix are compared. A key with no client
				// parameter counts as outdated.
				if(key.startsWith(prefix)) {
					String currentVersion = client.getParameter("fh:" + key);

					if((currentVersion == null) || (!correctVersion.equals(currentVersion))){
						System.out.println("Cache file: " + key + " is outdated, requesting to update; versions; correct: " + correctVersion + " current: " + currentVersion);
						return CacheVerifyResult.REDOWNLOAD;
					}					
				}
			}
		} catch(Exception e) {
			MusicPlayer.reportUnhandled("validator,err", e);
			return CacheVerifyResult.SKIP_FULLY;
		}
		return CacheVerifyResult.FULLY_VERIFIED;
	}

	    public int inputOffset;
	    /**
	     * Sized for every byte value 0–255, while the cumulative array below has one extra slot
	     * (257).
	     */
	    public final int[] charCounts = new int[256];
	    public int inputLimit;
	    public byte[] inputBuffer;
	    public byte[] outputBuffer;
	    public int nextOutChar;
	    public int outputOffset;
	    public int outputLimit;
	    public int bitBuffer;
	    public int bitCount;
	    public int blockCrc;
	    public int origPointer;
	    public int blockSize;
	    public final int[] cumulativeCounts = new int[257];
	    /**
	     * The only static field, so it is shared by every instance.
	     */
	    public static int[] transformTable;
	    public int numInUse;
	    public final boolean[] inUse = new boolean[256];
	    public final boolean[] inUse16 = new boolean[16];
	    public final byte[] seqToUnseq = new byte[256];
	    public final byte[] selectors = new byte[4096];
	    public final int[] mtfPositions = new int[16];
	    public final byte[] blockData = new byte[18002];
	    public final byte[] blockDataCopy = new byte[18002];
	    public final byte[][] codeLengths = new byte[6][258];
	    public final int[][] codeLimits = new int[6][258];
	    public final int[][] codeBases = new int[6][258];
	    public final int[][] codePerms = new int[6][258];
	    public final int[] minLengths = new int[6];

	    public int nSelectors;
	    public boolean eof;
	    public byte blockRandomised;
	    public int runCount;
	    public int lastChar;
	    public int groupIndex;
	    public int groupPos;
	    public int bytesWritten;
	    public int currentRun;
	    public int tempState;

}
