package com.lornetra.pms.trivxapp.data.repository

import androidx.test.core.app.ApplicationProvider
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.data.local.TokenManager
import com.lornetra.pms.trivxapp.testing.StandInRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    /**
     * Only the backend rule is needed, since no activity is launched.
     */
    @get:Rule val standIn = StandInRule()
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun wrongPasswordShowsTheServersMessage() = runBlocking {
        val result = AuthRepository(context).login(Seed.CLIENT, "not-the-password")

        assertEquals("Invalid username or password.", (result as AuthResult.Error).message)
    }

    @Test
    fun signOutEverywhereRefusesAnEarlierToken() = runBlocking {
        val auth = AuthRepository(context)
        auth.login(Seed.CLIENT, Seed.CLIENT_PASSWORD)
        // Kept from the first login; the second login and the sign-out everywhere follow with the
        // session that the second login saved.
        val earlierToken = TokenManager(context).getToken()!!
        auth.login(Seed.CLIENT, Seed.CLIENT_PASSWORD)
        assertTrue(auth.logoutEverywhere())

        // Puts the earlier token back as the saved session, so the following requests carry it.
        TokenManager(context).saveSession(earlierToken, 0, null, "", "client")

        // Both a profile call and the current-user call must fail, so the earlier token is
        // rejected across the API and not just at one endpoint.
        assertTrue(ProfileRepository(context).fetchPaymentAccounts() is PaymentAccountsResult.Error)
        assertTrue(auth.fetchCurrentUser() is AuthResult.Error)
    }
}
