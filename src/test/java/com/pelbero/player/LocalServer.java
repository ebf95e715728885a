package com.pelbero.player;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on 127.0.0.1 for the tests: it serves the bodies it is given and records the path and
 * headers of every request. stream() adds a tiny HLS stream generated here: a playlist and MPEG-TS
 * segments of ADTS AAC frames.
 */
final class LocalServer implements AutoCloseable {

	static final class Request {
		final String path;
		final Headers headers;

		Request(String path, Headers headers) {
			this.path = path;
			this.headers = headers;
		}
	}

	final List<Request> requests = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
	private final HttpServer server;

	LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(new Request(path, exchange.getRequestHeaders()));
			byte[] body = bodies.get(path);
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	void serve(String path, String body) {
		bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	void serve(String path, byte[] body) {
		bodies.put(path, body);
	}

	/** Serves an HLS stream under dir; returns the playlist's address. */
	String stream(String dir) {
		serve(dir + "/index.m3u8", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n"
				+ "#EXTINF:1.0,\nseg0.ts\n#EXTINF:1.0,\nseg1.ts\n#EXT-X-ENDLIST\n");
		serve(dir + "/seg0.ts", segment(0));
		serve(dir + "/seg1.ts", segment(1));
		return url(dir + "/index.m3u8");
	}

	/** The requests so far for paths that start with prefix. */
	List<Request> requestsTo(String prefix) {
		List<Request> found = new ArrayList<>();
		for (Request request : requests) {
			if (request.path.startsWith(prefix)) {
				found.add(request);
			}
		}
		return found;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	// One second of AAC-LC audio, 44.1 kHz stereo, in a transport stream: PAT, PMT, then one PES.
	private static byte[] segment(int index) {
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		byte[] silence = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
		for (int frame = 0; frame < 43; frame++) {
			int length = 7 + silence.length;
			audio.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x80 | (length >> 11)), (byte) (length >> 3),
					(byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC}, 0, 7);
			audio.write(silence, 0, silence.length);
		}
		long pts = 90000L * (index + 1);
		ByteArrayOutputStream pes = new ByteArrayOutputStream();
		int pesLength = 3 + 5 + audio.size();
		pes.write(new byte[] {0, 0, 1, (byte) 0xC0, (byte) (pesLength >> 8), (byte) pesLength, (byte) 0x80, (byte) 0x80, 5,
				(byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1),
				(byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)}, 0, 14);
		pes.write(audio.toByteArray(), 0, audio.size());

		ByteArrayOutputStream ts = new ByteArrayOutputStream();
		packets(ts, 0, section(new byte[] {0x00, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) 0xF0, 0x00}));
		packets(ts, 0x1000, section(new byte[] {0x02, (byte) 0xB0, 18, 0, 1, (byte) 0xC1, 0, 0, (byte) 0xE1, 0x00,
				(byte) 0xF0, 0, 0x0F, (byte) 0xE1, 0x00, (byte) 0xF0, 0}));
		packets(ts, 0x100, pes.toByteArray());
		return ts.toByteArray();
	}

	// A PSI section with its pointer field in front and its CRC-32 (MPEG-2) behind.
	private static byte[] section(byte[] body) {
		int crc = 0xFFFFFFFF;
		for (byte b : body) {
			crc ^= (b & 0xFF) << 24;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
			}
		}
		byte[] out = new byte[body.length + 5];
		System.arraycopy(body, 0, out, 1, body.length);
		for (int i = 0; i < 4; i++) {
			out[body.length + 1 + i] = (byte) (crc >> (24 - 8 * i));
		}
		return out;
	}

	// Splits a payload into 188-byte packets; the last is filled out with adaptation-field stuffing.
	private static void packets(ByteArrayOutputStream ts, int pid, byte[] payload) {
		int counter = 0;
		for (int offset = 0; offset < payload.length; offset += 184) {
			int size = Math.min(184, payload.length - offset);
			int stuffing = 184 - size;
			ts.write(0x47);
			ts.write((offset == 0 ? 0x40 : 0) | (pid >> 8));
			ts.write(pid & 0xFF);
			ts.write((stuffing > 0 ? 0x30 : 0x10) | (counter++ & 0x0F));
			if (stuffing > 0) {
				ts.write(stuffing - 1);
				if (stuffing > 1) {
					ts.write(0);
					for (int i = 2; i < stuffing; i++) {
						ts.write(0xFF);
					}
				}
			}
			ts.write(payload, offset, size);
		}
	}
}
