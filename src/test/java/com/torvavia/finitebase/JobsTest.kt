/*
 * End-to-end UI tests. Each one launches MainActivity under Robolectric against FakeApi, drives
 * the screens by visible text or icon descriptions, and checks the screen text, the stored token,
 * and the exact JSON bodies and headers the app sent. The API rule starts the server before the
 * compose rule, and answers() registers account, plans, projects and the p1 detail before every
 * test; tests add or override routes afterwards. The helpers wait up to ten seconds for text, for
 * an enabled control or for a request count, because network results arrive asynchronously.
 */
package com.torvavia.finitebase

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torvavia.finitebase.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.razorpay.CheckoutResult
import stubs.razorpay.RazorpayCheckout

/** The jobs, each driven through MainActivity against a fake API. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class JobsTest {
  /**
   * Order 0 wraps order 1, so the server and its system property exist before any activity is
   * launched and outlive it.
   */
  @get:Rule(order = 0) val api = FakeApi()
  /**
   * An empty rule, because activities are launched by ActivityScenario inside each test; this lets
   * a test close one activity and launch another.
   */
  @get:Rule(order = 1) val rule = createEmptyComposeRule()
  /**
   * A getter, so each use builds a new TokenStore on the application context and reads what the
   * app has persisted.
   */
  private val tokens get() = TokenStore(ApplicationProvider.getApplicationContext())

  @Before fun answers() {
    api.on("GET /api/account", ACCOUNT)
    // Prices become the plans screen's buttons: Pro's priceInr 499 shows as "Subscribe — ₹499",
    // and Free at 0 is never offered.
    api.on("GET /api/plans", """{"ok":true,"plans":[{"code":"free","name":"Free","priceInr":0,"maxProjects":1},
      {"code":"pro","name":"Pro","priceInr":499,"maxProjects":5},{"code":"team","name":"Team","priceInr":1999,"maxProjects":20}]}""")
    api.on("GET /api/projects", """{"ok":true,"projects":[{"id":"p1","name":"shop","region":"ap-south-1","status":"active","engineProjectId":"eng1"}]}""")
    // This detail differs from the list entry: it is suspended with a reason and has one live and
    // one revoked key, usage counters and an endpoint, so each detail section has something to
    // show.
    api.on("GET /api/projects/p1", """{"ok":true,"project":{"id":"p1","name":"shop","region":"ap-south-1","status":"suspended",
      "engineProjectId":"eng1","createdAt":"2026-12-01","suspendedReason":"Over quota"},"keys":[{"id":"k1","keyId":"kid1","label":"web"},
      {"id":"k2","keyId":"kid2","label":"old","revoked":true}],"usage":{"storageBytes":2048,"documents":7,"requests":42,"executions":3},
      "publicEndpoint":"https://eng1.example"}""")
  }

  /**
   * Only sets a token when loggedIn is true; false leaves whatever the store already holds, which
   * the restart test relies on.
   */
  private fun launch(loggedIn: Boolean = true): ActivityScenario<MainActivity> {
    if (loggedIn) tokens.token = "t1"
    return ActivityScenario.launch(MainActivity::class.java)
  }

  /**
   * A substring match, so "Free plan" finds the full usage line.
   */
  private fun waitFor(text: String) =
    rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

  /** Waits, letting the app's main thread run, until [route] has been called [times] times. */
  private fun waitSent(route: String, times: Int = 1) =
    rule.waitUntil(10_000) { rule.waitForIdle(); api.count(route) >= times }

  /**
   * Locates the field through its label text.
   */
  private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)

  /** Clicks the control with [text], or the icon described by it, once it is enabled. */
  private fun click(text: String, icon: Boolean = false) {
    val control = if (icon) hasContentDescription(text) else hasText(text)
    // Waits until a matching control is enabled, because buttons stay disabled while state.busy is
    // set; the click then goes to the first node the same matcher finds.
    rule.waitUntil(10_000) { rule.onAllNodes(control and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    rule.onNode(control).performClick()
  }

  /**
   * Compares the last body sent on the route as a UTF-8 string, so key order and spacing must
   * match exactly.
   */
  private fun body(route: String) = api.sent(route).body.readUtf8()

  /**
   * Opens p1 through its card and waits for a line only the detail answer produces, so the detail
   * has loaded before the test goes on.
   */
  private fun openShop() { launch(); click("shop"); waitFor("Engine project") }

  @Test fun signUpShowsServerMessageAndReturnsToLogin() {
    api.on("POST /api/auth/signup", """{"ok":true,"message":"Check your inbox, ada."}""")
    launch(loggedIn = false)
    click("Create an account")
    type("Email", "ada@x.io"); type("Password", "secret123"); click("Sign up")
    waitFor("Check your inbox, ada.")
    // The login title shows the app has navigated back after a successful signup.
    rule.onNodeWithText("Log in to FiniteBase").assertExists()
    assertEquals("""{"email":"ada@x.io","password":"secret123"}""", body("POST /api/auth/signup"))
  }

  @Test fun resendVerifySendsTheTypedEmail() {
    api.on("POST /api/auth/resend-verify", """{"ok":true,"message":"Link sent again."}""")
    launch(loggedIn = false)
    // The typed email starts with a space, but the expected body has none, so the address is
    // trimmed before it is sent.
    type("Email", " ada@x.io"); click("Resend verification email")
    waitFor("Link sent again.")
    assertEquals("""{"email":"ada@x.io"}""", body("POST /api/auth/resend-verify"))
  }

  @Test fun logInStoresTokenAndOpensHomeAfterAWrongPassword() {
    // A 401 with a server error text: the test expects the app's own "Login failed." and no token
    // stored.
    api.on("POST /api/auth/login", """{"ok":false,"error":"Wrong email or password."}""", status = 401)
    launch(loggedIn = false)
    type("Email", "ada@x.io"); type("Password", "nope"); click("Log in")
    waitFor("Login failed.")
    assertNull(tokens.token)
    rule.onNodeWithText("Password").performTextInput("secret123")
    // Swapping this route's answer mid-test makes the retry succeed without relaunching.
    api.on("POST /api/auth/login", LOGIN)
    click("Log in")
    waitFor("Free plan")
    assertEquals("t1", tokens.token)
    // The first account fetch after login must carry the new token as a bearer header.
    assertEquals("Bearer t1", api.sent("GET /api/account").getHeader("Authorization"))
  }

  @Test fun forgotPasswordSendsResetLinkAndReturnsToLogin() {
    api.on("POST /api/auth/forgot-password", """{"ok":true,"message":"Reset link sent."}""")
    launch(loggedIn = false)
    click("Forgot password?")
    type("Email", "ada@x.io"); click("Send reset link")
    waitFor("Reset link sent.")
    rule.onNodeWithText("Log in to FiniteBase").assertExists()
    assertEquals("""{"email":"ada@x.io"}""", body("POST /api/auth/forgot-password"))
  }

  @Test fun homeShowsAccountAndProjectsRefreshesAndCreates() {
    api.on("POST /api/projects", """{"ok":true,"project":{"id":"p2","name":"blog","region":"eu","status":"active","engineProjectId":"e2"}}""")
    launch()
    waitFor("ap-south-1 • active")
    rule.onNodeWithText("ada@x.io").assertExists()
    rule.onNodeWithText("Free plan • 1 of 3 projects used").assertExists()
    // Counts the loads made during launch, so the refresh must add at least one more request.
    val loads = api.count("GET /api/projects")
    click("Refresh", icon = true)
    waitSent("GET /api/projects", loads + 1)
    type("Project name", "blog"); click("Create project")
    waitFor("Project created.")
    // The create body carries only the name typed into the field.
    assertEquals("""{"name":"blog"}""", body("POST /api/projects"))
  }

  @Test fun projectDetailShowsProjectUsageEndpointAndKeys() {
    openShop()
    // Every field of the p1 answer must appear as a line, including both key rows and the Revoked
    // marker.
    listOf("Region: ap-south-1", "Status: suspended", "Engine project: eng1", "Created: 2026-12-01", "Suspended: Over quota",
      "Storage: 2048 bytes", "Documents: 7", "Requests: 42", "Executions: 3", "Public endpoint: https://eng1.example",
      "web", "kid1", "old", "Revoked").forEach { rule.onNodeWithText(it).assertExists() }
  }

  @Test fun createdKeyShowsItsSecretOnce() {
    api.on("POST /api/projects/p1/keys", """{"ok":true,"key":{"id":"k3","keyId":"kid3","label":"ci","secret":"s3cret"}}""")
    openShop()
    // The key is created with the label typed on the detail screen, and the returned secret must
    // then be shown with the once-only note.
    type("Key label", "ci"); click("Create key")
    waitFor("Secret: s3cret")
    rule.onNodeWithText("shown only once", substring = true).assertExists()
    assertEquals("""{"label":"ci"}""", body("POST /api/projects/p1/keys"))
  }

  @Test fun revokesKeyAndDeletesProject() {
    api.on("POST /api/projects/p1/keys/kid1/revoke", """{"ok":true}""")
    api.on("DELETE /api/projects/p1", """{"ok":true}""")
    openShop()
    click("Revoke")
    waitSent("GET /api/projects/p1", 2) // the reload after the revoke
    click("Delete project")
    waitFor("Project deleted.")
    // Landing back on the project list is shown by its create button.
    rule.onNodeWithText("Create project").assertExists()
    // Exactly one call each, so neither action is sent twice.
    assertEquals(1, api.count("POST /api/projects/p1/keys/kid1/revoke"))
    assertEquals(1, api.count("DELETE /api/projects/p1"))
  }

  @Test fun subscribingThroughTheCheckoutAsItIsIsNotCompleted() {
    api.on("POST /api/billing/order", ORDER)
    launch(); waitFor("Free plan")
    click("Plans", icon = true)
    // The button text is built from Pro's price in the plans answer.
    click("Subscribe — ₹499")
    // With RazorpayCheckout left at its default answer, the result is not paid, and the app shows
    // its message after "Payment not completed:".
    waitFor("Payment not completed: Payment cancelled.")
    assertEquals("""{"plan":"pro"}""", body("POST /api/billing/order"))
  }

  @Test fun paidCheckoutIsVerifiedWithTheServer() {
    api.on("POST /api/billing/order", ORDER)
    api.on("POST /api/billing/verify", """{"ok":true,"plan":"pro","name":"Pro"}""")
    // The answer is shared static state, so the default is saved and restored in finally to keep
    // it from leaking into later tests.
    val notPaid = RazorpayCheckout.answer
    // Echoes the order_id option, which MainActivity fills from ORDER's orderId, so the verify
    // body is expected to carry order_1.
    RazorpayCheckout.answer = { CheckoutResult.Paid(it["order_id"] as String, "pay_1", "sig_1") }
    try {
      launch(); waitFor("Free plan")
      click("Plans", icon = true)
      click("Subscribe — ₹499")
      waitFor("Payment successful — you're on the Pro plan.")
    } finally {
      RazorpayCheckout.answer = notPaid
    }
    // Verify uses the razorpay_ key names with the three values from the paid result.
    assertEquals("""{"razorpay_order_id":"order_1","razorpay_payment_id":"pay_1","razorpay_signature":"sig_1"}""",
      body("POST /api/billing/verify"))
  }

  @Test fun plansMarkTheCurrentOneAndOfferOnlyOtherPaidPlansInRazorpayMode() {
    // Edits the shared ACCOUNT text by exact replacement; if the search string stops matching
    // ACCOUNT, the account silently stays on Free.
    api.on("GET /api/account", ACCOUNT.replace(""""plan":"free","name":"Free"""", """"plan":"pro","name":"Pro""""))
    val first = launch(); waitFor("Pro plan")
    click("Plans", icon = true)
    waitFor("Subscribe — ₹1999")
    rule.onNode(hasText("Current plan") and hasAnySibling(hasText("Pro"))).assertExists()
    // On Pro, only Team is offered: Free costs nothing and Pro is current, which leaves one
    // Subscribe.
    rule.onAllNodesWithText("Subscribe", substring = true).assertCountEquals(1)
    // The first activity is closed before relaunching, so the second run loads the new account
    // answer.
    first.close()
    // Changes only paymentMode; in demo mode the test expects a notice and no Subscribe buttons at
    // all.
    api.on("GET /api/account", ACCOUNT.replace("razorpay", "demo"))
    launch(); waitFor("Free plan")
    click("Plans", icon = true)
    waitFor("demo billing mode")
    rule.onAllNodesWithText("Subscribe", substring = true).assertCountEquals(0)
  }

  @Test fun logOutEndsTheSession() {
    api.on("POST /api/auth/logout", """{"ok":true}""")
    launch(); waitFor("Free plan")
    click("Log out", icon = true)
    waitFor("Log in to FiniteBase")
    assertNull(tokens.token)
    // The logout request still carried the bearer header, so the token is cleared only after that
    // request is built.
    assertEquals("Bearer t1", api.sent("POST /api/auth/logout").getHeader("Authorization"))
  }

  @Test fun unauthorizedProjectsListEndsTheSession() {
    // A 401 on the projects list must end the session: the login screen returns and the stored
    // token is gone.
    api.on("GET /api/projects", """{"ok":false}""", status = 401)
    launch()
    waitFor("Log in to FiniteBase")
    assertNull(tokens.token)
  }

  @Test fun storedTokenSurvivesRestart() {
    api.on("POST /api/auth/login", LOGIN)
    launch(loggedIn = false).also {
      type("Email", "ada@x.io"); type("Password", "secret123"); click("Log in")
      waitFor("Free plan")
    }.close()
    // Neither launch seeds a token, so reaching home on the second run proves the token from the
    // first run's login was persisted.
    launch(loggedIn = false)
    waitFor("Free plan")
    rule.onNodeWithText("Log in to FiniteBase").assertDoesNotExist()
  }

  private companion object {
    /**
     * Plan Free at 1 of 3 projects, in razorpay payment mode; the plans test derives its variants
     * from this text by string replacement.
     */
    const val ACCOUNT = """{"ok":true,"user":{"id":"u1","email":"ada@x.io"},"paymentMode":"razorpay",
      "subscription":{"plan":"free","name":"Free","maxProjects":3,"projectCount":1}}"""
    const val LOGIN = """{"ok":true,"token":"t1","user":{"id":"u1","email":"ada@x.io"}}"""
    /**
     * orderId order_1 is the value the paid-checkout test expects back in the verify body.
     */
    const val ORDER = """{"ok":true,"orderId":"order_1","amount":49900,"currency":"INR","keyId":"rzp_k","name":"FiniteBase"}"""
  }
}
