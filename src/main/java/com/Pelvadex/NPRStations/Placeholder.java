/*
 * An empty class with no members or behavior in this code.
 */
package com.Pelvadex.NPRStations;

public class Placeholder {
}
