/*
 * Drives Net.netRequest and XMLParser.parser against an HTTP server on loopback and compares the
 * engine callbacks that ShadowNative records. Each test gets a fresh server on a free port, and
 * the record is cleared first. Network answers come back on another thread, so those tests poll
 * with awaitCall instead of asserting at once. Parsing a string answers synchronously, so it is
 * checked directly.
 */
package biz.gallelor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Net requests and XML parsing as the engine calls them, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
	HttpServer server;
	String url;

	/** Answers the method and the body it got; /doc.xml answers a document. */
	@Before
	public void serve() throws Exception {
		ShadowNative.reset();
		// Port 0 lets the system pick a free port; url is built from the port it actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Example: a POST of score=3 answers POST:score=3, and a bodiless GET answers GET:.
			byte[] answer = exchange.getRequestURI().getPath().equals("/doc.xml")
					? "<a>x</a>".getBytes()
					: (exchange.getRequestMethod() + ":" + new String(body)).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Waits, bounded, for the engine to get this call. */
	static void awaitCall(String call) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds, then fails with the calls seen so
		// far.
		for (int i = 0; i < 100 && !ShadowNative.calls.contains(call); i++)
			Thread.sleep(100);
		assertTrue(ShadowNative.calls + " lacks " + call, ShadowNative.calls.contains(call));
	}

	@Test
	public void netRequestPostsBodyOrGets() throws Exception {
		Net.netRequest(url, "score=3");
		awaitCall("nativeNetCB(POST:score=3)");
		// A null body is expected to make a GET with nothing sent.
		Net.netRequest(url, null);
		awaitCall("nativeNetCB(GET:)");
	}

	@Test
	public void netRequestToMissingServerSendsNull() throws Exception {
		// With the server stopped first, the failed request reaches the engine as a null result.
		server.stop(0);
		Net.netRequest(url, null);
		awaitCall("nativeNetCB(null)");
	}

	@Test
	public void parserPairsTextWithLatestStartTag() {
		// States: 0 starts the document, 2 a start tag, 4 text, 3 an end tag and 1 ends it. Text
		// carries the name of the latest start tag, so y after </b> is still paired with b.
		XMLParser.parser("<a><b>x</b>y</a>");
		assertEquals(Arrays.asList("nativeXMLParserCB(0, null, null)", "nativeXMLParserCB(2, a, null)",
				"nativeXMLParserCB(2, b, null)", "nativeXMLParserCB(4, b, x)", "nativeXMLParserCB(3, b, null)",
				"nativeXMLParserCB(4, b, y)", "nativeXMLParserCB(3, a, null)", "nativeXMLParserCB(1, null, null)"),
				ShadowNative.calls);
	}

	@Test
	public void malformedXmlStopsWithoutEndOfDocument() {
		// The mismatched </a> ends the events after the last good start tag: no text, end tag or
		// end of document follows.
		XMLParser.parser("<a><b></a>");
		assertEquals(Arrays.asList("nativeXMLParserCB(0, null, null)", "nativeXMLParserCB(2, a, null)",
				"nativeXMLParserCB(2, b, null)"), ShadowNative.calls);
	}

	@Test
	public void parserReadsUrlAndSendsNothingWithoutTimeout() throws Exception {
		// With a timeout of 0, nothing is expected within 500 ms. The second call reads /doc.xml,
		// which the server answers with a document.
		XMLParser.parser(url + "none.xml", 0);
		Thread.sleep(500);
		assertEquals(Arrays.asList(), ShadowNative.calls);
		XMLParser.parser(url + "doc.xml", 1000);
		awaitCall("nativeXMLParserCB(1, null, null)");
		assertEquals(Arrays.asList("nativeXMLParserCB(0, null, null)", "nativeXMLParserCB(2, a, null)",
				"nativeXMLParserCB(4, a, x)", "nativeXMLParserCB(3, a, null)", "nativeXMLParserCB(1, null, null)"),
				ShadowNative.calls);
	}
}
