/*
 * Parses each entry of the test account array into an Account and shows the names in a list. A tap
 * returns the matching Account as a serializable extra with RESULT_OK and closes the screen.
 */
package com.selmelia.renronex_android.manager.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmelia.renronex_android.R;

import java.util.ArrayList;
import java.util.List;

/** Lists the test accounts ("name|password" in R.array.test_accounts); the one picked is handed back. */
public class TestAccountActivity extends Activity {
    public static final int REQUESTCODE_ACCOUNT = 1001;
    public static final String INTENT_EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Account> accounts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String entry : getResources().getStringArray(R.array.test_accounts)) {
            // Splits only at the first bar, so a password may contain bars, and an entry without a
            // bar gets an empty password; for example "u1|a|b" gives name u1 and password a|b.
            String[] parts = entry.split("\\|", 2);
            accounts.add(new Account(parts[0], parts.length > 1 ? parts[1] : ""));
            names.add(parts[0]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because the names and the accounts are filled in the same order.
                setResult(RESULT_OK, new Intent().putExtra(INTENT_EXTRA_ACCOUNT, accounts.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
