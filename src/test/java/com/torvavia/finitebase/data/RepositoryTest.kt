/*
 * Repository tests against FakeApi, using a real TokenStore and ApiClient under Robolectric. They
 * check four things: the bearer header goes out only while a token is stored; failures come back
 * as ApiResult.Err carrying message, server code and HTTP status; a login answer without a token
 * stores nothing; and logout clears the token even when the server refuses.
 */
package com.torvavia.finitebase.data

import androidx.test.core.app.ApplicationProvider
import com.torvavia.finitebase.FakeApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
  /**
   * The rule starts the server before setUp runs, so the client built there is created after
   * finitebase.api is set.
   */
  @get:Rule val api = FakeApi()
  private lateinit var tokens: TokenStore
  private lateinit var repo: Repository

  @Before fun setUp() {
    tokens = TokenStore(ApplicationProvider.getApplicationContext())
    repo = Repository(ApiClient.create(tokens), tokens)
  }

  @Test fun bearerHeaderGoesOutOnlyWhileATokenIsStored() = runBlocking {
    api.on("POST /api/auth/login", """{"ok":true,"token":"t1","user":{"id":"u","email":"a@b.c"}}""")
    api.on("GET /api/projects", """{"ok":true,"projects":[]}""")
    repo.projects()
    // No token is stored yet, so this first projects request goes out without an Authorization
    // header.
    assertNull(api.sent("GET /api/projects").getHeader("Authorization"))
    assertTrue(repo.login("a@b.c", "pw") is ApiResult.Ok)
    assertEquals("t1", tokens.token)
    assertEquals(ApiResult.Ok(emptyList<Project>()), repo.projects())
    assertEquals("Bearer t1", api.sent("GET /api/projects").getHeader("Authorization"))
  }

  @Test fun failuresMapToErr() = runBlocking {
    api.on("POST /api/auth/signup", """{"ok":false,"error":"Email taken.","code":"TAKEN"}""")
    // ok false maps to Err even on HTTP 200, keeping the server's error text and code.
    assertEquals(ApiResult.Err("Email taken.", "TAKEN", 200), repo.signup("a@b.c", "pw"))
    api.on("GET /api/projects", """{"ok":false,"error":"ignored"}""", status = 401)
    // On a 401, the server's error text is replaced by a fixed message and the code is null.
    assertEquals(ApiResult.Err("Could not load projects.", null, 401), repo.projects())
    // After shutdown the call fails at the connection; the Err then reports status 0 and no code.
    api.server.shutdown()
    val thrown = repo.plans() as ApiResult.Err
    assertEquals(0, thrown.status)
    assertNull(thrown.code)
  }

  @Test fun loginWithoutTokenFailsAndStoresNothing() = runBlocking {
    api.on("POST /api/auth/login", """{"ok":true,"user":{"id":"u","email":"a@b.c"}}""")
    // ok true without a token still counts as a failed login, with status 200.
    assertEquals(ApiResult.Err("Login failed.", null, 200), repo.login("a@b.c", "pw"))
    assertNull(tokens.token)
  }

  @Test fun logoutClearsTokenEvenWhenRefused() = runBlocking {
    tokens.token = "t1"
    api.on("POST /api/auth/logout", "{}", status = 500)
    // The 500 comes back as Err, yet the token is cleared anyway.
    assertEquals(ApiResult.Err("Logout failed.", null, 500), repo.logout())
    assertNull(tokens.token)
  }
}
