/*
 * Test rule wrapping a MockWebServer on the loopback address, started before each test and shut
 * down after it. Tests register answers keyed by "METHOD path"; any other route gets 404 with
 * "{}". Every request is recorded, so tests can count calls and inspect the last body or headers.
 * The base URL is published through the finitebase.api system property.
 */
package com.torvavia.finitebase

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource

/** MockWebServer on 127.0.0.1 answering by "METHOD path"; the app reaches it through finitebase.api. */
class FakeApi : ExternalResource() {
  val server = MockWebServer()
  /**
   * Concurrent collections, because the dispatcher runs on the server's threads while the test
   * thread registers answers and reads the log.
   */
  private val answers = ConcurrentHashMap<String, Pair<Int, String>>()
  private val received = CopyOnWriteArrayList<RecordedRequest>()

  override fun before() {
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        received += request
        // RecordedRequest.path includes any query string, so a registered route must match it
        // exactly.
        val (status, body) = answers["${request.method} ${request.path}"] ?: (404 to "{}")
        return MockResponse().setResponseCode(status).setBody(body)
      }
    }
    // Port 0 takes any free port; the system property then carries the actual URL.
    server.start(InetAddress.getByName("127.0.0.1"), 0)
    System.setProperty("finitebase.api", server.url("/").toString())
  }

  override fun after() = server.shutdown()

  /**
   * A later call on the same route replaces its answer, which the login test uses to turn a failed
   * retry into a success.
   */
  fun on(route: String, body: String, status: Int = 200) { answers[route] = status to body }

  fun count(route: String) = received.count { "${it.method} ${it.path}" == route }

  /** The last request on [route]. */
  fun sent(route: String) = received.last { "${it.method} ${it.path}" == route }
}
