package app.iptv.ui;

import androidx.activity.ComponentActivity;

/**
 * Base of the app's screens. Dialogs and adapters take it where any screen of the app will do.
 */
public class BaseActivity extends ComponentActivity {
}
