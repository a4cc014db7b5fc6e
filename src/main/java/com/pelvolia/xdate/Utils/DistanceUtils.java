package com.pelvolia.xdate.Utils;

public class DistanceUtils {
    private static final double EARTH_RADIUS = 6378.137;

    /**
     * Function to calculate the distance between two points in km.
     *
     * @param lon1 longitude of point 1
     * @param lat1 latitude of point 1
     * @param lon2 longitude of point 2
     * @param lat2 latitude of point 2
     *
     * @return the distance between two point
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine formula on a sphere with the equatorial radius in km; note longitude comes
        // before latitude in the parameters.
        double s = 0;

        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);

        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);

        s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;

        return s;
    }
}
