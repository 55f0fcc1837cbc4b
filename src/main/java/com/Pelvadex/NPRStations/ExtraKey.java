/*
 * REPORT_FREQ.name() is the extra key for the reported frequency text.
 */
package com.Pelvadex.NPRStations;

/***
 * Keys for extras that are passed between the Activity and its DialogFragments.
 */
enum ExtraKey {
    REPORT_FREQ
}
