package net.allavia.sobacha.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.allavia.matecha.R;
import net.allavia.sobacha.view.activity.theme.DarkThemeActivity;

public class LoginBrowserActivity extends DarkThemeActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_browser);
        Intent intent = getIntent();
        if (intent != null) {
            String stringExtra = intent.getStringExtra("url");
            WebView webView = findViewById(R.id.webViewLogin);
            // Every page in this view is sent a fixed mobile Chrome user agent.
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; Nexus 7 Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.89 Safari/537.36");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                    // The service's answer to the authorization goes back to the sign-in.
                    if (str.startsWith(LoginActivity.CALLBACK_URL)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str), LoginBrowserActivity.this, LoginActivity.class));
                        finish();
                        return true;
                    }
                    // Followed links load in this same view instead of leaving for an external
                    // browser; true says the view need not load it a second time.
                    webView.loadUrl(str);
                    return true;
                }
            });
            // Loads the "url" extra, and nothing else, when the activity starts.
            webView.loadUrl(stringExtra);
        }
    }
}
