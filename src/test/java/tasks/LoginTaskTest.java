/*
 * Runs LoginTask against the shared XtreamStub server from AppFixture and checks the LoginResult
 * its callback receives. run clears the stored result, starts a task through start and polls for
 * up to 20 seconds until the callback fills it in; login builds a player_api.php URL for user
 * demo, requires HTTP 200 and parses the UTF-8 body into LoginInfo.
 */
package tasks;

import static org.junit.Assert.*;

import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.xtream.LoginInfo;
import com.garvevo.iptvplayer.xtream.XtreamHelper;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callbacks.LoginCallback;
import network.LoginResult;
import stubs.XtreamStub;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    private final String base = AppFixture.stub().baseUrl();
    private boolean progressShown;
    private LoginResult result;

    private LoginTask start(String url) {
        LoginTask task = new LoginTask(new LoginCallback() {
            @Override
            public void showProgress() {
                progressShown = true;
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {
                result = loginResult;
            }
        });
        task.execute(url);
        return task;
    }

    private LoginResult run(String url) {
        // Without this reset, waitUntil would return at once on the previous call's result.
        result = null;
        start(url);
        AppFixture.waitUntil(() -> result != null, 20000);
        return result;
    }

    private LoginInfo login(String password) {
        LoginResult r = run(XtreamHelper.getPlayerApiUrl(base, "demo", password));
        assertEquals(200, r.code);
        return XtreamHelper.getLoginInfo(new String(r.body, StandardCharsets.UTF_8));
    }

    @Test
    public void loginAnswersAuthByPassword() {
        LoginInfo info = login("demo");
        assertTrue(progressShown);
        assertEquals(1, info.getUserInfo().getAuth());
        assertEquals("demo", info.getUserInfo().getUsername());
        assertEquals(String.valueOf(AppFixture.stub().port()), info.getServerInfo().getPortCalculated());
        // The server answers a wrong password with 200 and auth 0, so this call still passes
        // login's status check.
        assertEquals(0, login("wrong").getUserInfo().getAuth());
    }

    @Test
    public void failuresHaveTheirCodes() {
        // Expected codes by input: -2 for a malformed URL, -6 for a non-HTTP scheme, -5 for a 404
        // (movie 9999 is not in the catalogue) and -4 for a 401 (wrong password on a stream path).
        assertEquals(-2, run("not a url").code);
        assertEquals(-6, run("ftp://127.0.0.1/list").code);
        assertEquals(-5, run(base + "/movie/demo/demo/9999.mp4").code);
        assertEquals(-4, run(base + "/live/demo/wrong/101.ts").code);
        // Starting and then stopping a second server leaves a port with no listener, which gives
        // -3.
        XtreamStub down = XtreamStub.start();
        String downUrl = XtreamHelper.getPlayerApiUrl(down.baseUrl(), "demo", "demo");
        down.stop();
        assertEquals(-3, run(downUrl).code);
    }

    @Test
    public void cancelledTaskReportsMinusOne() {
        // The task is cancelled at once; the callback still delivers a result, coded -1.
        start(XtreamHelper.getPlayerApiUrl(base, "demo", "demo")).cancel(true);
        AppFixture.waitUntil(() -> result != null, 20000);
        assertEquals(-1, result.code);
    }
}
