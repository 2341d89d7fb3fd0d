// Stand-in for the PlayHaven ad SDK's checked exception.
package com.playhaven.android;

public class PlayHavenException extends Exception {
}
