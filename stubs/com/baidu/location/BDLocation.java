// Stand-in for the Baidu location SDK: the device position comes from system properties (baidu.location.*),
// delivered to the registered listeners on the main thread.
package com.baidu.location;

/**
 * A position fix. The stand-in's fix is read from the system properties baidu.location.latitude, .longitude,
 * .radius, .province, .city, .district and .street; each has a default (a place in Shenzhen).
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String province;
    private final String city;
    private final String district;
    private final String street;

    public BDLocation(double latitude, double longitude, float radius, String province, String city,
                      String district, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    /** The fix that the settings describe. */
    public static BDLocation fromSettings() {
        return new BDLocation(
                Double.parseDouble(setting("latitude", "22.543096")),
                Double.parseDouble(setting("longitude", "114.057865")),
                Float.parseFloat(setting("radius", "30")),
                setting("province", "广东省"),
                setting("city", "深圳市"),
                setting("district", "福田区"),
                setting("street", "福华三路"));
    }

    private static String setting(String name, String fallback) {
        // Read at each call, so a test may change a baidu.location.* property before a fix is
        // delivered; the Baidu SDK measures the device instead. A value that is not a number makes
        // fromSettings throw NumberFormatException.
        return System.getProperty("baidu.location." + name, fallback);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** The whole address: province, city, district and street. */
    public String getAddrStr() {
        return province + city + district + street;
    }
}
