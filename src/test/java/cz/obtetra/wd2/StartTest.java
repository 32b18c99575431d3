/*
 * After a real login and a process restart, starts MainActivity with the launcher's intent. The
 * test checks that Main forwards the user to Login with the saved name and password filled in. It
 * also checks the version and build-date labels.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cz.obtetra.wd2.activities.LoginActivity_;
import cz.obtetra.wd2.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainAndSendsANewUserToLoginWithTheLastUser() throws Exception {
        pointAtServer();
        login(USER, PASSWORD);
        restartProcess();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, launch).setup().get();
        idle();
        // With no session after the restart, the activity Main starts next is Login.
        LoginActivity_ login = next(main, LoginActivity_.class);

        assertEquals(USER, text(login, R.id.login_txt_username));
        assertEquals(PASSWORD, text(login, R.id.login_txt_password));
        assertEquals("Version: 2.100", text(login, R.id.login_version));
        // Only the prefix is checked, because the date part is not fixed.
        assertTrue(text(login, R.id.login_builddate).startsWith(app.getString(R.string.build_date) + ": "));
    }
}
