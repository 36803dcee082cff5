package com.app.appslab.LotsTV;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void botonTvAbreCanales() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(android.R.id.content);
        home.lanzarTv(null);
        assertEquals(NavigationDrawerActivity.class.getName(), iniciada(home).getComponent().getClassName());
    }
}
