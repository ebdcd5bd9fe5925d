/*
 * Shows a web page in a WebView. The caller passes a title under TAG and a URL under filePath, and
 * the Up button closes the screen.
 */
package com.ads.homeaffairstoday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ads.homeaffairstoday.R;

public class Menu extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.initViews();

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded and the default title stays.
        if (bundle != null) {
            Intent intent = getIntent();
            String menuTitle = intent.getStringExtra("TAG");
            setTitle(menuTitle);
            String filePath = intent.getStringExtra("filePath");

            webView.loadUrl(filePath);
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate just finishes this activity, which returns to the
            // previous one.
            case android.R.id.home: // previous state
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
