/*
 * Build kinds that AppLog tests to switch alpha-only logging and features on or off.
 */
package com.Pelvadex.NPRStations;

public enum BuildType {
	ALPHA, BETA, PRODUCTION;
}
