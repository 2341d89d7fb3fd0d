// Stand-in server for tests: Flickr's REST photo search and owner info, and the photo files; started by StubServer.start() or stubserver.StubServer's main
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

/**
 * A few placeholder photos (solid colours) with tags and owners. Photo files live at
 * farm1.staticflickr.com/&lt;server&gt;/&lt;id&gt;_&lt;secret&gt;[_size].jpg.
 */
class FlickrApi {
    private static final String SERVER = "7001";

    // id, secret, owner, tags, colour
    private static final Object[][] PHOTOS = {
            {"5101", "a1b2c3d4e5", "41001@N01", "masjid mosque istanbul", 0x283593},
            {"5102", "b2c3d4e5f6", "41002@N01", "masjid courtyard", 0x8D6E63},
            {"5103", "c3d4e5f6a7", "41001@N01", "masjid minaret", 0x00897B},
            {"5104", "d4e5f6a7b8", "41003@N01", "ramadan lantern", 0xF9A825},
    };

    // nsid, user name, real name
    private static final String[][] OWNERS = {
            {"41001@N01", "nightlens", "Omar Haddad"},
            {"41002@N01", "stonewalks", "Leyla Aydin"},
            {"41003@N01", "lightsofmay", ""},
    };

    private final byte[][] files = new byte[PHOTOS.length][];

    FlickrApi() {
        for (int i = 0; i < PHOTOS.length; i++) {
            files[i] = StubServer.picture(320, 200, (Integer) PHOTOS[i][4], "jpg");
        }
    }

    /** The REST endpoint: flickr.photos.search (by tags) and flickr.people.getInfo. */
    String rest(Map<String, String> query) {
        // The format and nojsoncallback parameters are ignored, so the reply is always bare JSON,
        // whereas Flickr wraps format=json replies in a jsonFlickrApi(...) call unless
        // nojsoncallback=1 is given.
        JsonObject reply = new JsonObject();
        String method = String.valueOf(query.get("method"));
        if (query.get("api_key") == null || query.get("api_key").isEmpty()) {
            fail(reply, 100, "Invalid API Key (Key not found)");
        } else if (method.equals("flickr.photos.search")) {
            String tags = String.valueOf(query.get("tags")).toLowerCase();
            JsonArray found = new JsonArray();
            for (Object[] p : PHOTOS) {
                boolean match = false;
                for (String tag : tags.split(",")) {
                    match |= Arrays.asList(((String) p[3]).split(" ")).contains(tag.trim());
                }
                if (match) {
                    JsonObject photo = new JsonObject();
                    photo.addProperty("id", (String) p[0]);
                    photo.addProperty("owner", (String) p[2]);
                    photo.addProperty("secret", (String) p[1]);
                    photo.addProperty("server", SERVER);
                    photo.addProperty("farm", 1);
                    found.add(photo);
                }
            }
            // Unlike Flickr, photos has no page, pages, perpage or total counts, and the search is
            // never paged.
            JsonObject photos = new JsonObject();
            photos.add("photo", found);
            reply.add("photos", photos);
            reply.addProperty("stat", "ok");
        } else if (method.equals("flickr.people.getInfo")) {
            for (String[] o : OWNERS) {
                if (o[0].equals(query.get("user_id"))) {
                    JsonObject person = new JsonObject();
                    person.add("username", content(o[1]));
                    person.add("realname", content(o[2]));
                    reply.add("person", person);
                    reply.addProperty("stat", "ok");
                }
            }
            if (!reply.has("person")) {
                fail(reply, 1, "User not found");
            }
        } else {
            fail(reply, 112, "Method \"" + method + "\" not found");
        }
        return reply.toString();
    }

    /** The photo file for /&lt;server&gt;/&lt;id&gt;_&lt;secret&gt;[_size].jpg, or null. */
    byte[] photo(String path) {
        for (int i = 0; i < PHOTOS.length; i++) {
            if (path.matches("/" + SERVER + "/" + PHOTOS[i][0] + "_" + PHOTOS[i][1] + "(_[a-z])?\\.jpg")) {
                return files[i];
            }
        }
        return null;
    }

    private static JsonObject content(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("_content", text);
        return object;
    }

    private static void fail(JsonObject reply, int code, String message) {
        reply.addProperty("stat", "fail");
        reply.addProperty("code", code);
        reply.addProperty("message", message);
    }
}
