package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest extends AppTest {
    @Test
    public void opensMapWithLayersLabelsAndLocation() {
        assertEquals("shp_on", MainActivity.vect.getName());
        assertTrue(MainActivity.vect.isVisible());
        assertTrue(!MainActivity.img.isVisible());
        assertEquals(2, MainActivity.layerList.size());
        assertTrue(texts(main).toString(), texts(main).contains("推荐路线"));
        locate(119.96, 30.53);
    }
}
