// Stand-in server for tests: the social network API (accounts, posts, follows, images); started by StubServer.start() or stubserver.StubServer's main
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The social network over its own in-memory data. Requests and replies are JSON objects with the
 * field names of the client's models; a failure is {"error": message}, a done action
 * {"success": message}. The Authorization header carries the token that login or sign-up gave.
 */
class SocialApi {
    private static final int PAGE_SIZE = 10;

    private static class Account {
        int id;
        int userType;
        String email, password, fname, lname, city, country, userIdFb, deviceId;
        String picUrl = "noimage.png";
        final Set<Integer> following = new HashSet<>();
    }

    private static class Post {
        int id, userId, appId;
        String title, image, parameter1;
        final Set<Integer> likes = new HashSet<>();
        final Set<Integer> shares = new HashSet<>();
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final JsonArray apps = new JsonArray();
    private final SecureRandom random = new SecureRandom();
    private int nextPostId = 1;

    SocialApi() {
        images.put("noimage.png", StubServer.picture(96, 96, 0x9E9E9E, "png"));
        addApp(4, "Sehr Iftaar", "com.obnorel.ramadan.sehrIftaar", 0x2E7D32);
        addApp(5, "Qibla Finder", "com.example.qiblafinder", 0x1565C0);
        addApp(6, "Daily Duas", "com.example.dailyduas", 0x6A1B9A);
        Account amina = addAccount("amina@example.com", "salaam1", "Amina", "Rahman", "Cairo", "Egypt");
        Account yusuf = addAccount("yusuf@example.com", "salaam2", "Yusuf", "Karim", "Istanbul", "Turkey");
        yusuf.following.add(amina.id);
        addPost(amina.id, 4, "Ramadan Mubarak to everyone");
        addPost(yusuf.id, 5, "Found the Qibla on the ferry today");
    }

    private void addApp(int id, String name, String pkg, int color) {
        JsonObject app = new JsonObject();
        app.addProperty("app_id", id);
        app.addProperty("name", name);
        app.addProperty("language", "en");
        app.addProperty("pkg_name", pkg);
        app.addProperty("main_activity", pkg + ".MainActivity");
        app.addProperty("store", "http://play.google.com/store/apps/details?id=" + pkg);
        app.addProperty("icon_url", "https://api.social-server.example/images/app_" + id + ".png");
        app.addProperty("banner_url", "https://api.social-server.example/images/banner_" + id + ".png");
        app.addProperty("sort_order", apps.size() + 1);
        apps.add(app);
        images.put("app_" + id + ".png", StubServer.picture(48, 48, color, "png"));
        images.put("banner_" + id + ".png", StubServer.picture(320, 120, color, "png"));
    }

    private Account addAccount(String email, String password, String fname, String lname, String city, String country) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.email = email;
        a.password = password;
        a.fname = fname;
        a.lname = lname;
        a.city = city;
        a.country = country;
        accounts.put(a.id, a);
        return a;
    }

    private Post addPost(int userId, int appId, String title) {
        Post p = new Post();
        p.id = nextPostId++;
        p.userId = userId;
        p.appId = appId;
        p.title = title;
        posts.add(0, p);
        return p;
    }

    byte[] image(String name) {
        return images.get(name);
    }

    /** Answers one API call by its file name, or null when there is no such call. */
    synchronized JsonElement handle(String name, String token, JsonObject req) {
        Integer caller = token == null ? null : tokens.get(token);
        switch (name) {
            case "list_apps.php":
                return apps;
            case "login.php":
                return login(req);
            case "cu_user.php":
                return saveUser(req, caller, token);
            case "view_user.php":
                return viewUser(req, caller);
            case "change_password.php":
                return changePassword(req, caller, token);
            case "lost_password.php": {
                Account a = byEmail(str(req, "email"));
                return a == null ? error("No account found for this email")
                        : success("Instructions to reset your password were sent to " + a.email);
            }
            case "list_posts.php":
                return listPosts(req, caller);
            case "create_post.php":
                return createPost(req, caller);
            case "like.php":
            case "unlike.php":
            case "share.php":
            case "delete_share.php":
            case "delete_post.php":
                return postAction(name, req, caller);
            case "search_user.php":
                return searchUsers(req);
            case "list_followers.php":
            case "list_followed.php":
                return listFollows(name.equals("list_followers.php"), num(req, "user_id"));
            case "follow.php":
            case "unfollow.php":
                return follow(name.equals("follow.php"), req, caller);
            case "autofollow.php":
                return autoFollow(req, caller);
            case "add_device.php": {
                String device = str(req, "device_id");
                if (device == null || device.isEmpty()) {
                    return error("No device id");
                }
                devices.put(device, num(req, "app_id"));
                return success("Device registered");
            }
            default:
                return null;
        }
    }

    /** Stores a Base64 JPEG sent as the form fields filename and image. */
    synchronized JsonElement uploadImage(String token, Map<String, String> form) {
        if (token == null || !tokens.containsKey(token)) {
            return error("Please sign in first");
        }
        String name = String.valueOf(form.get("filename")).replaceAll("^.*[/\\\\]", "");
        if (form.get("filename") == null || !name.matches("[A-Za-z0-9._-]+")) {
            return error("Invalid file name");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(String.valueOf(form.get("image")));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            return error("The image could not be read");
        }
        images.put(name, bytes);
        JsonObject reply = new JsonObject();
        reply.addProperty("image", name);
        return reply;
    }

    private JsonElement login(JsonObject req) {
        Account a = byEmail(str(req, "email"));
        if (a == null) {
            return error("No account found for this email");
        }
        if (a.password == null || !a.password.equals(str(req, "password"))) {
            return error("Wrong password");
        }
        return withToken(a, newToken(a));
    }

    /** Creates an account (user_id 0, or a new Facebook user) or updates the caller's own. */
    private JsonElement saveUser(JsonObject req, Integer caller, String token) {
        int id = num(req, "user_id");
        Account a;
        if (id == 0) {
            String fbId = str(req, "user_id_fb");
            a = null;
            if (num(req, "user_type") == 1 && fbId != null) {
                for (Account other : accounts.values()) {
                    if (fbId.equals(other.userIdFb)) {
                        a = other;
                    }
                }
            }
            if (a == null) {
                String email = str(req, "email");
                if (num(req, "user_type") == 0) {
                    if (email == null || !email.contains("@")) {
                        return error("A valid email address is required");
                    }
                    String password = str(req, "password");
                    if (password == null || password.length() <= 5) {
                        return error("The password must have more than 5 characters");
                    }
                }
                if (email != null && byEmail(email) != null) {
                    return error("An account with this email already exists");
                }
                a = addAccount(email, str(req, "password"), null, null, null, null);
                a.userType = num(req, "user_type");
                a.userIdFb = fbId;
            }
            token = newToken(a);
        } else {
            a = accounts.get(id);
            if (a == null) {
                return error("User not found");
            }
            if (caller == null || caller != id) {
                return error("Please sign in first");
            }
        }
        a.fname = str(req, "fname", a.fname);
        a.lname = str(req, "lname", a.lname);
        a.city = str(req, "city", a.city);
        a.country = str(req, "country", a.country);
        a.picUrl = str(req, "pic_url", a.picUrl);
        a.deviceId = str(req, "device_id", a.deviceId);
        if (a.email == null) {
            a.email = str(req, "email");
        }
        return withToken(a, token);
    }

    private JsonElement viewUser(JsonObject req, Integer caller) {
        Account a = accounts.get(num(req, "user_id"));
        if (a == null) {
            return error("User not found");
        }
        JsonObject profile = user(a);
        profile.addProperty("fname", a.fname);
        profile.addProperty("lname", a.lname);
        profile.addProperty("country", a.country);
        profile.addProperty("user_id_fb", a.userIdFb);
        profile.addProperty("is_follower", caller != null && a.following.contains(caller) ? 1 : 0);
        profile.addProperty("is_following", caller != null && accounts.get(caller).following.contains(a.id) ? 1 : 0);
        profile.addProperty("follower_count", followers(a.id).size());
        profile.addProperty("followed_count", a.following.size());
        return profile;
    }

    private JsonElement changePassword(JsonObject req, Integer caller, String token) {
        Account a = accounts.get(num(req, "user_id"));
        if (a == null || caller == null || caller != a.id) {
            return error("Please sign in first");
        }
        if (a.password == null || !a.password.equals(str(req, "old_password"))) {
            return error("The current password is wrong");
        }
        String password = str(req, "new_password");
        if (password == null || password.length() <= 5) {
            return error("The password must have more than 5 characters");
        }
        a.password = password;
        return withToken(a, token);
    }

    /** post_types: 1 the user's own and shared posts, 2 everyone's, 3 those of whom the user follows. */
    private JsonElement listPosts(JsonObject req, Integer caller) {
        int userId = num(req, "user_id");
        int type = num(req, "post_types");
        Account user = accounts.get(userId);
        int viewer = caller != null ? caller : userId;
        JsonArray list = new JsonArray();
        int skip = num(req, "page_no") * PAGE_SIZE;
        for (Post p : posts) {
            boolean show = type == 2
                    || type == 1 && (p.userId == userId || p.shares.contains(userId))
                    || type == 3 && user != null && (user.following.contains(p.userId)
                    || p.shares.stream().anyMatch(user.following::contains));
            if (show && skip-- <= 0 && list.size() < PAGE_SIZE) {
                JsonObject post = new JsonObject();
                post.addProperty("post_id", p.id);
                post.addProperty("user_id", p.userId);
                post.addProperty("app_id", p.appId);
                post.addProperty("title", p.title);
                post.addProperty("image", p.image);
                post.addProperty("parameter1", p.parameter1);
                post.addProperty("likes_counter", p.likes.size());
                post.addProperty("shares_counter", p.shares.size());
                post.addProperty("liked", p.likes.contains(viewer) ? 1 : 0);
                post.add("user", user(accounts.get(p.userId)));
                list.add(post);
            }
        }
        return list;
    }

    private JsonElement createPost(JsonObject req, Integer caller) {
        int userId = num(req, "user_id");
        if (caller == null || caller != userId) {
            return error("Please sign in first");
        }
        String title = str(req, "title");
        String image = str(req, "image");
        if ((title == null || title.isEmpty()) && (image == null || image.isEmpty())) {
            return error("The post is empty");
        }
        Post p = addPost(userId, num(req, "app_id"), title);
        p.image = image;
        p.parameter1 = str(req, "parameter1");
        JsonObject reply = success("Post created");
        reply.addProperty("post_id", p.id);
        return reply;
    }

    private JsonElement postAction(String name, JsonObject req, Integer caller) {
        int userId = num(req, "user_id");
        if (caller == null || caller != userId) {
            return error("Please sign in first");
        }
        Post post = null;
        for (Post p : posts) {
            if (p.id == num(req, "post_id")) {
                post = p;
            }
        }
        if (post == null) {
            return error("Post not found");
        }
        switch (name) {
            case "like.php":
                post.likes.add(userId);
                return success("Liked");
            case "unlike.php":
                post.likes.remove(userId);
                return success("Unliked");
            case "share.php":
                post.shares.add(userId);
                return success("Shared");
            case "delete_share.php":
                post.shares.remove(userId);
                return success("Share removed");
            default:
                if (post.userId != userId) {
                    return error("Only the author can delete this post");
                }
                posts.remove(post);
                return success("Post deleted");
        }
    }

    /** name "sys" lists everyone; otherwise users whose name or email contains it. */
    private JsonElement searchUsers(JsonObject req) {
        String query = String.valueOf(str(req, "name")).toLowerCase();
        int skip = num(req, "page_no") * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (Account a : accounts.values()) {
            boolean match = query.equals("sys") || query.isEmpty() || name(a).toLowerCase().contains(query)
                    || a.email != null && a.email.toLowerCase().contains(query);
            if (match && skip-- <= 0 && list.size() < PAGE_SIZE) {
                list.add(user(a));
            }
        }
        return list;
    }

    private JsonElement listFollows(boolean followers, int userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            return error("User not found");
        }
        JsonArray list = new JsonArray();
        for (int id : followers ? followers(userId) : a.following) {
            list.add(user(accounts.get(id)));
        }
        return list;
    }

    private JsonElement follow(boolean follow, JsonObject req, Integer caller) {
        int followerId = num(req, "follower_id");
        int followedId = num(req, "followed_id");
        if (caller == null || caller != followerId) {
            return error("Please sign in first");
        }
        if (!accounts.containsKey(followedId)) {
            return error("User not found");
        }
        if (followedId == followerId) {
            return error("You cannot follow yourself");
        }
        if (follow) {
            accounts.get(followerId).following.add(followedId);
            return success("Followed");
        }
        accounts.get(followerId).following.remove(followedId);
        return success("Unfollowed");
    }

    /** Follows every friend in friends_list ([{"user_id_fb": ...}]) who has an account. */
    private JsonElement autoFollow(JsonObject req, Integer caller) {
        int userId = num(req, "user_id");
        if (caller == null || caller != userId || !req.has("friends_list")) {
            return error("Please sign in first");
        }
        int count = 0;
        for (JsonElement friend : req.getAsJsonArray("friends_list")) {
            String fbId = str(friend.getAsJsonObject(), "user_id_fb");
            for (Account a : accounts.values()) {
                if (fbId != null && fbId.equals(a.userIdFb) && a.id != userId
                        && accounts.get(userId).following.add(a.id)) {
                    count++;
                }
            }
        }
        return success("Following " + count + " friends");
    }

    private List<Integer> followers(int userId) {
        List<Integer> ids = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.following.contains(userId)) {
                ids.add(a.id);
            }
        }
        return ids;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private String newToken(Account a) {
        String token = String.format("%032x", new java.math.BigInteger(128, random));
        tokens.put(token, a.id);
        return token;
    }

    private static String name(Account a) {
        String name = ((a.fname == null ? "" : a.fname) + " " + (a.lname == null ? "" : a.lname)).trim();
        return name.isEmpty() && a.email != null ? a.email.replaceFirst("@.*", "") : name;
    }

    private static JsonObject user(Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", a.id);
        user.addProperty("name", name(a));
        user.addProperty("email", a.email);
        user.addProperty("pic_url", a.picUrl);
        user.addProperty("user_type", a.userType);
        user.addProperty("city", a.city);
        return user;
    }

    private static JsonObject withToken(Account a, String token) {
        JsonObject user = user(a);
        user.addProperty("token", token);
        return user;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return reply;
    }

    private static JsonObject success(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", message);
        return reply;
    }

    private static String str(JsonObject req, String key) {
        return str(req, key, null);
    }

    private static String str(JsonObject req, String key, String fallback) {
        return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : fallback;
    }

    private static int num(JsonObject req, String key) {
        try {
            return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
