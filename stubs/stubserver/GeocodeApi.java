// Stand-in server for tests: Google's reverse geocoding JSON from a few known places; started by StubServer.start() or stubserver.StubServer's main
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Answers maps/api/geocode/json?latlng=lat,lng with the nearest known city within MAX_KM, as
 * locality, first-level administrative area and country, or ZERO_RESULTS.
 */
class GeocodeApi {
    private static final double MAX_KM = 50;

    // city, region, country, latitude, longitude
    private static final Object[][] PLACES = {
            {"Mecca", "Makkah Province", "Saudi Arabia", 21.4225, 39.8262},
            {"Medina", "Al Madinah Province", "Saudi Arabia", 24.4686, 39.6142},
            {"Cairo", "Cairo Governorate", "Egypt", 30.0444, 31.2357},
            {"Istanbul", "Istanbul", "Turkey", 41.0082, 28.9784},
            {"Karachi", "Sindh", "Pakistan", 24.8607, 67.0011},
            {"Jakarta", "Jakarta", "Indonesia", -6.2088, 106.8456},
            {"Dubai", "Dubai", "United Arab Emirates", 25.2048, 55.2708},
            {"London", "England", "United Kingdom", 51.5074, -0.1278},
            {"New York", "New York", "United States", 40.7128, -74.0060},
    };

    /**
     * Unlike Google's service, no key is checked and at most one result is given. Its
     * address_components carry only long_name and types, with no short_name, formatted_address or
     * geometry.
     */
    JsonObject reverse(String latlng) {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        reply.add("results", results);
        double lat, lng;
        try {
            String[] parts = latlng.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            reply.addProperty("status", "INVALID_REQUEST");
            reply.addProperty("error_message", "Invalid request. Invalid 'latlng' parameter.");
            return reply;
        }
        Object[] nearest = null;
        double best = MAX_KM;
        for (Object[] p : PLACES) {
            double km = distanceKm(lat, lng, (Double) p[3], (Double) p[4]);
            if (km <= best) {
                best = km;
                nearest = p;
            }
        }
        if (nearest == null) {
            reply.addProperty("status", "ZERO_RESULTS");
            return reply;
        }
        JsonArray components = new JsonArray();
        components.add(component((String) nearest[0], "locality"));
        components.add(component((String) nearest[1], "administrative_area_level_1"));
        components.add(component((String) nearest[2], "country"));
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        results.add(result);
        reply.addProperty("status", "OK");
        return reply;
    }

    private static JsonObject component(String longName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
