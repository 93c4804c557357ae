/*
 * Stand-in for the chart server that the QR screen fetches its image from, which can't be
 * reached here: an HTTP server on 127.0.0.1 at a free port answering
 * /chart?chs=WxH&cht=qr&chl=TEXT with a PNG of TEXT's QR code at WxH, made with ZXing.
 * start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's URL stays as written.
 */
package com.google.chart;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ChartServer {

	private static HttpServer server;

	/** Starts the server once and returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/chart", ChartServer::chart);
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return server.getAddress().getPort();
	}

	private static void chart(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String[] size = query.getOrDefault("chs", "").split("x");
			// Only QR codes are drawn and chld is never read, whereas the chart service also draws
			// other chart types and takes chld for the error correction level and margin.
			if (!"qr".equals(query.get("cht")) || size.length != 2 || query.get("chl") == null) {
				throw new IllegalArgumentException("expected chs=WxH, cht=qr and chl");
			}
			BitMatrix matrix = new QRCodeWriter().encode(query.get("chl"), BarcodeFormat.QR_CODE,
					Integer.parseInt(size[0]), Integer.parseInt(size[1]),
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "PNG", png);
			send(exchange, 200, "image/png", png.toByteArray());
		} catch (IllegalArgumentException | WriterException e) {
			send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
