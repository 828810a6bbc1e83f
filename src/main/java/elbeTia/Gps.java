package elbeTia;

import android.location.LocationManager;

//Clase Gps
public class Gps
{
    //Constatnes necesarias para el GPS
    public static final int MINIMUM_TIME_GPS_NOTIFICATIONS=1000;
    public static final float MINIMUM_DISTANCE_GPS_NOTIFICATIONS=1;

    public LocationManager gps;

    //Constructor de la clase
    public Gps(LocationManager gps)
    {
        // gps must not be null, because both checks below call it without a test.
        this.gps=gps;
    }

    //Devuelve estado del GPS
    public boolean isEnabled()
    {
        return this.gps.isProviderEnabled( LocationManager.GPS_PROVIDER);
    }

    //Devuelve si el GPS o la red están activos
    public boolean isAnyoneEnabled()
    {
        // True if either the GPS or the network provider is on, whereas isEnabled checks GPS
        // alone.
        return (this.gps.isProviderEnabled(LocationManager.GPS_PROVIDER) || this.gps.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
