/* Stand-in for the pre-roll ad server that com.misavo.library.AdView asks (system property misavo.ad.url):
 * GET ad?publisher=ID answers the next of its linear ads as JSON {id, media, timeout}, or {} without a publisher;
 * GET media/NAME serves that ad's media file. */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;

public class PrerollAdServer
{
	static final String[] ADS = {"preroll-1", "preroll-2"};
	static final int TIMEOUT = 8000;

	private final HttpServer server;
	private int next = 0;

	private PrerollAdServer(HttpServer server)
	{
		this.server = server;
	}

	public static PrerollAdServer start(int port) throws IOException
	{
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final PrerollAdServer stub = new PrerollAdServer(http);
		http.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				stub.handle(exchange);
			}
		});
		http.start();
		return stub;
	}

	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body;
		String type = "application/json";
		int status = 200;
		if (path.equals("/ad"))
		{
			JSONObject ad = new JSONObject();
			if (query != null && query.matches("(.*&)?publisher=[^&]+.*"))
			{
				String id = ADS[next++ % ADS.length];
				try
				{
					ad.put("id", id).put("media", url() + "media/" + id + ".mp4").put("timeout", TIMEOUT);
				}
				catch (Exception e)
				{
					throw new IOException(e);
				}
			}
			body = ad.toString().getBytes("UTF-8");
		}
		else if (path.startsWith("/media/") && path.endsWith(".mp4") && java.util.Arrays.asList(ADS).contains(path.substring(7, path.length() - 4)))
		{
			// a placeholder of the ad's media file: its name repeated, nothing here decodes it
			body = new String(new char[64]).replace("\0", path.substring(7)).getBytes("UTF-8");
			type = "video/mp4";
		}
		else
		{
			body = "not found".getBytes("UTF-8");
			status = 404;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}
}
