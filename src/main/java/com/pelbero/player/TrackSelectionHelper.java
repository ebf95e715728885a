package com.pelbero.player;

/**
 * Named only as the type of a Media3Helper field that nothing sets or reads; the quality and
 * audio-track choices are made in Media3Helper itself.
 */
public class TrackSelectionHelper {
}
