/*
 * Hosts the sign-in fragment in a frame built in code. When a user is already signed in and the
 * token did not fail, it goes straight on to the main screen. The options menu opens a test
 * account picker, and the picker's result goes to the sign-in fragment rather than to this
 * activity.
 */
package com.selmelia.renronex_android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.manager.test.TestAccountActivity;
import com.selmelia.renronex_android.signin.SigninFragment;

/**
 * The sign-in screen. A signed-in user goes straight on to the main screen, unless this screen was
 * opened because the session's token failed ("tokenFailed").
 */
public class HomeSigninActivity extends BaseAppCompatActivity {
    private FrameLayout signView;
    private SigninFragment signinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signView = new FrameLayout(this);
        signView.setId(R.id.contentFragment);
        setContentView(signView);
        // After a recreation the fragment manager restores the fragment into this container, so it
        // is looked up first and added only when missing; adding it every time would stack a
        // second fragment.
        signinFragment = (SigninFragment) findFragment(R.id.contentFragment);
        if (signinFragment == null) {
            signinFragment = new SigninFragment();
            // commitNow attaches the fragment at once instead of waiting for a later commit.
            getSupportFragmentManager().beginTransaction().add(R.id.contentFragment, signinFragment).commitNow();
        }
        signinFragment.setHomeSigninActivity(this);
        // The tokenFailed flag keeps a user whose session was rejected on this screen instead of
        // sending them back to the main screen.
        if (!getIntent().getBooleanExtra("tokenFailed", false) && UserDataUtils.isLogin()) {
            startMainActivity();
        }
    }

    public void showSignView() {
        signView.setVisibility(FrameLayout.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.btn_test, Menu.NONE, "Test accounts");
        return true;
    }

    /** The test account picker answers to the sign-in fragment, which fills in the fields. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_test) {
            // Starting it from the fragment routes the chosen account to the fragment's
            // onActivityResult under this request code.
            signinFragment.startActivityForResult(new Intent(this, TestAccountActivity.class), TestAccountActivity.REQUESTCODE_ACCOUNT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
