package com.Pelvadex.NPRStations.Data;

/**
 * A raw tower location entry within the towers database
 */
class TowerEntry
{
    long id;
    String stationName;
    String locationName;
    String frequency;
    double latitude;
    double longitude;
    float power;
    int newRow;


    /**
     * True when the frequency strings are equal and both coordinates differ by less than 0.0145
     * degrees. a.frequency must not be null.
     */
    public static boolean isSimilar(TowerEntry a, TowerEntry b)
    {
        boolean result;

        //Very naive "similar" check: same frequency and nearly the same coordinates
        if (a.frequency.equals(b.frequency)
                && Math.abs(a.latitude - b.latitude) < 0.0145
                && Math.abs(a.longitude - b.longitude) < 0.0145)
        {
            result = true;
        }
        else
        {
            result = false;
        }


        return result;
    }
}
