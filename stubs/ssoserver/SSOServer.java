/*
 * Stand-in for the SSO server. The real SSO server is a sign-in service and is not rebuilt here:
 * this plain stand-in keeps its users in memory and answers the actions that ssoclient.SSO posts,
 * with the rc codes of ssoclient.Constants, so that the library can run and be tested.
 */
package ssoserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import ssoclient.Constants;
import tools.Tools;

public class SSOServer {

	private final Map<String, JSONObject> users = new HashMap<>();	//by userid

	/**
	 * Usage: SSOServer PORT [KEYSTORE PASSWORD]; serves HTTPS when a keystore is given.
	 */
	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
		System.out.println("SSO stand-in listening on port " + server.getAddress().getPort());
	}

	/**
	 * Starts a stand-in on the loopback address; port 0 takes a free port.
	 */
	public static HttpServer start(int port, String keystore, String password) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer server;
		if (keystore == null) {
			server = HttpServer.create(address, 0);
		} else {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, password.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		}
		SSOServer sso = new SSOServer();
		server.createContext("/", sso::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		if (!exchange.getRequestMethod().equals("POST") || !(path.equals("/SSO/api") || path.equals("/SSO/verifytoken"))) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		JSONObject req = new JSONObject(new JSONTokener(exchange.getRequestBody()));
		// api_verifytoken is answered at /SSO/verifytoken alone, every other action at /SSO/api alone
		String action = req.optString("action");
		if (path.equals("/SSO/verifytoken") != action.equals("api_verifytoken")) {
			action = "";
		}
		byte[] body = reply(action, req).toString().getBytes("utf-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static final Map<String, String[]> NEEDS = new HashMap<>();
	static {
		NEEDS.put("api_createadmin", new String[] {"userid"});
		NEEDS.put("api_validatauser", new String[] {"token"});
		NEEDS.put("api_validatauser2", new String[] {"token", "systemname"});
		NEEDS.put("api_queryuserservice", new String[] {"token"});
		NEEDS.put("api_queryuserservice2", new String[] {"token"});
		NEEDS.put("api_queryinternaluser", new String[] {});
		NEEDS.put("api_queryuserid", new String[] {"userid"});
		NEEDS.put("api_production", new String[] {"userid"});
		NEEDS.put("api_alterservicestatus", new String[] {"userid", "service", "status"});
		NEEDS.put("api_verifytoken", new String[] {"token"});
		NEEDS.put("api_queryaddressee", new String[] {"function"});
		NEEDS.put("sso_removemerchant", new String[] {"merchantnumber"});
	}

	private synchronized JSONObject reply(String action, JSONObject req) {
		JSONObject res = new JSONObject();
		String[] needs = NEEDS.get(action);
		if (needs == null) {
			return res.put("rc", Constants.rc_parameter_not_found);
		}
		for (String need : needs) {
			if (Tools.initPara(req.optString(need), true) == null) {
				return res.put("rc", Constants.rc_parameter_not_found);
			}
		}
		JSONObject user = req.has("token") ? byToken(req.optString("token")) : users.get(req.optString("userid"));
		res.put("rc", Constants.rc_success);

		switch (action) {
		case "api_createadmin":
			if (user != null) {
				return res.put("rc", Constants.rc_user_exists);
			}
			user = new JSONObject(req.toMap());
			user.remove("action");
			user.put("userstatus", String.valueOf(Constants.userstatus_created));
			user.put("services", new JSONObject());
			user.put("token", UUID.randomUUID().toString());
			users.put(user.getString("userid"), user);
			return res.put("userid", user.get("userid")).put("token", user.get("token"));
		case "api_queryinternaluser":
			JSONArray internal = new JSONArray();
			for (JSONObject u : users.values()) {
				if (u.optString("userrole").startsWith(Constants.part_internal)) {
					internal.put(u.get("userid"));
				}
			}
			return res.put("users", internal);
		case "api_queryaddressee":
			JSONArray addressee = new JSONArray();
			for (JSONObject u : users.values()) {
				JSONArray functions = u.optJSONArray("functions");
				if (functions != null && functions.toList().contains(req.getString("function"))) {
					addressee.put(u.opt("email"));
				}
			}
			return res.put("addressee", addressee);
		case "sso_removemerchant":
			int removed = 0;
			for (Iterator<JSONObject> it = users.values().iterator(); it.hasNext(); ) {
				if (it.next().optString("merchantnumber").equals(req.getString("merchantnumber"))) {
					it.remove();
					removed++;
				}
			}
			return removed == 0 ? res.put("rc", Constants.rc_merchantuser_not_exists) : res.put("removed", removed);
		}

		// the rest act on one existing user
		if (user == null) {
			return res.put("rc", req.has("token") ? Constants.rc_user_failtoken : Constants.rc_user_not_exists);
		}
		switch (action) {
		case "api_validatauser2":
			if (!user.getJSONObject("services").optString(req.getString("systemname")).equals("1")) {
				return res.put("rc", Constants.rc_service_not_exists);
			}
			// fall through: the same reply as api_validatauser
		case "api_validatauser":
		case "api_queryuserid":
			for (String key : user.keySet()) {
				res.put(key, user.get(key));
			}
			return res;
		case "api_queryuserservice":
		case "api_queryuserservice2":
			return res.put("userid", user.get("userid")).put("services", user.get("services"))
					.putOpt("merchantnumber", req.opt("merchantnumber"))
					.putOpt("agentnumber", req.opt("agentnumber"))
					.putOpt("banknumber", req.opt("banknumber"));
		case "api_production":
			user.put("userstatus", String.valueOf(Constants.userstatus_enabled));
			return res;
		case "api_alterservicestatus":
			user.getJSONObject("services").put(req.getString("service"), req.get("status"));
			return res;
		default:	// api_verifytoken
			return res.put("userid", user.get("userid"));
		}
	}

	private JSONObject byToken(String token) {
		for (JSONObject u : users.values()) {
			if (u.optString("token").equals(token)) {
				return u;
			}
		}
		return null;
	}
}
