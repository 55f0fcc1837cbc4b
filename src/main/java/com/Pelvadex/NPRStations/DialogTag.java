/*
 * Their name() strings are used as fragment tags when dialogs are shown and looked up.
 */
package com.Pelvadex.NPRStations;

/***
 * Tags for dialogs and notifications
 */
enum DialogTag {
    PRE_PURCHASE_DIALOG,
    POST_PURCHASE_DIALOG,

    PREMIUM_MAP_MODE_NOTIFICATION,
    PREMIUM_UPGRADE_NOTIFICATION,

    REPORT
}
