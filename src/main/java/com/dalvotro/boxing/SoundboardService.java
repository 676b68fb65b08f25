package com.dalvotro.boxing;

/**
 * The audio service that the soundboard screen binds and starts.
 */
public class SoundboardService extends AudioService {
}
