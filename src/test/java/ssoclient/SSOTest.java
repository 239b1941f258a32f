/*
 * Tests the static SSO client against one in-memory SSOServer, started once per class on a free
 * loopback port and stopped after all tests. Before each test, init points SSO's static settings
 * at that server; two tests then re-init with another scheme or path. The server keeps every user
 * it creates for the whole run, so each test makes fresh users through newAdmin's counter instead
 * of relying on an empty store. Token calls get Spring mock requests that carry a "token" cookie,
 * and assertFails compares the exact exception message.
 */
package ssoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import ssoserver.SSOServer;

/**
 * Runs each call of SSO against the stand-in SSO server of stubs/, on a free loopback port.
 */
public class SSOTest {

	/**
	 * Shared by all tests; init reads its port, and stopStandIn shuts it down.
	 */
	private static HttpServer server;
	/**
	 * Counter shared across tests: newAdmin increments it, so no two users share a userid, email,
	 * merchant number or function. Tests read it right after making a user to rebuild those
	 * values: after the third user, "user3", "M3" and "F3".
	 */
	private static int next;

	/**
	 * Lets the four token calls, which each take a request and a response, be looped over as
	 * method references; Callable takes no arguments, so it cannot hold them.
	 */
	interface TokenCall {
		JSONObject call(HttpServletRequest req, HttpServletResponse res) throws Exception;
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 asks for a free port, and a null keystore and password give plain HTTP.
		server = SSOServer.start(0, null, null);
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	@Before
	public void init() throws Exception {
		// Runs before every test and restores the plain-HTTP "api" setup. SSO's settings are
		// static, so the setups made by aReplyOtherThan200ThrowsTheCallsMessage and
		// callsGoOverHttpsForAnHttpsUrl would otherwise carry over into later tests.
		init("http", server.getAddress().getPort(), "api");
	}

	private static void init(String scheme, int port, String api) throws Exception {
		String base = scheme + "://localhost:" + port + "/SSO/";
		Properties p = new Properties();
		p.setProperty("ssoindexurl", base + "index.jsp");
		p.setProperty("ssoclienturl", base + api);
		// With "api", verify calls go to /SSO/verifytoken, the only path where the server answers
		// api_verifytoken. Any other value points all three URLs at the same path; for "none" that
		// is /SSO/none, which the server answers with 404.
		p.setProperty("ssoverifytokenurl", base + (api.equals("api") ? "verifytoken" : api));
		p.setProperty("fromheader", "1");
		p.setProperty("clientip", "localhost");
		p.setProperty("domain1", "a.test");
		p.setProperty("domain2", "b.test");
		SSO.init(p);
		// "merchantdb" is the service that queryToken2NeedsTheSystemsService switches on for its
		// user.
		SSO.setSystemname("merchantdb");
	}

	/**
	 * Builds an api_createadmin body whose values all come from the bumped counter; the
	 * one-element functions array is what queryAddressee later matches against.
	 */
	private static JSONObject newAdmin(String userrole) {
		next++;
		return new JSONObject().put("action", "api_createadmin").put("userid", "user" + next)
				.put("userrole", userrole).put("email", "user" + next + "@a.test")
				.put("merchantnumber", "M" + next).put("functions", new String[] {"F" + next});
	}

	private static JSONObject admin() throws Exception {
		// The reply carries the new userid and token, which later calls need.
		return SSO.createAdmin(newAdmin(Constants.urole_merchant_adm));
	}

	private static JSONObject queryUserId(String userid) throws Exception {
		return SSO.queryUserId(new JSONObject().put("action", "api_queryuserid").put("userid", userid));
	}

	/**
	 * Only a cookie named "token" counts; tokenCallsRedirectWhenTheTokenIsMissingOrRefused shows
	 * that a cookie with another name counts as missing.
	 */
	private static MockHttpServletRequest withToken(String token) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setCookies(new Cookie("token", token));
		return req;
	}

	@Test
	public void initReadsTheProperties() {
		assertEquals("1", SSO.getFromheader());
		assertEquals("localhost", SSO.getClientip());
		assertEquals("a.test", SSO.domain1);
		assertEquals("b.test", SSO.domain2);
	}

	@Test
	public void createAdminAndTheDeprecatedCreatesMakeUsers() throws Exception {
		JSONObject made = admin();
		assertEquals(Constants.rc_success, made.getString("rc"));
		assertEquals(Constants.rc_success, queryUserId(made.getString("userid")).getString("rc"));
		assertEquals(Constants.rc_success, SSO.create_merchantuser(newAdmin(Constants.urole_merchant_adm)).getString("rc"));
		assertEquals(Constants.rc_success, SSO.create_dealertuser(newAdmin(Constants.urole_dealer_adm)).getString("rc"));
		// "user" + next is the dealer made on the line above, because newAdmin bumped the counter
		// for it.
		assertEquals(Constants.rc_success, queryUserId("user" + next).getString("rc"));
	}

	@Test
	public void queryTokenGivesTheUsersReply() throws Exception {
		JSONObject made = admin();
		// The server makes each token a random UUID, so the test has to take it from the create
		// reply.
		JSONObject reply = SSO.queryToken(withToken(made.getString("token")), new MockHttpServletResponse());
		assertEquals(made.getString("userid"), reply.getString("userid"));
	}

	@Test
	public void queryToken2NeedsTheSystemsService() throws Exception {
		JSONObject made = admin();
		MockHttpServletResponse refused = new MockHttpServletResponse();
		// A new user has no services yet, so the check for "merchantdb" fails. The test expects
		// both an IllegalAccessException and a redirect that was already sent.
		assertThrows(IllegalAccessException.class, () -> SSO.queryToken2(withToken(made.getString("token")), refused));
		assertEquals("http://localhost/SSO/error2.jsp", refused.getRedirectedUrl());

		// Status "1" for the systemname set in init is what the server checks for
		// api_validatauser2.
		SSO.alterServiceStatus(new JSONObject().put("action", "api_alterservicestatus")
				.put("userid", made.getString("userid")).put("service", "merchantdb").put("status", "1"));
		JSONObject reply = SSO.queryToken2(withToken(made.getString("token")), new MockHttpServletResponse());
		assertEquals(made.getString("userid"), reply.getString("userid"));
	}

	@Test
	public void queryUserServicesSendTheSessionsNumbers() throws Exception {
		JSONObject made = admin();
		for (TokenCall call : new TokenCall[] {SSO::queryUserService, SSO::queryUserService2}) {
			MockHttpServletRequest req = withToken(made.getString("token"));
			// The numbers are put into the session rather than the request; the server echoes back
			// whatever numbers arrive in the posted body.
			req.getSession().setAttribute("merchantnumber", "M7");
			req.getSession().setAttribute("banknumber", "B7");
			JSONObject reply = call.call(req, new MockHttpServletResponse());
			assertEquals(made.getString("userid"), reply.getString("userid"));
			assertEquals("M7", reply.getString("merchantnumber"));
			assertEquals("B7", reply.getString("banknumber"));
		}
	}

	@Test
	public void tokenCallsRedirectWhenTheTokenIsMissingOrRefused() throws Exception {
		MockHttpServletRequest noCookie = new MockHttpServletRequest();
		MockHttpServletRequest otherCookie = new MockHttpServletRequest();
		otherCookie.setCookies(new Cookie("session", "x"));
		// Three refusal cases: no cookie at all, only a cookie with another name, and a token that
		// no user holds.
		for (MockHttpServletRequest req : new MockHttpServletRequest[] {noCookie, otherCookie, withToken("refused")}) {
			for (TokenCall call : new TokenCall[] {SSO::queryToken, SSO::queryToken2}) {
				MockHttpServletResponse res = new MockHttpServletResponse();
				// The queryToken calls redirect to error2.jsp and then throw.
				assertThrows(IllegalAccessException.class, () -> call.call(req, res));
				assertEquals("http://localhost/SSO/error2.jsp", res.getRedirectedUrl());
			}
			for (TokenCall call : new TokenCall[] {SSO::queryUserService, SSO::queryUserService2}) {
				MockHttpServletResponse res = new MockHttpServletResponse();
				// The queryUserService calls instead return null after redirecting to ssoindexurl,
				// which is why Example.write skips a null reply.
				assertNull(call.call(req, res));
				assertEquals(SSO.ssoindexurl, res.getRedirectedUrl());
			}
		}
	}

	@Test
	public void queryInternalUserListsInternalUsers() throws Exception {
		String internal = SSO.createAdmin(newAdmin(Constants.urole_system_adm)).getString("userid");
		String external = admin().getString("userid");
		JSONObject reply = SSO.queryInternalUser(new JSONObject().put("action", "api_queryinternaluser"));
		// Users from earlier tests stay in the server, so other internal users may be listed as
		// well. Only membership is checked: the server lists roles that start with
		// Constants.part_internal.
		assertTrue(reply.getJSONArray("users").toList().contains(internal));
		assertFalse(reply.getJSONArray("users").toList().contains(external));
	}

	@Test
	public void queryUserIdGivesTheUsersFields() throws Exception {
		JSONObject made = admin();
		JSONObject reply = queryUserId(made.getString("userid"));
		assertEquals(Constants.urole_merchant_adm, reply.getString("userrole"));
		// "nobody" can never exist, because every generated userid has the form "user" + n.
		assertEquals(Constants.rc_user_not_exists, queryUserId("nobody").getString("rc"));
	}

	@Test
	public void requiredFieldsAreCheckedBeforePosting() {
		// The first two bodies have no action; the third has a blank userid. Each is expected to
		// fail with a message that names the missing field.
		assertFails("傳送資料錯誤!(動作)", () -> SSO.queryInternalUser(new JSONObject()));
		assertFails("傳送資料錯誤!(動作)", () -> SSO.queryUserId(new JSONObject().put("userid", "user1")));
		assertFails("傳送資料錯誤!(userid)", () -> SSO.queryUserId(new JSONObject().put("action", "api_queryuserid").put("userid", " ")));
	}

	@Test
	public void productionPutsTheUserLive() throws Exception {
		String userid = admin().getString("userid");
		// New users are expected at status "0", and at "1" once production has run.
		assertEquals("0", queryUserId(userid).getString("userstatus"));
		SSO.production(new JSONObject().put("action", "api_production").put("userid", userid));
		assertEquals("1", queryUserId(userid).getString("userstatus"));
	}

	@Test
	public void alterServiceStatusChangesTheService() throws Exception {
		String userid = admin().getString("userid");
		SSO.alterServiceStatus(new JSONObject().put("action", "api_alterservicestatus")
				.put("userid", userid).put("service", "payment").put("status", "2"));
		// The server stores the service name and status as given in the user's services object.
		assertEquals("2", queryUserId(userid).getJSONObject("services").getString("payment"));
	}

	@Test
	public void verifyTokenPostsToTheVerifyTokenUrl() throws Exception {
		JSONObject made = admin();
		// The server answers api_verifytoken only at the verify URL, so this passes only if
		// verifyToken posts there rather than to ssoclienturl.
		JSONObject reply = SSO.verifyToken(new JSONObject().put("action", "api_verifytoken").put("token", made.getString("token")));
		assertEquals(made.getString("userid"), reply.getString("userid"));
	}

	@Test
	public void queryAddresseeGivesTheFunctionsRecipients() throws Exception {
		admin();
		JSONObject reply = SSO.queryAddressee("F" + next);
		assertEquals("user" + next + "@a.test", reply.getJSONArray("addressee").getString(0));
		// Exactly one match is expected because "F" + next belongs only to the user made just
		// above.
		assertEquals(1, reply.getJSONArray("addressee").length());
	}

	@Test
	public void removeMerchantRemovesItsUsers() throws Exception {
		String userid = admin().getString("userid");
		// The body has no action. The server matches on merchantnumber alone, so the second call
		// finds no users left and returns rc_merchantuser_not_exists.
		JSONObject merchant = new JSONObject().put("merchantnumber", "M" + next);
		assertEquals(1, SSO.removeMerchant(merchant).getInt("removed"));
		assertEquals(Constants.rc_user_not_exists, queryUserId(userid).getString("rc"));
		assertEquals(Constants.rc_merchantuser_not_exists, SSO.removeMerchant(merchant).getString("rc"));
	}

	@Test
	public void aReplyOtherThan200ThrowsTheCallsMessage() throws Exception {
		// Every URL now points to /SSO/none, so every call gets a 404. Each call is expected to
		// throw its own message, and @Before restores the normal setup for the next test.
		init("http", server.getAddress().getPort(), "none");
		JSONObject job = new JSONObject().put("action", "api_queryuserid").put("userid", "user1");
		String token = "驗證SSO token資料錯誤!!";
		assertFails(token, () -> SSO.queryToken(withToken("t"), new MockHttpServletResponse()));
		assertFails(token, () -> SSO.queryToken2(withToken("t"), new MockHttpServletResponse()));
		assertFails(token, () -> SSO.queryUserService(withToken("t"), new MockHttpServletResponse()));
		assertFails(token, () -> SSO.queryUserService2(withToken("t"), new MockHttpServletResponse()));
		assertFails(token, () -> SSO.verifyToken(job));
		assertFails("查詢內部角色資料錯誤!!", () -> SSO.queryInternalUser(job));
		assertFails("查詢帳號資料錯誤!!", () -> SSO.queryUserId(job));
		assertFails("建立管理者資料錯誤!!(商家管理者|經銷管理者|代理商管理者|銀行管理者|平台商管理者)", () -> SSO.createAdmin(job));
		assertFails("建立商家管理者資料錯誤!!", () -> SSO.create_merchantuser(job));
		assertFails("建立經銷管理者資料錯誤!!", () -> SSO.create_dealertuser(job));
		assertFails("正式上線發生錯誤!!", () -> SSO.production(job));
		assertFails("更新服務狀態錯誤!!(更新服務狀態|更新測試環境狀態)", () -> SSO.alterServiceStatus(job));
		assertFails("取得收件者錯誤!!", () -> SSO.queryAddressee("F1"));
		assertFails("刪除商店發生錯誤!!", () -> SSO.removeMerchant(job));
	}

	@Test
	public void callsGoOverHttpsForAnHttpsUrl() throws Exception {
		// The certificate is valid for one day and has a SAN of localhost, so checking the host
		// "localhost" in the HTTPS URL succeeds.
		File keystore = new File(Files.createTempDirectory("sso").toFile(), "sso.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "sso",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1").inheritIO().start();
		// A non-zero exit code means keytool failed and no keystore was written.
		assertEquals(0, keytool.waitFor());
		// The same file and password serve as the server's key store here and as the client's
		// trust and key store below.
		HttpServer https = SSOServer.start(0, keystore.getPath(), "secret");
		String[] settings = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.keyStore", "javax.net.ssl.keyStorePassword"};
		try {
			for (int i = 0; i < settings.length; i++) {
				// Even indexes hold the file settings and odd ones the password: trustStore=path,
				// trustStorePassword=secret, keyStore=path, keyStorePassword=secret. Trusting the
				// server's own file lets its self-signed certificate pass.
				System.setProperty(settings[i], i % 2 == 0 ? keystore.getPath() : "secret");
			}
			init("https", https.getAddress().getPort(), "api");
			JSONObject made = admin();
			assertEquals(Constants.rc_success, made.getString("rc"));
			assertEquals(made.getString("userid"), queryUserId(made.getString("userid")).getString("userid"));
		} finally {
			// Clearing these in finally keeps them out of later tests in the same JVM, even when
			// an assertion fails.
			for (String setting : settings) {
				System.clearProperty(setting);
			}
			https.stop(0);
		}
	}

	/**
	 * Passes only when the call throws an Exception whose message equals the given text exactly; a
	 * message of null never matches.
	 */
	private static void assertFails(String message, Callable<?> call) {
		assertEquals(message, assertThrows(Exception.class, call::call).getMessage());
	}
}
