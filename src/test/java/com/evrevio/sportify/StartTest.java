/*
 * Robolectric tests of what Login_Activity does at launch. Without a stored login it stays open on
 * the sign-in buttons. With one, it forwards to MainActivity on the venue list, and that list then
 * fills from the backend.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherShowsTheSignInButtonsWithoutALogin() {
        Login_Activity login = open(Login_Activity.class, new Intent());
        assertNotNull(login.findViewById(R.id.mobile_signin));
        // The activity must not finish by itself when there is no login to act on.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void storedLoginOpensTheVenueList() throws Exception {
        signIn("+60123456789");
        Login_Activity login = open(Login_Activity.class, new Intent());
        // With a stored login the launcher starts MainActivity right away, with the "fragment"
        // extra set to "courtFragment".
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("courtFragment", next.getStringExtra("fragment"));

        MainActivity main = open(MainActivity.class, next);
        // The list counts as shown once the RecyclerView exists and its adapter holds at least one
        // venue. The adapter stays null until the first load completes.
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.itemsRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }
}
