/*
 * Robolectric tests of AccountHelper that check results directly in the Android account manager
 * for one account type. setUp installs a second package so that login finds one other app from its
 * list present. The tests cover what login stores, same-name versus new-name logins, and guest
 * data carried into a new account.
 */
package account.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;

import com.brivato.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    private static final String TYPE = "com.landmarkgroup.account";
    private AccountManager accountManager;

    @Before
    public void setUp() {
        accountManager = AccountManager.get(MainApplication.getInstance());
        PackageInfo babyshop = new PackageInfo();
        babyshop.packageName = "com.landmarkgroup.babyshop";
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(babyshop);
    }

    /**
     * Reads accounts of only the one type under test, so other types cannot change the counts.
     */
    private Account[] accounts() {
        return accountManager.getAccountsByType(TYPE);
    }

    @Test
    public void loginCreatesTheAccountAndSharesTheRefreshFlag() {
        // The refresh time is set during login, so it must fall between this time and the time
        // after login, each shifted by 1059022000 ms.
        long before = System.currentTimeMillis();
        AccountHelper.getInstance().login("ann@example.com", "secret", true);

        assertEquals(1, accounts().length);
        Account account = accounts()[0];
        assertEquals("ann@example.com", account.name);
        assertEquals("", accountManager.getUserData(account, "USERACCESSTOKEN"));
        assertEquals("1059022", accountManager.getUserData(account, "USEREXPIRY"));
        long refresh = Long.parseLong(accountManager.getUserData(account, "token_refresh_time"));
        assertTrue(refresh >= before + 1059022000L && refresh <= System.currentTimeMillis() + 1059022000L);
        assertTrue(AccountHelper.isFacebookLogin());
        assertEquals("", AccountHelper.getFacebookToken());
        // Only the other installed app of the list gets the flag, not this app's own key.
        assertEquals("true", accountManager.getUserData(account, "babyshop"));
        assertNull(accountManager.getUserData(account, "homecentre"));
        assertNull(accountManager.getUserData(account, "max"));
        assertFalse(AccountHelper.isHomecentreAccount());
        assertTrue(AccountHelper.hasActiveAccount());

        // After the refresh user data is set to "true", the account check that was false above now
        // reports true.
        AccountHelper.setRefreshUserData("true");
        assertTrue(AccountHelper.isHomecentreAccount());
    }

    @Test
    public void sameNameKeepsTheAccountAndAnotherReplacesIt() {
        AccountHelper.getInstance().login("ann@example.com", "secret", false);
        AccountHelper.setUserData("CARTTYPE", "home");
        // Logging in again under the same name with another password keeps the account and its
        // data, and a false third argument leaves the login flag off.
        AccountHelper.getInstance().login("ann@example.com", "other", false);
        assertEquals("home", AccountHelper.getUserData("CARTTYPE"));
        assertFalse(AccountHelper.isFacebookLogin());

        // A different name removes the old account, leaving exactly one, and its data is not
        // carried over.
        AccountHelper.getInstance().login("bob@example.com", "secret", false);
        assertEquals(1, accounts().length);
        assertEquals("bob@example.com", AccountHelper.getAccountName());
        assertEquals("", AccountHelper.getUserData("CARTTYPE"));
    }

    @Test
    public void userDataBeforeLoginGoesToAGuestAndIsCarriedIntoTheNewAccount() {
        // Setting user data with no account creates a guest account to hold it; a missing key
        // reads back as an empty string, not null.
        assertFalse(AccountHelper.hasActiveAccount());
        AccountHelper.setUserData("country_opted", "ae");
        AccountHelper.setUserData("selected_lang", "ar");
        assertTrue(AccountHelper.isGuestAccount());
        assertEquals("ae", AccountHelper.getUserData("country_opted"));
        assertEquals("", AccountHelper.getUserData("missing"));

        AccountHelper.getInstance().login("ann@example.com", "secret", false);
        assertFalse(AccountHelper.isGuestAccount());
        assertEquals("ae", AccountHelper.getUserData("country_opted"));
        assertEquals("ar", AccountHelper.getUserData("selected_lang"));
    }
}
