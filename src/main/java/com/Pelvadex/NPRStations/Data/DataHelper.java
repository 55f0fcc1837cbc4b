/*
 * An empty final class with no members, state or behavior.
 */
package com.Pelvadex.NPRStations.Data;

public final class DataHelper
{
}
