package util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The device's account, whose e-mail names the user's backup.
 */
public class UserAccount {
    private static UserAccount sInstance;
    private final Context m_context;

    private UserAccount(Context context) {
        m_context = context;
    }

    public static synchronized UserAccount getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserAccount(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The e-mail of the device's Google account, or "" when there is none. */
    public String getEmail() {
        // Only Google-type accounts count. With several, the first returned is used; with none,
        // the result is "".
        Account[] accounts = AccountManager.get(m_context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "";
    }
}
