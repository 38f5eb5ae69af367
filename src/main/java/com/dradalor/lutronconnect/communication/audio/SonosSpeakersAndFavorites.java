/*
 * Bundles a list of Sonos speakers with a list of favorites so both travel as one value; the
 * references are fixed at construction, and the lists are kept exactly as passed, without copying.
 */
package com.dradalor.lutronconnect.communication.audio;

import com.dradalor.model.sonos.SonosFavorite;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.List;

public class SonosSpeakersAndFavorites {
    private final List<SonosSpeaker> sonosSpeakers;
    private final List<SonosFavorite> sonosFavorites;

    public SonosSpeakersAndFavorites(List<SonosSpeaker> sonosSpeakers, List<SonosFavorite> sonosFavorites) {
        this.sonosSpeakers = sonosSpeakers;
        this.sonosFavorites = sonosFavorites;
    }

    public List<SonosSpeaker> getSonosSpeakers() {
        return sonosSpeakers;
    }

    public List<SonosFavorite> getSonosFavorites() {
        return sonosFavorites;
    }


}
