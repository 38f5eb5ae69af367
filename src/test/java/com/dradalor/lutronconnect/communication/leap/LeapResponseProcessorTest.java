package com.dradalor.lutronconnect.communication.leap;

import static org.junit.Assert.assertEquals;

import com.dradalor.leaplib.leapmodel.sonos.SonosFavoriteList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * As deep as it runs here: the bridge's answer listing a Sonos household's favourites (what
 * the favourites dialog of the button editor offers) reaches the app as a list of favourites; an
 * answer with no content still gives the waiting screen an empty list. The stand-in bridge has no
 * Sonos service, so the dialogs are not driven.
 */
@RunWith(RobolectricTestRunner.class)
public class LeapResponseProcessorTest {

    private static final String URL = "/service/sonos/household/1/favorite";

    @Test
    public void sonosFavourites_arePostedAsAList() {
        // The favourites list is a sticky event, so one left over from another test could satisfy
        // the checks below.
        EventBus.getDefault().removeStickyEvent(SonosFavoriteList.class);
        // The status code from the header is what the parser returns.
        assertEquals("200 OK", LeapResponseProcessor.parseLeapResponse("{\"CommuniqueType\":\"ReadResponse\","
                + "\"Header\":{\"StatusCode\":\"200 OK\",\"Url\":\"" + URL + "\",\"MessageBodyType\":\"MultipleSonosFavoriteDefinition\"},"
                + "\"Body\":{\"SonosFavorites\":[{\"href\":\"/favorite/1\",\"Name\":\"Morning Jazz\"},"
                + "{\"href\":\"/favorite/2\",\"Name\":\"Radio\"}]}}"));
        SonosFavoriteList favourites = EventBus.getDefault().getStickyEvent(SonosFavoriteList.class);
        assertEquals(2, favourites.size());
        assertEquals("Morning Jazz", favourites.get(0).getName());
        assertEquals("/favorite/2", favourites.get(1).getHref());

        // A 204 answer has no body, but the screen waiting for favourites still needs something to
        // show.
        LeapResponseProcessor.parseLeapResponse("{\"CommuniqueType\":\"ReadResponse\","
                + "\"Header\":{\"StatusCode\":\"204 NoContent\",\"Url\":\"" + URL + "\"}}");
        favourites = EventBus.getDefault().getStickyEvent(SonosFavoriteList.class);
        // The earlier two-favourite list has been replaced by an empty one rather than left in
        // place.
        assertEquals(0, favourites.size());
    }
}
