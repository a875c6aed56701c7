/*
 * Empty marker event posted just before an audio conversion starts.
 */
package com.lordaren.moments.audio;

public class ConversionStartedEvent {
}
