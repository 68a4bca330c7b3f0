/*
 * Stand-in for the message library's web service, which can't be reached here: a JDK HTTP
 * server on 127.0.0.1 answering the SOAP 1.1 calls getGroupsJson, getFilesJson(groupID),
 * getFileContextJson(fileID) and setFeed at its root, and icons under upload/. Answers are
 * computed from stubs/library.json and the PNGs in stubs/icons. start() points the app at it
 * through the clevermessage.server system property.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class LibraryServer {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static LibraryServer instance;
	/** The parameters of each setFeed call, in order. */
	public final List<Map<String, String>> feeds = new ArrayList<Map<String, String>>();
	/** How often each icon was fetched. */
	public final Map<String, Integer> iconFetches = new HashMap<String, Integer>();
	private final JSONArray groups;

	private LibraryServer() throws Exception {
		groups = new JSONObject(new String(Files.readAllBytes(new File("stubs/library.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("groups");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("clevermessage.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server once for this JVM; later calls return the same one. */
	public static synchronized LibraryServer start() throws Exception {
		if (instance == null) {
			instance = new LibraryServer();
		}
		return instance;
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (exchange.getRequestMethod().equals("GET") && path.startsWith("/upload/")) {
				String name = path.substring("/upload/".length());
				File icon = new File("stubs/icons", name);
				synchronized (this) {
					iconFetches.merge(name, 1, Integer::sum);
				}
				if (icon.isFile()) {
					body = Files.readAllBytes(icon.toPath());
				} else {
					status = 404;
					body = new byte[0];
				}
			} else {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
				Element call = firstElement(firstElement(envelope));
				Map<String, String> params = new LinkedHashMap<String, String>();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						params.put(n.getLocalName(), n.getTextContent());
					}
				}
				String method = call.getLocalName();
				String result = answer(method, params);
				body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Body><" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
						+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>")
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element in " + parent.getNodeName());
	}

	private synchronized String answer(String method, Map<String, String> params) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			JSONArray files = group.getJSONArray("files");
			if (method.equals("getGroupsJson")) {
				list.put(new JSONObject().put("groupId", group.getInt("groupId"))
						.put("groupTitle", group.getString("groupTitle"))
						.put("groupIconUrl", group.getString("groupIconUrl")));
			}
			for (int j = 0; j < files.length(); j++) {
				JSONObject file = files.getJSONObject(j);
				if (method.equals("getFilesJson") && params.get("groupID").equals(group.getString("groupId"))) {
					list.put(new JSONObject().put("fileId", file.getInt("fileId"))
							.put("fileName", file.getString("fileName"))
							.put("fileIconUrl", file.getString("fileIconUrl"))
							.put("createDate", file.getString("createDate")));
				}
				if (method.equals("getFileContextJson") && params.get("fileID").equals(file.getString("fileId"))) {
					List<String> samples = new ArrayList<String>();
					JSONArray texts = file.getJSONArray("samples");
					for (int k = 0; k < texts.length(); k++) {
						samples.add(texts.getString(k));
					}
					return new JSONObject().put("context", String.join("{p}", samples)).toString();
				}
			}
		}
		if (method.equals("getFileContextJson")) {
			return "";
		}
		if (method.equals("setFeed")) {
			feeds.add(params);
			return "ok";
		}
		return list.toString();
	}
}
