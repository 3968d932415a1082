package com.torvavia.finitebase.data

import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
  private val server = MockWebServer()
  private lateinit var tokens: TokenStore
  private lateinit var repo: Repository

  @Before fun setUp() {
    server.start(InetAddress.getByName("127.0.0.1"), 0)
    System.setProperty("finitebase.api", server.url("/").toString())
    tokens = TokenStore(ApplicationProvider.getApplicationContext())
    repo = Repository(ApiClient.create(tokens), tokens)
  }

  @After fun tearDown() = server.shutdown()

  @Test fun loginStoresTokenAndLaterCallsCarryIt() = runBlocking {
    server.enqueue(MockResponse().setBody("""{"ok":true,"token":"t1","user":{"id":"u","email":"a@b.c"}}"""))
    server.enqueue(MockResponse().setBody("""{"ok":true,"projects":[]}"""))
    assertTrue(repo.login("a@b.c", "pw") is ApiResult.Ok)
    assertEquals("t1", tokens.token)
    assertEquals(ApiResult.Ok(emptyList<Project>()), repo.projects())
    assertEquals("/api/auth/login", server.takeRequest().path)
    assertEquals("Bearer t1", server.takeRequest().getHeader("Authorization"))
  }
}
