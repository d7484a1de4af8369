/*
 * Keeps the app's login in one Android AccountManager account of the type named by
 * R.string.lms_account_type, and writes per-app refresh keys for the apps listed in its resource
 * arrays. Every reader and writer works on the first account of that type, reached through the
 * application instance from MainApplication. login sets facebookLogin, then addAccount and
 * replaceAccount remove the old first account, add the new one with a bundle from
 * buildAccountBundle, and call shareUserDataWithApps to write "true" under the refresh key of each
 * other installed app in the parallel refreshResources and packageResources arrays. setUserData
 * creates a "Guest" account when none exists, and mirrors the language and country values into
 * static fields that later account bundles copy.
 */
package account.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.landmarkgroup.homecentrestores.R;
import com.brivato.MainApplication;

import logging.Logger;

public class AccountHelper {

    /**
     * Created lazily by getInstance; only login and the private account-building methods need an
     * instance, and everything else is static.
     */
    private static AccountHelper instance;

    /**
     * Set by login before an account is built; buildAccountBundle turns it into the "facebook"
     * user-data value that isFacebookLogin reads back, so it only affects accounts created after
     * it is set.
     */
    private boolean facebookLogin = false;
    /**
     * Treated as a count of seconds: stored as USEREXPIRY and passed to computeExpiryTime for
     * token_refresh_time.
     */
    private static String tokenExpirySeconds = "1059022";

    /**
     * Copies of the last "country_opted" and "selected_lang" values written through setUserData;
     * buildAccountBundle puts them on a replacement account so the choice survives a login.
     */
    private static String countryOpted = "";
    private static String selectedLang = "";

    /**
     * Point at the arrays chosen by initResourceIds; copyUserDataToPackage reads entry i of both
     * as one app's refresh key and package name, so the two must have the same length and order.
     */
    private static int[] refreshIdResources;
    private static int[] packageIdResources;

    /**
     * Refresh user-data keys, one per app, each at the same index as that app's package in
     * packageResources.
     */
    private static final int[] refreshResources = new int[] {
            R.string.refresh_babyshop,
            R.string.refresh_centrepoint,
            R.string.refresh_homecentre,
            R.string.refresh_landmarkshops,
            R.string.refresh_lifestyle,
            R.string.refresh_max,
            R.string.refresh_splash,
            R.string.refresh_shoemart,
            R.string.refresh_mothercare,
            R.string.refresh_homebox
    };

    /**
     * Package names checked with isPackageInstalled; entry i pairs with refreshResources[i].
     */
    private static final int[] packageResources = new int[] {
            R.string.package_babyshop,
            R.string.package_centrepoint,
            R.string.package_homecentre,
            R.string.package_landmarkshops,
            R.string.package_lifestyle,
            R.string.package_max,
            R.string.package_splash,
            R.string.package_shoemart,
            R.string.package_mothercare,
            R.string.package_homebox
    };

    private static final int[] debugPackageResources = new int[] {
            R.string.package_debug_babyshop,
            R.string.package_debug_centrepoint,
            R.string.package_debug_homecentre,
            R.string.package_landmarkshops,
            R.string.package_debug_lifestyle,
            R.string.package_debug_max,
            R.string.package_debug_splash,
            R.string.package_debug_shoemart,
            R.string.package_debug_mothercare,
            R.string.package_debug_homebox
    };

    /**
     * The three "_in" arrays list the same three apps in the same order, keeping the refresh and
     * package entries index-aligned.
     */
    private static final int[] refreshInResources = new int[] {
            R.string.refresh_max_in,
            R.string.refresh_lifestyle_in,
            R.string.refresh_homecentre_in
    };

    private static final int[] packageInResources = new int[] {
            R.string.package_max_in,
            R.string.package_lifestyle_in,
            R.string.package_homecentre_in
    };

    private static final int[] debugPackageInResources = new int[] {
            R.string.package_debug_max_in,
            R.string.package_debug_lifestyle_in,
            R.string.package_debug_homecentre_in
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private AccountHelper() {
    }

    /**
     * Turns a seconds string into an absolute time in epoch milliseconds: now plus seconds × 1000,
     * so "60" gives the current time plus 60000. Any parse failure, including null or non-numeric
     * text, is caught and yields 0.
     */
    public static Long computeExpiryTime(String time) {

        Long expiryTime = 0L;
        try {
            expiryTime = System.currentTimeMillis() + Long.parseLong(time) * 1000;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return expiryTime;
    }

    /**
     * Reads the "homecentre" user-data flag of the first account and returns true only for the
     * text "true" in any case. Returns false when there is no application context or no account.
     */
    public static boolean isHomecentreAccount() {

        if (getContext() == null) {
            return false;
        }

        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType(getContext().getResources().getString(R.string.lms_account_type));

        if (accounts != null && accounts.length > 0) {
            // A fresh Account with the same name and type addresses the stored account, since
            // Account equality compares name and type.
            String homecentre = accountManager.getUserData(new Account(accounts[0].name, getContext().getResources().getString(R.string.lms_account_type)), "homecentre");

            return "true".equalsIgnoreCase(homecentre);
        }

        return false;
    }

    // Writes the value under the refresh key of every other installed app.
    private static void copyUserDataToPackage(Account account, PackageManager pm, String val, String currentPackageName, Context context) {

        AccountManager accountManager = AccountManager.get(context);

        // Entry i is written only when its package is installed and its refresh key differs,
        // ignoring case, from currentPackageName, which callers pass as the current app's own
        // refresh key.
        for (int i = 0; i < packageIdResources.length; i++) {
            if (isPackageInstalled(context.getResources().getString(packageIdResources[i]), pm) && !currentPackageName.equalsIgnoreCase(context.getResources().getString(refreshIdResources[i])))
            {
                accountManager.setUserData(
                        account,
                        context.getResources().getString(refreshIdResources[i]),
                        val
                );
            }
        }
    }

    /**
     * Builds the account from the username and the configured type, then hands it to
     * replaceAccount, so any old account is replaced rather than kept beside it.
     */
    private void addAccount(String username, String password) {
        Account account = new Account(username, getAccountType());

        replaceAccount(account, username, password);
    }

    private static String getAccountType() {
        return getContext().getResources().getString(R.string.lms_account_type);
    }

    /**
     * Token, cart and favourite fields start empty. "facebook" is non-empty only for a Facebook
     * login, because isFacebookLogin tests emptiness. token_refresh_time is computed from
     * tokenExpirySeconds at the moment the bundle is built.
     */
    private Bundle buildAccountBundle() {
        Bundle userData = new Bundle();

        if (facebookLogin) {
            userData.putString("facebook", "facebook");
        } else {
            userData.putString("facebook", "");
        }

        userData.putString("USERACCESSTOKEN", "");
        userData.putString("REFRESHTOKEN", "");
        userData.putString("USEREXPIRY", tokenExpirySeconds);
        userData.putString("FACEBOOKTOKEN", "");
        userData.putString("REGISTERCARTID", "");
        userData.putString("REGISTERCARTGUID", "");
        userData.putString("CARTTYPE", "");
        userData.putString("FAVORITE_STATUS", "");
        userData.putString("selected_lang", selectedLang);
        userData.putString("country_opted", countryOpted);
        userData.putString("token_refresh_time", computeExpiryTime(tokenExpirySeconds).toString());

        return userData;
    }

    /**
     * The static methods reach AccountManager and resources through this. The callers that test it
     * for null return early; the others assume it is set.
     */
    private static Context getContext() {
        return MainApplication.getInstance();
    }

    /**
     * Returns "" unless the account's "facebook" value is non-empty.
     */
    public static String getFacebookToken() {

        if (isFacebookLogin()) {
            return getUserData("FACEBOOKTOKEN");
        }

        return "";
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static AccountHelper getInstance() {

        if (instance == null) {
            instance = new AccountHelper();
        }

        return instance;
    }

    /**
     * Password of the first account, or "" when there is none.
     */
    public static String getAccountPassword() {
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType());
        String accountPassword = "";

        if (accounts != null && accounts.length > 0) {
            accountPassword = accountManager.getPassword(accounts[0]);
        }

        return accountPassword;
    }

    /**
     * Name of the first account, or "" when there is none.
     */
    public static String getAccountName() {
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType());
        String accountName = "";

        if (accounts != null && accounts.length > 0) {
            accountName = accounts[0].name;
        }

        return accountName;
    }

    /**
     * Reads a key from the first account. A missing account, a missing key or a thrown exception
     * all give "", so callers can test the result with isEmpty without a null check.
     */
    public static String getUserData(String data) {
        String result = null;
        try {
            AccountManager accountManager = AccountManager.get(getContext());
            Account[] accounts = accountManager.getAccountsByType(getAccountType());

            if (accounts != null && accounts.length > 0) {

                result = accountManager.getUserData(accounts[0], data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (result == null) {
            result = "";
        }

        return result;
    }

    // Selects the refresh keys and package names of the apps sharing the account.
    private static void initResourceIds() {
        // The fields refer to refreshResources and packageResources themselves, which keeps the
        // two in the same app order.
        refreshIdResources = refreshResources;
        packageIdResources = packageResources;
    }

    /**
     * True when at least one account of the configured type exists; it uses the application
     * context rather than getContext.
     */
    public static boolean hasActiveAccount() {
        AccountManager accountManager = AccountManager.get(MainApplication.getInstance().getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType());

        return accounts != null && accounts.length > 0 && accounts[0].type.contentEquals(getAccountType());
    }

    public static boolean isFacebookLogin() {
        return !getUserData("facebook").isEmpty();
    }

    /**
     * True only when the first account is named exactly "Guest", which is the name setUserData
     * gives an account it creates.
     */
    public static boolean isGuestAccount() {
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType());

        if (accounts != null && accounts.length > 0) {
            return accounts[0].name.contentEquals("Guest");
        }

        return false;
    }

    /**
     * getPackageInfo throws when the package is absent, and any exception is read as not
     * installed.
     */
    public static boolean isPackageInstalled(String referrerPackage, PackageManager pm) {
        try {
            pm.getPackageInfo(referrerPackage, PackageManager.GET_ACTIVITIES);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds this app's refresh key by testing each refresh resource, in the order written, for the
     * text "homecentre" ignoring case. The first match becomes the key that copyUserDataToPackage
     * skips, and the value goes under every other installed app's key. Nothing is written when
     * there is no context, no account or no matching resource.
     */
    public static void shareUserDataWithApps(String value) {

        if (getContext() == null) {
            return;
        }

        Account[] accounts = AccountManager.get(getContext()).getAccountsByType(getContext().getResources().getString(R.string.lms_account_type));

        if (accounts != null && accounts.length > 0) {
            String accountName = accounts[0].name;
            // Rebuilt from name and type so it addresses the stored first account.
            Account account = new Account(accountName, getContext().getResources().getString(R.string.lms_account_type));

            final PackageManager pm = getContext().getPackageManager();

            if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_babyshop))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_babyshop), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_mothercare))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_mothercare), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_homecentre))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_homecentre), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_lifestyle))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_lifestyle), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_max))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_max), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_shoemart))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_shoemart), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_splash))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_splash), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_centrepoint))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_centrepoint), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_max_in))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_max_in), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_lifestyle_in))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_lifestyle_in), getContext());
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_homebox))) {
                copyUserDataToPackage(account, pm, value, getContext().getResources().getString(R.string.refresh_homebox), getContext());
            }
        }
    }

    /**
     * When an account exists, the "selected_lang" and "country_opted" keys are also cached in
     * static fields before the write. When none exists, a "Guest" account is added with an empty
     * password and no user data, and the call repeats so the write lands on it.
     */
    public static void setUserData(String key, String data) {
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType());

        if (accounts != null && accounts.length > 0) {
            if (key.contentEquals("selected_lang")) {
                selectedLang = data;
            } else if (key.contentEquals("country_opted")) {
                countryOpted = data;
            }
            accountManager.setUserData(accounts[0], key, data);
        } else {
            Account account = new Account("Guest", getAccountType());
            accountManager.addAccountExplicitly(account, "", null);

            // The repeated call should now find the Guest account just added and take the first
            // branch.
            setUserData(key, data);
        }
    }

    /**
     * Only the first existing account is removed. Each of the three steps logs and swallows its
     * own failure so the later steps still run; for example, a failed removal still lets the new
     * account be added and shared.
     */
    private void replaceAccount(Account item, String username, String password) {
        final AccountManager accountManager = AccountManager.get(getContext());

        Account[] accounts = accountManager.getAccountsByType(getAccountType());

        if (accounts != null && accounts.length > 0) {
            try {
                accountManager.removeAccountExplicitly(accounts[0]);
            } catch (Exception e) {
                Logger.getInstance().log(Logger.TAG_REMOVE, accounts[0] + "  " + e.toString());
            }
        }

        try {
            accountManager.addAccountExplicitly(item, password, buildAccountBundle());
        } catch (Exception e) {
            Logger.getInstance().log(Logger.TAG_ADD, item.name + "  " + e.toString());
        }

        try {
            AccountHelper.shareUserDataWithApps("true");
        } catch (Exception e) {
            Logger.getInstance().log(Logger.TAG_SHARE, e.toString());
        }
    }

    /**
     * Uses the same "homecentre" test and order as shareUserDataWithApps, but writes value only
     * under this app's own matched refresh key. Nothing is written when there is no context, no
     * account or no match.
     */
    public static void setRefreshUserData(String value) {

        if (getContext() == null) {
            return;
        }

        final AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType(getContext().getResources().getString(R.string.lms_account_type));

        if (accounts != null && accounts.length > 0) {
            String accountName = accounts[0].name;
            Account account = new Account(accountName, getContext().getResources().getString(R.string.lms_account_type));

            if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_babyshop))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_babyshop), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_mothercare))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_mothercare), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_homecentre))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_homecentre), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_lifestyle))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_lifestyle), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_max))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_max), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_shoemart))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_shoemart), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_splash))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_splash), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_centrepoint))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_centrepoint), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_max_in))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_max_in), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_lifestyle_in))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_lifestyle_in), value);
            } else if ("homecentre".equalsIgnoreCase(getContext().getResources().getString(R.string.refresh_homebox))) {
                accountManager.setUserData(account, getContext().getResources().getString(R.string.refresh_homebox), value);
            }
        }
    }

    /**
     * facebookLogin is set first because buildAccountBundle reads it when addAccount runs. The
     * account is replaced only when none exists or the first one has a different name; logging in
     * again with the same name leaves the stored account, password and user data unchanged. For
     * example, with a "Guest" account, login("user", ...) removes Guest and adds "user".
     */
    public void login(String username, String password, boolean facebook) {
        facebookLogin = facebook;
        final AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType(getAccountType());

        if (accounts != null && accounts.length > 0) {
            if (!accounts[0].name.contentEquals(username)) {
                addAccount(username, password);
            }
        } else {
            addAccount(username, password);
        }
    }

    static {
        // Runs at class load after the array initializers above, because static initializers
        // execute in textual order. Placed before them, initResourceIds would copy null arrays.
        initResourceIds();
    }
}
