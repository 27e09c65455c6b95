package com.caltabex.pharmatool.activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.NetworkController;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Lets the user type or pick the sync service URL, test it, and save it the way the login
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

        findViewById(R.id.btnTestConnection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testConnection(getTypedUrl());
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getTypedUrl();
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

    private String getTypedUrl() {
        return etServiceUrl.getText().toString().trim();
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

    private void testConnection(final String url) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return !url.isEmpty() && new NetworkController().canAccessNetwork(url, 20000, 20000);
            }

            @Override
            protected void onPostExecute(Boolean reachable) {
                Toast.makeText(NetworkConfigActivity.this,
                        reachable ? R.string.connection_succeeded : R.string.canNotConnectServer,
                        Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
