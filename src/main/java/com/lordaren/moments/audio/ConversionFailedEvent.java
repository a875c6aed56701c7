package com.lordaren.moments.audio;

/**
 * Carries no data; only its type marks that the conversion gave no file.
 */
public class ConversionFailedEvent {
}
