// Backend stand-in, the "我" page's part: the user's profile fields, tags, avatar and header
// background pictures (served back at their URLs) and the password change.
package com.jalridor.wfp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

class ProfileApi implements BackendServer.Area {
	static final List<String> FIELDS = Arrays.asList("username", "publishedname", "gender", "dob", "mobilenum",
			"personalemail", "statusmessage", "livinglocname");
	static final String IMG = BackendServer.SITE + "/estores/Store/public/img/id/";

	final BackendServer s;
	int nextTagId = 1, nextPicture = 1;

	ProfileApi(BackendServer s) {
		this.s = s;
	}

	@Override
	public Object api(String name, BackendServer.User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
		if (!Arrays.asList("getUserAccountProfile.php", "setUserAccountProfile.php", "tags_get.php",
				"tags_setObject.php", "changePassword.php", "setUserProfilePicture_base64.php").contains(name)) {
			return null;
		}
		if (me == null) {
			return BackendServer.expired();
		}
		switch (name) {
		case "getUserAccountProfile.php":
			Map<String, Object> profile = BackendServer.map("id_user", me.id, "profilePicture", s.userIcon(me));
			for (String f : FIELDS) {
				profile.put(f, me.field(f));
			}
			return BackendServer.map("isSuccess", true, "profile", profile);
		case "setUserAccountProfile.php":
			for (String f : FIELDS) {
				if (BackendServer.str(b, f) != null) {
					me.set(f, BackendServer.str(b, f));
				}
			}
			return BackendServer.map("isSuccess", true, "message", "修改成功");
		case "tags_get.php":
			BackendServer.User owner = s.users.get(BackendServer.str(b, "userid"));
			List<Object> items = new ArrayList<Object>();
			for (String[] t : (owner != null ? owner : me).tags) {
				items.add(BackendServer.map("keywordtagid", t[0], "keywordcaption", t[1], "authoruserid", me.id));
			}
			return BackendServer.map("isSuccess", true, "itemCount", String.valueOf(items.size()), "items", items);
		case "tags_setObject.php":
			for (String id : strings(b, "remove_keywordtagids")) {
				me.tags.removeIf(t -> t[0].equals(id));
			}
			for (String caption : strings(b, "add_keywordcaptions")) {
				me.tags.add(new String[] { String.valueOf(nextTagId++), caption });
			}
			return BackendServer.map("isSuccess", true, "message", "标签已保存");
		case "changePassword.php":
			return changePassword(me, b);
		default:
			return picture(me, q, b);
		}
	}

	static List<String> strings(JsonObject b, String key) {
		List<String> out = new ArrayList<String>();
		JsonElement e = b.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : (JsonArray) e) {
				out.add(x.getAsString());
			}
		}
		return out;
	}

	Object changePassword(BackendServer.User me, JsonObject b) {
		String old = BackendServer.str(b, "old_password"), pw = BackendServer.str(b, "new_password");
		if (me.passwordSet && !me.password.equals(old)) {
			return BackendServer.map("isSuccess", false, "message", "原密码错误");
		}
		if (pw == null || pw.isEmpty() || !pw.equals(BackendServer.str(b, "confirm_password"))) {
			return BackendServer.map("isSuccess", false, "message", "两次输入的新密码不一致");
		}
		me.password = pw;
		me.passwordSet = true;
		return BackendServer.map("isSuccess", true, "message", "密码修改成功");
	}

	/** setUserProfilePicture_base64.php: setType "bgIcon" is the header background, else the avatar. */
	Object picture(BackendServer.User me, Map<String, String> q, JsonObject b) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(String.valueOf(BackendServer.str(b, "imageData")));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0) {
			return BackendServer.map("isSuccess", false, "message", "图片数据无效");
		}
		String stored = "pic" + nextPicture++ + "_" + me.id + ".jpg";
		s.files.put(stored, bytes);
		String url = s.base() + "/upload/" + stored;
		if ("bgIcon".equals(q.get("setType"))) {
			me.bgIcon = url + "?id=" + stored;
			return BackendServer.map("isSuccess", true, "newUrl", me.bgIcon);
		}
		me.icon = url;
		return BackendServer.map("isSuccess", true, "newUrl", url);
	}

	/** The header background's picture, asked for by its id at any size. */
	@Override
	public boolean serve(String path, HttpExchange ex) throws IOException {
		if (!path.startsWith(IMG)) {
			return false;
		}
		byte[] data = s.files.get(path.substring(IMG.length()).split("/")[0]);
		if (data == null) {
			return false;
		}
		BackendServer.send(ex, 200, "image/jpeg", data);
		return true;
	}
}
