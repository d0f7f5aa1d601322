package render;

/** Outcome of a cache version check */
enum CacheVerifyResult {
    /** Validation was skipped or could not be completed */
    SKIP_FULLY,
    /** A cache file is outdated and has to be downloaded again */
    REDOWNLOAD,
    /** All checked cache files match the expected versions */
    FULLY_VERIFIED
}
