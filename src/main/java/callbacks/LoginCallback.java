/*
 * For one task, showProgress is called before onLoginResult.
 */
package callbacks;

import network.LoginResult;

/**
 * Told on the main thread when a LoginTask starts and when it ends.
 */
public interface LoginCallback {
    void showProgress();

    void onLoginResult(LoginResult result);
}
