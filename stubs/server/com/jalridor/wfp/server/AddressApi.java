// Backend stand-in, address area: the region table (read from stubs/server/regions.txt), each user's
// address record, the next-level region lists and the region of an adcode (inverse geo).
package com.jalridor.wfp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AddressApi implements BackendServer.Area {
    /**
     * Only these keys are copied from a set_std_loc.php item into the stored record. Any other key
     * in the item, such as latitude, is ignored by save.
     */
    static final String[] FIELDS = {"contact_name", "m_number", "zip_code", "street_name",
            "country_id", "province_id", "city_id", "district_id"};

    /**
     * One row of regions.txt. A region whose parent is "0" is top level, since address() starts
     * its walk down the tree from parent "0".
     */
    static class Region {
        String id, parent, adcode, name;
        int level;
    }

    /**
     * Keyed by region id, in file order. That order decides which region address() picks first at
     * each level and the order of every list this class returns.
     */
    final Map<String, Region> regions = new LinkedHashMap<String, Region>();
    /**
     * One record per user, made on first use by address(). User does not override equals, so
     * records are keyed by the user object itself.
     */
    final Map<BackendServer.User, Map<String, String>> addresses = new HashMap<BackendServer.User, Map<String, String>>();

    /**
     * Each line holds tab-separated fields: id, parent id, level, adcode, name. The path is
     * relative to the working directory. A missing or unreadable file makes construction, and so
     * server start-up, fail with IllegalStateException. A level that is not a whole number throws
     * NumberFormatException.
     */
    AddressApi() {
        try {
            for (String line : Files.readAllLines(new File("stubs/server/regions.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 5) {
                    continue;
                }
                Region r = new Region();
                r.id = f[0];
                r.parent = f[1];
                r.level = Integer.parseInt(f[2]);
                r.adcode = f[3];
                r.name = f[4];
                regions.put(r.id, r);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/regions.txt", e);
        }
    }

    /**
     * Answers null for every name but its four, so BackendServer goes on to the next area. For
     * those four, a call without a session gets expired().
     */
    public Object api(String name, BackendServer.User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
        if (!name.equals("get_location.php") && !name.equals("set_std_loc.php")
                && !name.equals("get_next_region.php") && !name.equals("get_inverse_geo.php")) {
            return null;
        }
        if (me == null) {
            return BackendServer.expired();
        }
        if (name.equals("get_location.php")) {
            return BackendServer.map("isSuccess", true, "status", "1", "item", item(address(me)));
        } else if (name.equals("set_std_loc.php")) {
            return save(me, b);
        } else if (name.equals("get_next_region.php")) {
            return nextRegion(b);
        }
        // get_inverse_geo.php lists every region whose adcode equals the body's "adcode". With no
        // adcode, str gives null, nothing matches, and the reply has isSuccess false and status
        // "0".
        List<Object> found = new ArrayList<Object>();
        for (Region r : regions.values()) {
            if (r.adcode.equals(BackendServer.str(b, "adcode"))) {
                List<Integer> parents = new ArrayList<Integer>();
                String full = r.name;
                // Walks up the parent chain until an id is not in the table, prepending names so
                // the full name reads from the top down. For example, district D under city C
                // under country A gives "ACD", with parents [C, A], nearest first. Region ids must
                // be numeric here, or Integer.valueOf throws.
                for (Region p = regions.get(r.parent); p != null; p = regions.get(p.parent)) {
                    parents.add(Integer.valueOf(p.id));
                    full = p.name + full;
                }
                Map<String, Object> m = region(r);
                m.put("adcode", r.adcode);
                m.put("region_full_name", full);
                m.put("region_parent_ids", parents);
                found.add(m);
            }
        }
        return BackendServer.map("isSuccess", !found.isEmpty(), "status", found.isEmpty() ? "0" : "1", "item", found);
    }

    Map<String, String> address(BackendServer.User me) {
        Map<String, String> a = addresses.get(me);
        if (a == null) {
            // a new address starts in the table's first region of each level, down the tree
            a = new HashMap<String, String>();
            // Each level takes the first child of the region picked one level up, and the
            // assignment inside put moves parent down a level. If a level has no child, its field
            // stays absent and the next level searches the same parent again.
            String parent = "0";
            for (String f : new String[] {"country_id", "province_id", "city_id", "district_id"}) {
                for (Region r : regions.values()) {
                    if (r.parent.equals(parent)) {
                        a.put(f, parent = r.id);
                        break;
                    }
                }
            }
            // The record is stored even when it is only read, so get_location.php on its own
            // creates it.
            addresses.put(me, a);
        }
        return a;
    }

    /** The address as get_location.php and set_std_loc.php give it: fields, region names, coordinates. */
    Map<String, Object> item(Map<String, String> a) {
        // Works on a copy, so the fixed and derived keys added below never enter the stored
        // record.
        Map<String, Object> m = new LinkedHashMap<String, Object>(a);
        m.put("geoloc_id", "54");
        m.put("uuid", "DB92A2D0-520D-5A9E-B112-F596591704B6");
        String full = "";
        String[] names = {"countryname", "provincename", "cityname", "districtname"};
        String[] ids = {"country_id", "province_id", "city_id", "district_id"};
        // Names are joined from country to district. An id not in the table, such as district
        // "-1", adds no name. The street is appended after the district.
        for (int i = 0; i < ids.length; i++) {
            Region r = regions.get(a.get(ids[i]));
            if (r != null) {
                m.put(names[i], r.name);
                full += r.name;
            }
        }
        m.put("locfullname", full + (a.get("street_name") == null ? "" : a.get("street_name")));
        // Stored coordinates leave the top level of the reply and move into the nested
        // locgeo_baidu object.
        if (a.get("latitude") != null) {
            m.remove("latitude");
            m.remove("longitude");
            m.put("locgeo_baidu", BackendServer.map("latitude", a.get("latitude"), "longitude", a.get("longitude")));
        }
        return m;
    }

    /** set_std_loc.php: the fields sent replace the stored ones; district "-1" is none; xy is two numbers. */
    Object save(BackendServer.User me, JsonObject b) {
        // Fields sent as null or left out keep their stored values. An item that is missing or not
        // an object changes nothing.
        Map<String, String> a = address(me);
        JsonElement e = b.get("item");
        JsonObject item = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        for (String f : FIELDS) {
            String v = BackendServer.str(item, f);
            if (v != null) {
                a.put(f, v);
            }
        }
        // The smaller number is always stored as latitude and the larger as longitude, so "116.3
        // 39.9" and "39.9 116.3" both give latitude 39.9 and longitude 116.3. Anything other than
        // exactly two whitespace-separated tokens leaves the coordinates alone.
        String[] xy = BackendServer.str(b, "xy") == null ? new String[0] : BackendServer.str(b, "xy").trim().split("\\s+");
        if (xy.length == 2) {
            try {
                double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
                a.put("latitude", String.valueOf(Math.min(x, y)));
                a.put("longitude", String.valueOf(Math.max(x, y)));
            } catch (NumberFormatException ignored) {
                // not a coordinate pair: the stored one stays
            }
        }
        return BackendServer.map("isSuccess", true, "status", "1", "item", item(a));
    }

    /** get_next_region.php: region_type gives that level's list; region_id gives the region and its children. */
    Object nextRegion(JsonObject b) {
        List<Object> list = new ArrayList<Object>();
        String type = BackendServer.str(b, "region_type");
        Region parent = regions.get(BackendServer.str(b, "region_id"));
        if (type == null && parent == null) {
            return BackendServer.map("isSuccess", false, "status", "0", "message", "没有该地区");
        }
        for (Region r : regions.values()) {
            // region_type wins over region_id. It is compared with the level as text, so "2"
            // matches level 2 but "02" does not.
            if (type != null ? String.valueOf(r.level).equals(type) : r.parent.equals(parent.id)) {
                list.add(region(r));
            }
        }
        if (type != null) {
            return BackendServer.map("isSuccess", true, "status", "1", "item", list);
        }
        return BackendServer.map("isSuccess", true, "status", "1", "item", region(parent), "child_items", list);
    }

    /**
     * The row used in every region list. Only get_inverse_geo.php adds the adcode and the full
     * name to it.
     */
    static Map<String, Object> region(Region r) {
        return BackendServer.map("region_id", r.id, "parent_id", r.parent, "region_name", r.name);
    }
}
