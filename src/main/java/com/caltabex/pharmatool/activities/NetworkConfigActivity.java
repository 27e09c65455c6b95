package com.caltabex.pharmatool.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Lets the user type or pick the sync service URL and save it the way the login
 * screen saves the URL it gets for a company code (prefs "URL" and the "URLs" history).
 */
public class NetworkConfigActivity extends BaseActivity {

    private EditText etServiceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_config);
        setTitle(R.string.network_configuration);

        etServiceUrl = (EditText) findViewById(R.id.etServiceUrl);
        etServiceUrl.setText(MyApplication.getServiceURL());

        SharedPreferences prefs = getSharedPreferences(MyApplication.PREFS_NAME, MODE_PRIVATE);
        final ArrayList<String> urls = new ArrayList<>(prefs.getStringSet("URLs", new TreeSet<String>()));
        ListView lvUrls = (ListView) findViewById(R.id.lvServiceUrls);
        lvUrls.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, urls));
        lvUrls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etServiceUrl.setText(urls.get(position));
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = etServiceUrl.getText().toString().trim();
                if (url.isEmpty()) {
                    etServiceUrl.setError(getString(R.string.service_url_required));
                    return;
                }
                saveURL(url);
                Toast.makeText(NetworkConfigActivity.this, R.string.service_url_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void saveURL(String url) {
        SharedPreferences prefs = getSharedPreferences(MyApplication.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("URL", url);
        TreeSet<String> urls = new TreeSet<>(prefs.getStringSet("URLs", new TreeSet<String>()));
        urls.add(url);
        editor.putStringSet("URLs", urls);
        editor.apply();

        MyApplication.resetSyncURLs();
    }
}
