package example;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.json.JSONTokener;

import ssoclient.SSO;

/**
 * A web application that uses the library: one servlet on embedded Jetty that passes each request
 * on to an SSO call and writes its reply as JSON.
 * Usage: Example PROPERTIES PORT
 */
public class Example extends HttpServlet {

	/**
	 * args[0] is the properties file and args[1] the port; with fewer arguments this throws before
	 * anything starts.
	 */
	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			p.load(in);
		}
		// SSO is set up before the server starts, so no request reaches an unconfigured client.
		SSO.init(p);
		SSO.setSystemname(p.getProperty("systemname"));

		Server server = new Server(Integer.parseInt(args[1]));
		// SESSIONS is needed because doGet calls getSession, which relies on the context's session
		// handler.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(Example.class, "/*");
		server.setHandler(context);
		server.start();
		server.join();
	}

	/**
	 * The token calls: GET /queryToken, /queryToken2, /queryUserService, /queryUserService2 with the
	 * token cookie; merchantnumber, agentnumber and banknumber parameters go into the session.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		HttpSession session = req.getSession();
		for (String name : new String[] {"merchantnumber", "agentnumber", "banknumber"}) {
			// A missing parameter stores null, which by the servlet rules removes the attribute,
			// so a number left by an earlier request is dropped.
			session.setAttribute(name, req.getParameter(name));
		}
		try {
			// A null path info becomes "null" and so falls to the 404, not to a
			// NullPointerException.
			switch (String.valueOf(req.getPathInfo())) {
			case "/queryToken": write(res, SSO.queryToken(req, res)); break;
			case "/queryToken2": write(res, SSO.queryToken2(req, res)); break;
			case "/queryUserService": write(res, SSO.queryUserService(req, res)); break;
			case "/queryUserService2": write(res, SSO.queryUserService2(req, res)); break;
			default: res.sendError(404);
			}
		} catch (Exception ex) {
			fail(res, ex);
		}
	}

	/**
	 * The other calls: POST /<call> with the call's JSON; /queryAddressee takes {"function": ...}.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		try {
			// The body is parsed before the path is matched, so an unknown path whose body is not
			// JSON gets 500, not 404.
			JSONObject job = new JSONObject(new JSONTokener(req.getReader()));
			switch (String.valueOf(req.getPathInfo())) {
			case "/queryInternalUser": write(res, SSO.queryInternalUser(job)); break;
			case "/queryUserId": write(res, SSO.queryUserId(job)); break;
			case "/createAdmin": write(res, SSO.createAdmin(job)); break;
			case "/create_merchantuser": write(res, SSO.create_merchantuser(job)); break;
			case "/create_dealertuser": write(res, SSO.create_dealertuser(job)); break;
			case "/production": write(res, SSO.production(job)); break;
			case "/alterServiceStatus": write(res, SSO.alterServiceStatus(job)); break;
			case "/verifyToken": write(res, SSO.verifyToken(job)); break;
			case "/removeMerchant": write(res, SSO.removeMerchant(job)); break;
			case "/queryAddressee": write(res, SSO.queryAddressee(job.optString("function"))); break;
			default: res.sendError(404);
			}
		} catch (Exception ex) {
			fail(res, ex);
		}
	}

	/**
	 * A null reply means the call has redirected already.
	 */
	private static void write(HttpServletResponse res, JSONObject reply) throws IOException {
		if (reply != null) {
			res.setContentType("application/json; charset=utf-8");
			res.getWriter().write(reply.toString());
		}
	}

	/**
	 * A call that redirected and then threw keeps its redirect; else 500 with the message.
	 */
	private static void fail(HttpServletResponse res, Exception ex) throws IOException {
		// A redirect commits the response; its status and body then stay as the call left them.
		if (!res.isCommitted()) {
			res.setStatus(500);
			res.setContentType("text/plain; charset=utf-8");
			// A null message is written as "null".
			res.getWriter().write(String.valueOf(ex.getMessage()));
		}
	}
}
